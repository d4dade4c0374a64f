/*
 * Builds AdditionalActivity under Robolectric and, for each of its two buttons, clicks it and
 * checks the newest log line under the FirebaseAnalytics tag.
 */
package com.dormeza.versionviewer

import android.widget.Button
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdditionalActivityTest {

    @Test
    fun eachButtonLogsItsOwnClickEvent() {
        val screen = Robolectric.buildActivity(AdditionalActivity::class.java).setup().get()
        for ((button, event) in listOf(R.id.leftButton to "left_button_click", R.id.rightButton to "right_button_click")) {
            screen.findViewById<Button>(button).performClick()
            // last() picks the line this click just wrote, since earlier passes left their own
            // lines behind.
            val logged = ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg
            assertTrue(logged, Regex("$event item_id=\\d+, item_name=additional screen").matches(logged))
        }
    }
}
