// Plain stand-in for Firebase (com.google.firebase ktx), not served here: nothing is collected or sent.
package com.google.firebase.ktx

object Firebase
