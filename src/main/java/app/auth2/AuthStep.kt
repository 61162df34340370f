package app.auth2

/** The sign-in steps; SignInScreen branches on the ordinal, so the order is fixed. */
enum class AuthStep { SignIn, SignUp, Phone, PhoneCode, BusinessName, VerifyEmail }
