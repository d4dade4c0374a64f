/*
 * Screen states for MainActivity: loading, or loaded with the app list.
 */
package com.dormeza.versionviewer

sealed class MainActivityUIEvent {

    object Loading : MainActivityUIEvent()
    data class Success(val appsList: List<AppData>) : MainActivityUIEvent()
}
