package app.hunter.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes a base64 file payload into the app cache and opens it through the
 * system chooser via FileProvider, offering a share intent alongside.
 */
object FileOpener {

    suspend fun open(host: HunterWebView, mimeType: String, data: String, fileName: String?) {
        // Decoding and writing happen off the main thread; any failure yields null
        val out: File? = withContext(Dispatchers.IO) {
            try {
                // Only what follows the first comma is decoded; a "data:<mime>;base64" header is
                // dropped with it, whatever the marker's case.
                val b64 = data.substringAfter(",")
                val decoded = Base64.decode(b64, Base64.DEFAULT)
                val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "bin"
                // A blank or missing name falls back to a timestamped name with an extension from
                // the MIME type, or "bin". Characters \ / : * ? " < > | become "_", so "a/b.pdf"
                // is saved as "a_b.pdf".
                val name = fileName?.takeIf { it.isNotBlank() }
                    ?.replace(Regex("[\\\\/:*?\"<>|]"), "_")
                    ?: "hunter-${System.currentTimeMillis()}.${ext}"
                val dir = File(host.activity.cacheDir, "exports").apply { mkdirs() }
                File(dir, name).also { it.writeBytes(decoded) }
            } catch (e: Throwable) { null }
        }

        val context: Context = host.activity
        if (out == null) {
            Toast.makeText(context, "Couldn't open the file", Toast.LENGTH_SHORT).show()
            return
        }

        // The authority must match a FileProvider declared as packageName + ".files" whose paths
        // cover cache/exports.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", out)
        val view = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val share = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            // Viewer apps are listed in the chooser, with the share intent added as an extra
            // option.
            context.startActivity(
                Intent.createChooser(view, out.name).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(share)),
            )
        } catch (e: ActivityNotFoundException) {
            // With no viewer available, a share-only chooser is tried, and any failure there is
            // dropped.
            try { context.startActivity(Intent.createChooser(share, out.name)) } catch (t: Throwable) {}
        }
    }
}
