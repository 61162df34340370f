package app.auth2

/** The sign-in steps; SignInStepContent branches on the ordinal, so the order is fixed. */
enum class AuthStep { SignIn, SignUp, Phone, PhoneCode, BusinessName, VerifyEmail }
