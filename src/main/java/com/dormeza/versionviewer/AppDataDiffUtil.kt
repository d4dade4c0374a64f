/*
 * Matches AppData rows by package name and counts a row unchanged only when both AppData values
 * compare equal.
 */
package com.dormeza.versionviewer

import androidx.recyclerview.widget.DiffUtil

class AppDataDiffUtil : DiffUtil.ItemCallback<AppData>() {

	override fun areItemsTheSame(oldItem: AppData, newItem: AppData): Boolean =
		oldItem.packageName == newItem.packageName

	override fun areContentsTheSame(oldItem: AppData, newItem: AppData): Boolean =
		oldItem == newItem
}
