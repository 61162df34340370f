package app.auth

/** The screens the app moves through; App decides the phase from what is stored. */
enum class AuthPhase { Loading, Onboarding, SignIn, EmailVerification, MainApp }
