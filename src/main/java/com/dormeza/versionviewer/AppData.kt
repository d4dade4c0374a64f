/*
 * Carries one app's details as display text, with an optional version name and icon.
 */
package com.dormeza.versionviewer

import android.graphics.drawable.Drawable

data class AppData(
	val name: String,
	val versionCode: String,
	val versionName: String?,
	val packageName: String,
	val firstInstallation: String,
	val lastUpdate: String,
	val minSdk: String,
	val targetSdk: String,
	val icon: Drawable?
)
