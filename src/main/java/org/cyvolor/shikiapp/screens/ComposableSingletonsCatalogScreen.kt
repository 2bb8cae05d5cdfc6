/*
 * Holds the catalog screen's fixed slot contents (texts, icons and loading placeholders) as values
 * created once, so every caller passes the same lambda instance. Each text lambda resolves its
 * string resource only when it is composed, so it follows the current configuration. The object
 * holds no state, and its values must be invoked inside composition.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.R

// Shared stateless composable lambdas used by the catalog screen
internal object ComposableSingletonsCatalogScreen {
    /**
     * No lambda here captures state, so one shared instance can be passed on every recomposition.
     */
    internal val searchText: @Composable () -> Unit = {
        Text(stringResource(R.string.text_search))
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     * The same holds for the other icons here.
     */
    internal val menuIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Menu, null)
    }

    /**
     * This icon is drawn from an app drawable through painterResource, not from the Material icon
     * set.
     */
    internal val filterIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.vector_filter), null)
    }

    /**
     * Receiver types must match the slot each lambda fills: LazyGridItemScope for grid items,
     * LazyItemScope for list items, RowScope for button content.
     */
    internal val paddedLoadingGridItem: @Composable LazyGridItemScope.() -> Unit = {
        LoadingScreen(Modifier.padding(8.dp))
    }

    /**
     * Fills the whole list item, because LoadingScreen fills the maximum size and centres its
     * spinner.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen()
    }

    /**
     * This is the grid counterpart of loadingItem and has no padding, unlike
     * paddedLoadingGridItem.
     */
    internal val loadingGridItem: @Composable LazyGridItemScope.() -> Unit = {
        LoadingScreen()
    }

    /**
     * Takes no parameters, so it can only show this one fixed resource text.
     */
    internal val filtersText: @Composable () -> Unit = {
        Text(stringResource(R.string.text_filters))
    }

    /**
     * Drawn with the content colour of its slot, because no tint is passed.
     */
    internal val checkIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Check, null)
    }

    /**
     * Renders nothing.
     */
    internal val emptyContent: @Composable () -> Unit = {}

    /**
     * The RowScope receiver lets this be passed directly as a Button's content.
     */
    internal val closeText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.text_close))
    }

    /**
     * Renders the same resource text as filtersText.
     */
    internal val filtersTextSecond: @Composable () -> Unit = {
        Text(stringResource(R.string.text_filters))
    }

    /**
     * This and endYearText resolve their resource on each composition, like the other text
     * lambdas.
     */
    internal val startYearText: @Composable () -> Unit = {
        Text(stringResource(R.string.text_start_year))
    }

    internal val endYearText: @Composable () -> Unit = {
        Text(stringResource(R.string.text_end_year))
    }

    /**
     * Fixed ARGB colour, so this star keeps its colour whatever the theme's content colour is; it
     * is sized to ButtonDefaults.IconSize to match icons in button slots.
     */
    internal val starIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Star,
            null,
            Modifier.size(ButtonDefaults.IconSize),
            Color(0xFFFFC319)
        )
    }
}
