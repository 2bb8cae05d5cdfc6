/*
 * Holds a fixed set of composable lambdas that draw one label, one icon, a loading or error
 * placeholder, or an empty-state message. They sit in a nested internal object so screens in this
 * package can pass them straight into Compose slot parameters. Each value is a val that is set
 * once, when the object is first accessed, so every caller reuses the same lambda instance instead
 * of building a new one on each recomposition. The receiver type of each lambda decides where it
 * fits: plain lambdas suit slots with no receiver, RowScope ones suit row content slots, and
 * LazyItemScope ones suit lazy list item bodies. Nothing here holds state or depends on call
 * order.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.R

internal object ComposableSingletons {
    /**
     * Groups the shared lambdas under one name and has no members besides these vals, so it
     * carries no state from one screen to another.
     */
    internal object TemplateComposables {
        internal val repeatText: @Composable RowScope.() -> Unit = {
            Text(
                text = "Повторить"
            )
        }
        /**
         * stringResource resolves the text against the current configuration each time this
         * composes, so the label follows a locale change on the next recomposition.
         */
        internal val commentsText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_comments)
            )
        }
        /**
         * Calls LoadingScreen with no arguments, so LoadingScreen's own defaults decide its size
         * and look, and the LazyItemScope receiver lets it be passed directly as a lazy list item
         * body.
         */
        internal val loadingItemFirst: @Composable LazyItemScope.() -> Unit = {
            LoadingScreen()
        }
        /**
         * Same body as loadingItemFirst but a separate instance, so the two are not equal by
         * reference; the third through sixth loading items follow the same pattern.
         */
        internal val loadingItemSecond: @Composable LazyItemScope.() -> Unit = {
            LoadingScreen()
        }
        /**
         * AutoMirrored icons flip in right-to-left layouts, and a null contentDescription marks
         * the icon as decorative so accessibility services skip it; any spoken label has to come
         * from the surrounding control.
         */
        internal val arrowBackIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                contentDescription = null
            )
        }
        /**
         * offset moves the title down by 8dp only when it is drawn, while its measured size and
         * place in the list stay unchanged, so the title can overlap the item below it by up to
         * 8dp.
         */
        internal val commentsParagraphTitle: @Composable LazyItemScope.() -> Unit = {
            ParagraphTitle(
                text = stringResource(R.string.text_comments),
                modifier = Modifier.offset(y = 8.dp)
            )
        }
        /**
         * Calls ErrorScreen with no arguments, so no error details or retry action reach it from
         * this lambda.
         */
        internal val errorItem: @Composable LazyItemScope.() -> Unit = {
            ErrorScreen()
        }
        internal val loadingItemThird: @Composable LazyItemScope.() -> Unit = {
            LoadingScreen()
        }
        internal val loadingItemFourth: @Composable LazyItemScope.() -> Unit = {
            LoadingScreen()
        }
        /**
         * This lambda and showAllSText both take a RowScope receiver but read different string
         * resources, so they are not interchangeable.
         */
        internal val showAllWText: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.text_show_all_w)
            )
        }
        internal val similarText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_similar)
            )
        }
        internal val arrowForwardIconFirst: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowForward,
                contentDescription = null
            )
        }
        /**
         * Identical to arrowForwardIconFirst but held as its own instance.
         */
        internal val arrowForwardIconSecond: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowForward,
                contentDescription = null
            )
        }
        internal val relatedText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_related)
            )
        }
        internal val charactersText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_characters)
            )
        }
        internal val authorsText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_authors)
            )
        }
        internal val editIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = null
            )
        }
        /**
         * Reads the same resource as similarText; the two lambdas differ only by identity.
         */
        internal val similarTextSecond: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_similar)
            )
        }
        /**
         * Loads a drawable through painterResource instead of using an ImageVector from the icon
         * set, so the drawable is resolved from app resources when this composes.
         */
        internal val similarPainterIcon: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.vector_similar),
                contentDescription = null
            )
        }
        internal val statisticsText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_statistics)
            )
        }
        internal val infoIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null
            )
        }
        internal val externalLinksText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_external_links)
            )
        }
        internal val listIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.List,
                contentDescription = null
            )
        }
        /**
         * Has a RowScope receiver like removeText below, so either can fill the same kind of row
         * content slot.
         */
        internal val saveText: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.text_save)
            )
        }
        internal val removeText: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.text_remove)
            )
        }
        internal val closeIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = null
            )
        }
        internal val statusText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_status)
            )
        }
        internal val scoreText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_score)
            )
        }
        internal val episodesText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_episodes)
            )
        }
        internal val volumesText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_volumes)
            )
        }
        internal val rateChaptersText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_rate_chapters)
            )
        }
        internal val commentText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_comment)
            )
        }
        /**
         * Duplicates statisticsText as a separate instance that reads the same resource.
         */
        internal val statisticsTextSecond: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_statistics)
            )
        }
        internal val showAllSText: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.text_show_all_s)
            )
        }
        internal val favouriteText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_favourite)
            )
        }
        internal val historyText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_history)
            )
        }
        /**
         * Another auto-mirrored icon, so the arrow points left in right-to-left layouts.
         */
        internal val keyboardArrowRightIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                contentDescription = null
            )
        }
        internal val friendsText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_friends)
            )
        }
        internal val clubsText: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.text_clubs)
            )
        }
        internal val loadingItemFifth: @Composable LazyItemScope.() -> Unit = {
            LoadingScreen()
        }
        internal val loadingItemSixth: @Composable LazyItemScope.() -> Unit = {
            LoadingScreen()
        }
        /**
         * fillMaxSize fills only the bounds that the item's constraints give it. In a vertically
         * scrolling list the height is unbounded, so the vertical fill has no effect there and the
         * box grows only as tall as its text.
         */
        internal val emptyBox: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // contentAlignment centers this text within whatever width and height the box ends
                // up with.
                Text(
                    text = stringResource(R.string.text_empty)
                )
            }
        }
    }
}
