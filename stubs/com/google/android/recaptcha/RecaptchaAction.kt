// Stand-in for the reCAPTCHA SDK's action (no registry serves the SDK): an action name.
package com.google.android.recaptcha

class RecaptchaAction(
    @JvmField val action: String,
)
