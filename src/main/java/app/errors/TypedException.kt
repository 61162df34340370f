package app.errors

// The type is required but not kept; only the message reaches Exception.
abstract class TypedException(type: String, message: String?) : Exception(message)
