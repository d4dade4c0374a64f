/*
 * Drives MainActivity under Robolectric against packages installed into the shadow package
 * manager, checking row contents, name search, rapid searching during a slow load, and the tap
 * that opens AdditionalActivity. install() derives each package's dates from its version code, and
 * assertRow() rebuilds the expected row text from the same numbers. The list can arrive after
 * setup returns, so every test goes through waitForNames(), which pumps the main looper until the
 * adapter's list meets a condition.
 */
package com.dormeza.versionviewer

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.text.DateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // tall enough to lay out every row
class MainActivityTest {

    // Each test app is installed on day versionCode and updated on day 2 * versionCode
    private val DAY = 86_400_000L

    private lateinit var activity: MainActivity

    @Before
    fun startWithTwoInstalledApps() {
        // Maps is installed on day 42 and its APK last changed on day 84, which assertRow expects
        // as the installation and update dates.
        install("Maps", 42, "4.2", 21, 30)
        install("Notes", 7, null, 26, 34)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each test starts only once both apps are in the adapter's list.
        waitForNames { it.containsAll(listOf("Maps", "Notes")) }
    }

    @Test
    fun listsEachInstalledAppWithItsIconVersionsDatesAndSdks() {
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertRow("Maps", 42, "4.2", 21, 30)
        assertRow("Notes", 7, "null", 26, 34)
    }

    @Test
    fun searchFiltersTheListByNameIgnoringCase() {
        val all = names()
        // mAP must still find Maps, so the name match ignores case.
        search("mAP")
        waitForNames { it == listOf("Maps") }
        search("no such app")
        waitForNames { it.isEmpty() }
        search("")
        // Clearing the query must restore the list captured before searching, in the same order.
        waitForNames { it == all }
    }

    @Test
    fun typingQuicklyWhileTheListLoadsShowsTheLastSearchWithoutACrash() {
        // A hundred extra packages lengthen the load; no name from App0 to App99 contains map, so
        // only Maps may remain.
        repeat(100) { install("App$it", 1, "1", 21, 30) }
        var crash: Throwable? = null
        // Records an uncaught exception from any thread so the test can assert there was none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two hundred query changes end on mAP, the search whose result must win.
        repeat(100) { search("Notes"); search("mAP") }
        val viewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        // Joining every child job of the view model's context before restoring the handler keeps
        // any late failure recorded.
        runBlocking { viewModel.coroutineContext[Job]!!.children.forEach { it.join() } }
        Thread.setDefaultUncaughtExceptionHandler(null)
        waitForNames { it == listOf("Maps") }
        assertNull(crash)
    }

    @Test
    fun tappingAnAppOpensTheAdditionalScreenWithItsName() {
        row("Maps").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AdditionalActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(AdditionalActivity::class.java, intent).setup().get()
        assertEquals("Maps", screen.findViewById<TextView>(R.id.appNameTextView).text.toString())
    }

    private fun install(name: String, versionCode: Long, versionName: String?, minSdk: Int, targetSdk: Int) {
        // The temporary APK's modification time sets the update date the row shows: versionCode 7
        // gives day 14.
        val apk = File.createTempFile(name, ".apk").apply { setLastModified(versionCode * 2 * DAY) }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.$name"
            longVersionCode = versionCode
            this.versionName = versionName
            firstInstallTime = versionCode * DAY
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.$name"
                nonLocalizedLabel = name
                sourceDir = apk.path
                minSdkVersion = minSdk
                targetSdkVersion = targetSdk
            }
        })
    }

    private fun assertRow(name: String, versionCode: Long, versionName: String, minSdk: Int, targetSdk: Int) {
        val row = row(name)
        val date = { time: Long -> DateFormat.getDateInstance().format(Date(time)) }
        assertEquals(
            "Version code: $versionCode\nVersion name: $versionName\n" +
                    "Installation date: ${date(versionCode * DAY)}\n" +
                    "Latest update date: ${date(versionCode * 2 * DAY)}\n" +
                    "Min SDK: $minSdk\nTarget SDK: $targetSdk\n",
            row.findViewById<TextView>(R.id.appDataTextView).text.toString()
        )
        assertNotNull(row.findViewById<ImageView>(R.id.appImageView).drawable)
    }

    private fun search(query: String) = activity.findViewById<AppCompatEditText>(R.id.searchEditText).setText(query)

    private fun recycler() = activity.findViewById<RecyclerView>(R.id.recycler)

    private fun names() = (recycler().adapter as AppsRecyclerAdapter).currentList.map { it.name }

    /**
     * Only attached children are searched, hence the tall screen qualifier; first() throws when no
     * row shows the name.
     */
    private fun row(name: String): View = (0 until recycler().childCount).map { recycler().getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.appNameTextView).text == name }

    private fun waitForNames(condition: (List<String>) -> Boolean) {
        // Up to 500 rounds of running queued main-looper tasks, then sleeping 10 ms, give
        // background work about five seconds.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks()
            if (condition(names())) return
            Thread.sleep(10)
        }
        // Checks once more so a timeout fails with the list actually shown.
        assertTrue("list never matched, it shows ${names()}", condition(names()))
    }
}
