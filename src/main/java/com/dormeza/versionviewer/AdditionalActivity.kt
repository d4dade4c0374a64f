/*
 * Shows the app name passed in the launching intent and logs a Firebase Analytics event for each
 * tap on its left and right buttons. The name arrives under APP_NAME_KEY. Each event bundle holds
 * the current time in milliseconds as item id and a fixed item name.
 */
package com.dormeza.versionviewer

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.google.firebase.analytics.FirebaseAnalytics

class AdditionalActivity : AppCompatActivity() {

    companion object {
        const val APP_NAME_KEY: String = "app_name_key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_additional)

        val appNameTextView = findViewById<AppCompatTextView>(R.id.appNameTextView)

        // If the extra is absent, getStringExtra returns null.
        appNameTextView.text = intent.getStringExtra(APP_NAME_KEY)

        val leftButton = findViewById<Button>(R.id.leftButton)
        leftButton.setOnClickListener {
            val bundle = Bundle().apply {
                // The timestamp makes the item id differ from tap to tap instead of naming a fixed
                // item.
                this.putString(FirebaseAnalytics.Param.ITEM_ID, System.currentTimeMillis().toString())
                this.putString(FirebaseAnalytics.Param.ITEM_NAME, "additional screen")
            }
            FirebaseAnalytics.getInstance(this).logEvent("left_button_click", bundle)
        }

        val rightButton = findViewById<Button>(R.id.rightButton)
        rightButton.setOnClickListener {
            val bundle = Bundle().apply {
                this.putString(FirebaseAnalytics.Param.ITEM_ID, System.currentTimeMillis().toString())
                this.putString(FirebaseAnalytics.Param.ITEM_NAME, "additional screen")
            }
            // The two listeners differ only in the event name they log.
            FirebaseAnalytics.getInstance(this).logEvent("right_button_click", bundle)
        }
    }

}
