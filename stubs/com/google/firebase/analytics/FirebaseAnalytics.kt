// Plain stand-in for Firebase Analytics: keeps the collection flag, sends nothing.
package com.google.firebase.analytics

class FirebaseAnalytics internal constructor() {
    private var collectionEnabled = false

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    internal companion object {
        val instance = FirebaseAnalytics()
    }
}
