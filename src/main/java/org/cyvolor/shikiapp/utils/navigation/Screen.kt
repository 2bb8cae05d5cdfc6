/*
 * Navigation destinations as typed routes, with Site as the one destination that leaves the app.
 */
package org.cyvolor.shikiapp.utils.navigation

import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.utils.enums.LinkedType

sealed interface Screen {
    @Serializable
    data object Profile : Screen

    @Serializable
    data object Settings : Screen

    @Serializable
    data class User(val id: Long) : Screen

    @Serializable
    data class UserRates(val id: Long, val type: LinkedType) : Screen

    /** A page the app has no screen for (a title, character, person or club): it opens on the site. */
    data class Site(val path: String) : Screen
}
