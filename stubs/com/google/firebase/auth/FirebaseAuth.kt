// Stand-in for Firebase Auth's entry point (a sign-in service that no registry serves): it only
// holds the current user.
package com.google.firebase.auth

import authinternal.FirebaseUserImpl

class FirebaseAuth(
    private val currentUser: FirebaseUserImpl?,
) {
    /**
     * Here the user is fixed when the object is built, while the real FirebaseAuth changes it as
     * users sign in and out.
     */
    fun getCurrentUser(): FirebaseUserImpl? = currentUser
}
