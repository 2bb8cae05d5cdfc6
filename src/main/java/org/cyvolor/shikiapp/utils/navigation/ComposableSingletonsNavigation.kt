/*
 * Holds a single navigation destination lambda that shows the settings screen and ignores the back
 * stack entry and animation scope it receives.
 */
package org.cyvolor.shikiapp.utils.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.cyvolor.shikiapp.screens.SettingsScreen

/**
 * Being an object, it creates the lambda once and hands every caller that same instance.
 */
object ComposableSingletonsNavigation {
    // Navigation destination content that shows the settings screen
    internal val settingsScreenLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
            { SettingsScreen() }
}
