package app.auth2

/** The sign-in steps; SignInScreen branches on the ordinal, so the order is fixed. */
enum class AuthAction { SignIn, SignUp, Phone, PhoneCode, BusinessName, VerifyEmail }

typealias AuthStep = AuthAction
typealias AuthMode = AuthAction
