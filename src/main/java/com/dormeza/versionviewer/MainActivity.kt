/*
 * Lists apps under a search box and shows a progress bar while loading. Every edit is passed to
 * MainViewModel.search, and loadData starts the load. The view model replies through uiEvent, and
 * handleUIEvent switches between the spinner and the list. Tapping a row opens AdditionalActivity
 * with that app's name.
 */
package com.dormeza.versionviewer

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

class MainActivity : AppCompatActivity() {

    private lateinit var viewModel: MainViewModel
    /**
     * Built when the activity is constructed. The lambda only uses the activity as a Context once
     * a row is clicked, which is after onCreate.
     */
    private val adapter = AppsRecyclerAdapter { app ->
        val intent = Intent(this, AdditionalActivity::class.java)
        intent.putExtra(AdditionalActivity.APP_NAME_KEY, app.name)
        startActivity(intent)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        val searchEditText = findViewById<AppCompatEditText>(R.id.searchEditText)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is passed on as null, so search gets either the full current
                // text or null.
                viewModel.search(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.adapter = adapter

        // With the activity as lifecycle owner, events are delivered only while it is started.
        viewModel.uiEvent.observe(this, Observer { handleUIEvent(it) })
        viewModel.loadData(this)
    }

    private fun handleUIEvent(uiEvent: MainActivityUIEvent) {
        when (uiEvent) {
            MainActivityUIEvent.Loading -> displayLoading()
            is MainActivityUIEvent.Success -> displayData(uiEvent.appsList)
        }
    }

    private fun displayLoading() {
        findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    private fun displayData(appsList: List<AppData>) {
        // submitList diffs the new list against the previous one, so only changed rows are
        // rebound.
        adapter.submitList(appsList)
        findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

}
