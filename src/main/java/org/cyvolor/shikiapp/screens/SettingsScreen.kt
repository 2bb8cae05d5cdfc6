/*
 * Shows one settings row that reports whether the app may open the site's links, built on
 * isDomainVerified and appLinksSettings.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.utils.extensions.appLinksSettings
import org.cyvolor.shikiapp.utils.extensions.isDomainVerified

/**
 * Whether the app opens the site's links; a tap opens the app's link settings and re-checks on return.
 */
@Composable
fun SettingsScreen() {
    val context = LocalContext.current
    // remember keeps the value across recompositions. It is read on first composition and
    // afterwards changes only through the launcher callback.
    var verified by remember { mutableStateOf(isDomainVerified(context)) }
    // StartActivityForResult is used only to learn when the user comes back. The result itself is
    // ignored and the state is read again, so any change made in settings shows on return.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        verified = isDomainVerified(context)
    }
    // Tapping anywhere on the row opens settings. The supporting line switches between the allowed
    // and not-allowed texts as verified changes.
    ListItem(
        headlineContent = { Text(stringResource(R.string.text_app_links)) },
        supportingContent = {
            Text(stringResource(if (verified) R.string.text_links_allowed else R.string.text_links_not_allowed))
        },
        modifier = Modifier.clickable { launcher.launch(appLinksSettings(context)) },
    )
}
