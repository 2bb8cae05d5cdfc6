/*
 * Starts the app and routes login redirects. Each incoming intent is checked for an app-scheme
 * link, whether it arrives at launch or while the activity is already running. Its code query
 * parameter goes into ProfileViewModel's shared code flow, where the profile exchanges it for a
 * token.
 */
package org.cyvolor.shikiapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import org.cyvolor.shikiapp.models.viewModels.ProfileViewModel
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.navigation.Navigation

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preferences is set up before the login check and before any screen is built.
        Preferences.init(this)
        login(intent)
        setContent { MaterialTheme { Navigation() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        login(intent)
    }

    /** Hands the code of the login redirect (app://login?code=…) to the profile. */
    private fun login(intent: Intent) {
        // Intents without data, with another scheme or without a code parameter are ignored, so
        // ordinary launches leave the waiting code untouched.
        intent.data?.takeIf { it.scheme == "app" }?.getQueryParameter("code")?.let {
            ProfileViewModel.code.value = it
        }
    }
}
