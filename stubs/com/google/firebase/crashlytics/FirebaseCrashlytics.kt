// Plain stand-in for Firebase Crashlytics: keeps the collection flag, sends nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics internal constructor() {
    private var collectionEnabled = false

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    internal companion object {
        val instance = FirebaseCrashlytics()
    }
}
