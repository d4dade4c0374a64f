/*
 * Reads every installed app's label, icon, version, install and update dates, and SDK levels into
 * a list, then publishes copies of a name-filtered view as UI events. Loading and searches run as
 * coroutines on a one-thread IO dispatcher under a supervisor job, so they don't overlap on the
 * shared lists. Observers first see Loading, then Success lists built from copied items, so later
 * list changes don't reach them.
 */
package com.dormeza.versionviewer

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class MainViewModel : ViewModel(), CoroutineScope {

    /**
     * A getter rather than a stored value, so it is read after the fields below are set.
     */
    override val coroutineContext: CoroutineContext
        get() = singleThreadIO + coroutineJob
    /**
     * A supervisor job lets one failed load or search end without cancelling the others or the
     * scope.
     */
    private val coroutineJob: CompletableJob = SupervisorJob()
    // One task at a time, in launch order: the load and the searches share the lists below
    private val singleThreadIO = Dispatchers.IO.limitedParallelism(1)

    val uiEvent = MutableLiveData<MainActivityUIEvent>(MainActivityUIEvent.Loading)

    val appsList: MutableList<AppData> = mutableListOf()
    val filteredAppsList: MutableList<AppData> = mutableListOf()

    fun loadData(context: Context) {
        launch {
            val packageManager: PackageManager = context.packageManager
            // Clearing first keeps repeated loads from duplicating entries.
            appsList.clear()
            val packages: List<ApplicationInfo> = packageManager.getInstalledApplications(0)

            packages.forEach { it ->
                val appName = it.loadLabel(packageManager).toString()

                val packageName = it.packageName
                // If a package is removed after the list was read, this call throws, which ends
                // the whole load before any Success is posted.
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                // The long version code exists from API 28.
                val versionCode = if (SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toString()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toString()
                }

                val icon = it.loadIcon(packageManager)

                val firstInstallTime = Date(packageInfo.firstInstallTime)
                // The APK file's modification time serves as the latest update date
                val lastUpdateTime = Date(File(packageInfo.applicationInfo.sourceDir).lastModified())

                // The minSdkVersion field exists from API 24, so older devices show the text
                // "undefined".
                val minSdkVersion = if (SDK_INT >= Build.VERSION_CODES.N) {
                    packageInfo.applicationInfo.minSdkVersion.toString()
                } else {
                    "undefined"
                }
                val targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion.toString()

                val versionName = packageInfo.versionName

                // Uses the default locale's default date style.
                val installDate = DateFormat.getDateInstance().format(firstInstallTime)
                val updateDate = DateFormat.getDateInstance().format(lastUpdateTime)

                appsList.add(AppData(appName, versionCode, versionName, packageName, installDate, updateDate, minSdkVersion, targetSdkVersion,icon))
            }

            filteredAppsList.clear()
            filteredAppsList.addAll(appsList)
            uiEvent.postValue(MainActivityUIEvent.Success(filteredAppsList.map { it.copy() }))
        }
    }

    fun search(searchString: String?): Job = launch {
        filterApps(searchString)
    }

    /**
     * A null or empty query restores the full list. Otherwise matching is a case-insensitive
     * substring test on the name, so "maps" matches "City Maps". Called directly, it runs on the
     * caller's thread.
     */
    fun filterApps(searchString: String?) {
        filteredAppsList.clear()
        if (searchString.isNullOrEmpty()) {
            filteredAppsList.addAll(appsList)
        } else {
            val locale = Locale.getDefault()
            val searchQuery = searchString.lowercase(locale)
            filteredAppsList.addAll(appsList.filter { item: AppData ->
                item.name.lowercase(locale).contains(searchQuery)
            })
        }
        uiEvent.postValue(MainActivityUIEvent.Success(filteredAppsList.map { it.copy() }))
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels running loads and searches but leaves the job itself active.
        coroutineJob.cancelChildren()
    }
}
