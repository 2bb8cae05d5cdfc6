/*
 * Builds the app shell: a Scaffold whose bottom bar switches between Profile and Settings, around
 * a NavHost using the typed routes from Screen. Every screen gets one onNavigate callback. Site
 * paths become browser intents on the stored server, and other screens are pushed onto the back
 * stack. The bar's visibility object is created here and handed to ProfileScreen, which can hide
 * it, and the bar reads it on each composition.
 */
package org.cyvolor.shikiapp.utils.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.screens.ProfileScreen
import org.cyvolor.shikiapp.screens.UserRates
import org.cyvolor.shikiapp.screens.UserScreen
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility

/**
 * The bottom bar's tabs (Profile first) over the NavHost; pages with no screen open in the browser.
 */
@Composable
fun Navigation() {
    val navController = rememberNavController()
    val context = LocalContext.current
    // remember keeps one visibility object for the life of this composition, so hide calls made
    // from ProfileScreen persist.
    val visibility = remember { NavigationBarVisibility() }
    // Observed as state, so the selected tab updates whenever the back stack changes.
    val entry by navController.currentBackStackEntryAsState()
    val onNavigate: (Screen) -> Unit = {
        if (it is Screen.Site) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Preferences.server + it.path)))
        } else {
            navController.navigate(it)
        }
    }
    // The Boolean result of popBackStack is discarded. The User and UserRates screens receive this
    // as their back action.
    val back: () -> Unit = { navController.popBackStack() }
    Scaffold(
        bottomBar = {
            if (visibility.visible) NavigationBar {
                listOf(
                    Triple(Screen.Profile, R.string.text_profile, Icons.Outlined.Person),
                    Triple(Screen.Settings, R.string.text_settings, Icons.Outlined.Settings),
                ).forEach { (screen, title, icon) ->
                    NavigationBarItem(
                        selected = entry?.destination?.hasRoute(screen::class) == true,
                        onClick = {
                            navController.navigate(screen) {
                                // Switching tabs pops back to the start destination and saves that
                                // stack, and restoreState brings a tab's saved stack back, so each
                                // tab keeps its own history. launchSingleTop stops a second copy
                                // from being pushed when the current tab is tapped again.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(icon, null) },
                        label = { Text(stringResource(title)) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = Screen.Profile, modifier = Modifier.padding(padding)) {
            composable<Screen.Profile> { ProfileScreen(onNavigate, visibility) }
            // Settings takes no arguments, so a shared lambda instance is passed instead of a new
            // one.
            composable<Screen.Settings>(content = ComposableSingletonsNavigation.settingsScreenLambda)
            // Only callbacks are passed here, and the route's fields are not handed on from this
            // point.
            composable<Screen.User> { UserScreen(onNavigate, back) }
            composable<Screen.UserRates> { UserRates(onNavigate, back) }
        }
    }
}
