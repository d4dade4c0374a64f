/*
 * Binds AppData items to app_list_item rows in a RecyclerView and reports row taps through the
 * itemClick callback supplied by the owner. ListAdapter works out the changed rows with
 * AppDataDiffUtil when a new list is submitted. Each row shows the name, a multi-line summary and
 * the icon.
 */
package com.dormeza.versionviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class AppsRecyclerAdapter(private val itemClick: (AppData) -> Unit) :
	ListAdapter<AppData, AppsRecyclerAdapter.AppViewHolder>(AppDataDiffUtil()) {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
		AppViewHolder(
			LayoutInflater.from(parent.context)
				.inflate(R.layout.app_list_item, parent, false)
		)

	override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
		val item = getItem(position)
		holder.appNameTextView.text = item.name
		// A null versionName appears as the literal text "null", because string templates render
		// null that way.
		val text = "Version code: ${item.versionCode}\n" +
				"Version name: ${item.versionName}\n" +
				"Installation date: ${item.firstInstallation}\n" +
				"Latest update date: ${item.lastUpdate}\n" +
				"Min SDK: ${item.minSdk}\n" +
				"Target SDK: ${item.targetSdk}\n"
		holder.appDataTextView.text = text
		holder.appIcon.setImageDrawable(item.icon)
		// The listener is set again on every bind, so a recycled row reports the item now at its
		// position.
		holder.itemView.setOnClickListener { itemClick(item) }
	}

	inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val appNameTextView: TextView = view.findViewById(R.id.appNameTextView)
		val appDataTextView: TextView = view.findViewById(R.id.appDataTextView)
		val appIcon: ImageView = view.findViewById(R.id.appImageView)
	}
}
