// Stand-in for Firebase Auth's shrunk provider-config class (no registry serves it): the providers
// for which reCAPTCHA is enforced.
package com.google.android.gms.internal.firebase_auth_api

class zzahk(
    vararg enforcedProviders: String,
) {
    private val enforced = enforcedProviders.toSet()

    fun zzc(provider: String): Boolean = provider in enforced
}
