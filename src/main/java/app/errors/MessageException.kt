package app.errors

// The type is required but not kept; only the message reaches Exception.
abstract class MessageException(message: CharSequence?, type: String) :
    Exception(message?.toString()) {
    companion object {
        const val DEFAULT_CODE = 0
    }
}
