package repository

/** The user left the flow (e.g. dismissed Google's account sheet): it ends without an error message. */
class AuthAbortedException : Exception("Sign-in cancelled")
