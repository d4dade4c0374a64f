// Stand-in for Firebase Analytics, which no registry here serves: it writes each event to the Android log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics {

    object Param {
        const val ITEM_ID: String = "item_id"
        const val ITEM_NAME: String = "item_name"
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): FirebaseAnalytics = FirebaseAnalytics()
    }

    fun logEvent(name: String, params: Bundle) {
        // Only writes to the log; the real class sends the event to Firebase.
        Log.i("FirebaseAnalytics", "$name ${params.keySet().sorted().joinToString { "$it=${params.getString(it)}" }}")
    }
}
