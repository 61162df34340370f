/*
 * An IOException carrying an optional error code beside its message.
 */
package app.network

import java.io.IOException

class AuthException(
    val code: String?,
    message: String,
) : IOException(message)
