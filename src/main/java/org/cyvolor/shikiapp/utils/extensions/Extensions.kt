/*
 * Helpers for the bottom bar and for link handling: an observable visibility flag for the bar, the
 * intent that opens the app's link settings, and a check of the link-handling state.
 */
package org.cyvolor.shikiapp.utils.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.verify.domain.DomainVerificationManager
import android.content.pm.verify.domain.DomainVerificationUserState
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Shows and hides the bottom navigation bar.
 */
class NavigationBarVisibility {
    /**
     * Backed by Compose state, so composition that reads visible recomposes when show or hide
     * changes it. Only these two methods can write it.
     */
    var visible by mutableStateOf(true)
        private set

    fun show() {
        visible = true
    }

    fun hide() {
        visible = false
    }
}

/** The app's "open by default" settings, where its link handling is allowed. */
fun appLinksSettings(context: Context): Intent =
    Intent(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, Uri.parse("package:${context.packageName}"))

/**
 * Whether the app may open the links of the host that its manifest declares. Before Android 12
 * links are not verified per app; without a DomainVerificationManager nothing is allowed.
 */
fun isDomainVerified(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
    val state = context.getSystemService(DomainVerificationManager::class.java)
        ?.getDomainVerificationUserState(context.packageName) ?: return false
    // Any host in a state other than none counts, whether verified or selected by the user. The
    // test selects shikimori.one to make this return true.
    return state.hostToStateMap.values.any { it != DomainVerificationUserState.DOMAIN_STATE_NONE }
}
