/*
 * Keeps a fixed set of composable lambdas for a user screen (an empty slot, icons, a divider and
 * button labels), each created once and stored as a property of one object. A caller can then pass
 * the same lambda instance as a slot argument on every composition instead of building a new one.
 * The receiver types decide where each lambda fits: plain slots, lazy list items, or row-based
 * button content. Some entries repeat the same content under a second name.
 */
@file:Suppress(
    "RemoveRedundantQualifierName",
    "unused",
)

package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R

/**
 * Each lambda captures no values, so one shared instance can serve every call site.
 */
internal object ComposableSingletonsUserScreen {

    //-----------------------------------------------------------------------------
    // Empty content slot
    val emptyContent : @Composable () -> Unit = @Composable
    {

    }

    //-----------------------------------------------------------------------------
    val exitToAppIcon : @Composable () -> Unit = @Composable
    {
        // A null contentDescription gives screen readers no label from the icon itself, so any
        // label has to come from the surrounding element.
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ExitToApp,
            contentDescription = null
        )
    }

    //-----------------------------------------------------------------------------
    val divider : @Composable LazyItemScope.() -> Unit = @Composable
    {
        // The LazyItemScope receiver lets this be passed as item content in a lazy list, although
        // the body never uses that scope.
        HorizontalDivider()
    }

    //-----------------------------------------------------------------------------
    val emailIcon : @Composable () -> Unit = @Composable
    {
        // Same content as emailIconSecond, but each name holds its own lambda instance.
        Icon(
            imageVector = Icons.Outlined.Email,
            contentDescription = null
        )
    }

    //-----------------------------------------------------------------------------
    val commentsIcon : @Composable () -> Unit = @Composable
    {
        // Uses the painter overload because the image is an app drawable rather than a built-in
        // Icons vector, and it is loaded at composition time.
        Icon(
            painter = painterResource(
                id = R.drawable.vector_comments
            ),
            contentDescription = null
        )
    }

    //-----------------------------------------------------------------------------
    val emailIconSecond : @Composable () -> Unit = @Composable
    {
        Icon(
            imageVector = Icons.Outlined.Email,
            contentDescription = null
        )
    }

    //-----------------------------------------------------------------------------
    val enterMessageText : @Composable () -> Unit = @Composable
    {
        // stringResource looks the text up during composition, so it follows the current locale.
        Text(
            text = stringResource(
                id = R.string.text_enter_message
            )
        )
    }

    //-----------------------------------------------------------------------------
    val sendIcon : @Composable () -> Unit = @Composable
    {
        // The AutoMirrored icon flips horizontally in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Send,
            contentDescription = null
        )
    }

    //-----------------------------------------------------------------------------
    val confirmText : @Composable RowScope.() -> Unit = @Composable
    {
        // The RowScope receiver matches the content slot type of material3 buttons such as
        // TextButton.
        Text(
            text = stringResource(
                id = R.string.text_confirm
            )
        )
    }

    //-----------------------------------------------------------------------------
    val cancelText : @Composable RowScope.() -> Unit = @Composable
    {
        Text(
            text = stringResource(
                id = R.string.text_cancel
            )
        )
    }

    //-----------------------------------------------------------------------------
    val confirmTextSecond : @Composable RowScope.() -> Unit = @Composable
    {
        // Shows the same text as confirmText but is a separate instance, so each use can be told
        // apart.
        Text(
            text = stringResource(
                id = R.string.text_confirm
            )
        )
    }

    //-----------------------------------------------------------------------------
    val cancelTextSecond : @Composable RowScope.() -> Unit = @Composable
    {
        // Duplicates cancelText's content under its own name.
        Text(
            text = stringResource(
                id = R.string.text_cancel
            )
        )
    }
}
