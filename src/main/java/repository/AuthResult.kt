package repository

/** The outcome of an auth step. */
typealias AuthResult = app.network.AuthState
