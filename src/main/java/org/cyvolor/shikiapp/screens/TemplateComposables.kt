/*
 * Shared building blocks for the profile screens: loading and error placeholders, slide-in panels
 * that list paged or plain items, user menu and stats rows, and the fields of a rate editor. A
 * panel's visibility flag and dismiss callback belong to the caller, and every tap is reported
 * through callbacks such as onNavigate or onRateEvent, so none of these composables keeps state of
 * its own. Paged lists go through pagedItems, which adds one status row after the items. Plain
 * lists go through listItems, which shows an empty box when there is nothing to list.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.data.ClubBasic
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.Favourites
import org.cyvolor.shikiapp.models.data.History
import org.cyvolor.shikiapp.models.data.Stats
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.UserMenu
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.screens.ComposableSingletons.TemplateComposables
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.WatchStatus
import org.cyvolor.shikiapp.utils.navigation.Screen

/** HTML (descriptions, history entries) as styled text. */
fun String.fromHtml() = AnnotatedString.fromHtml(this)

/**
 * Takes all the space it is given and centres a spinner. The caller's modifier comes before
 * fillMaxSize, so padding passed in insets the spinner's area.
 */
@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * A retry button centred in full-screen space. The default onRefresh does nothing, so a caller
 * that wants a retry must pass one.
 */
@Composable
fun ErrorScreen(onRefresh: () -> Unit = {}) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Button(onClick = onRefresh, content = TemplateComposables.repeatText)
    }
}

/**
 * A back arrow for top app bars. Panel uses it with its dismiss callback.
 */
@Composable
fun NavigationIcon(action: () -> Unit) {
    IconButton(onClick = action, content = TemplateComposables.arrowBackIcon)
}

@Composable
fun ParagraphTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, style = MaterialTheme.typography.titleLarge)
}

/**
 * A full-screen panel that slides in from the right over the profile; back and the arrow close it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Panel(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: @Composable () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    // The offsets are the full width, so the panel starts and ends just off the right edge and
    // slides across the whole screen.
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally(initialOffsetX = { it }),
        exit = slideOutHorizontally(targetOffsetX = { it }),
    ) {
        // The handler is registered only while the panel is composed. While the panel is shown,
        // back calls onDismiss instead of popping the screen.
        BackHandler(onBack = onDismiss)
        Scaffold(topBar = { TopAppBar(title = title, navigationIcon = { NavigationIcon(onDismiss) }) }) {
            // The Scaffold's padding becomes the list's content padding, so the first row is not
            // hidden under the top bar.
            LazyColumn(contentPadding = it, content = content)
        }
    }
}

/** The loaded items, then a loading, error or empty row as the paging state says. */
private fun <T : Any> LazyListScope.pagedItems(items: LazyPagingItems<T>, content: @Composable (T) -> Unit) {
    // Items not yet loaded come back null and draw nothing. Reading items[index] also tells Paging
    // which position is on screen, and that is what triggers loading of the next page.
    items(items.itemCount) { index -> items[index]?.let { content(it) } }
    when {
        // Only one status row is added, chosen in this order: a refresh error comes first, then
        // any loading, and the empty box shows only when nothing is loading and no items exist. An
        // append error matches no branch. For example, 20 items with an append still loading give
        // the 20 rows plus a spinner, and a finished refresh with 0 items gives the empty box.
        items.loadState.refresh is LoadState.Error -> item(content = TemplateComposables.errorItem)
        items.loadState.refresh is LoadState.Loading || items.loadState.append is LoadState.Loading ->
            item(content = TemplateComposables.loadingItemFirst)
        items.itemCount == 0 -> item(content = TemplateComposables.emptyBox)
    }
}

/**
 * For lists already in memory: an empty list shows a single empty box, and otherwise there is one
 * row per element.
 */
private fun <T> LazyListScope.listItems(list: List<T>, content: @Composable (T) -> Unit) {
    if (list.isEmpty()) item(content = TemplateComposables.emptyBox)
    items(list) { content(it) }
}

/**
 * A clickable row whose second line appears only when supporting text is given, because a null
 * supportingContent slot leaves that line out.
 */
@Composable
private fun LinkItem(headline: String, supporting: AnnotatedString? = null, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(headline) },
        supportingContent = supporting?.let { { Text(it) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** The comments panel; an author opens that user. */
@Composable
fun Comments(
    comments: LazyPagingItems<Comment>,
    showComments: Boolean,
    onShowComments: () -> Unit,
    onNavigate: (Screen) -> Unit,
) {
    // onShowComments is passed as the panel's dismiss callback, so both back and the arrow call
    // it.
    Panel(showComments, onShowComments, TemplateComposables.commentsText) {
        // Each row shows the author's nickname over the body as plain text, not parsed as HTML. A
        // tap opens the author's User screen.
        pagedItems(comments) { LinkItem(it.user.nickname, AnnotatedString(it.body)) { onNavigate(Screen.User(it.user.id)) } }
    }
}

@Composable
fun UserBriefItem(user: User) {
    // Shows only the nickname, in the larger headlineSmall style.
    ListItem(headlineContent = { Text(user.nickname, style = MaterialTheme.typography.headlineSmall) })
}

@Composable
fun UserMenuItems(onClick: (UserMenu) -> Unit) {
    Column {
        // mapOf keeps insertion order, so the rows appear as friends, clubs, favourites, history.
        // Each row reports its UserMenu value to onClick.
        mapOf(
            UserMenu.FRIENDS to TemplateComposables.friendsText,
            UserMenu.CLUBS to TemplateComposables.clubsText,
            UserMenu.FAVOURITE to TemplateComposables.favouriteText,
            UserMenu.HISTORY to TemplateComposables.historyText,
        ).forEach { (menu, text) ->
            ListItem(
                headlineContent = text,
                trailingContent = TemplateComposables.keyboardArrowRightIcon,
                modifier = Modifier.clickable { onClick(menu) },
            )
        }
    }
}

/** The counts of the anime and manga rates by status; each list opens the user's rates. */
@Composable
fun UserStats(stats: Stats, userId: Long, onNavigate: (Screen) -> Unit) {
    Column {
        // ProvideTextStyle applies titleLarge to whatever the shared statisticsText lambda draws.
        ProvideTextStyle(MaterialTheme.typography.titleLarge, TemplateComposables.statisticsText)
        // One row for anime and one for manga, in LinkedType declaration order.
        LinkedType.entries.forEach { type ->
            val anime = type == LinkedType.ANIME
            val statuses = if (anime) stats.statuses.anime else stats.statuses.manga
            // Every status is listed, and a status missing from the stats counts as 0. Stats
            // entries are matched by their API name against WatchStatus.value. For example, stats
            // holding only planned with size 5 give 5 for PLANNED and 0 for the other five
            // statuses.
            ListItem(
                headlineContent = {
                    Text(stringResource(if (anime) R.string.text_anime_list else R.string.text_manga_list))
                },
                supportingContent = {
                    Text(WatchStatus.entries.map { status ->
                        val size = statuses.find { it.name == status.value }?.size ?: 0
                        "${stringResource(if (anime) status.titleAnime else status.titleManga)}: $size"
                    }.joinToString())
                },
                trailingContent = TemplateComposables.keyboardArrowRightIcon,
                modifier = Modifier.clickable { onNavigate(Screen.UserRates(userId, type)) },
            )
        }
    }
}

@Composable
fun DialogFriends(
    friends: LazyPagingItems<UserBasic>,
    onDismiss: () -> Unit,
    visible: Boolean,
    onNavigate: (Screen) -> Unit,
) {
    // Friends are paged, and each row opens that user's screen in the app.
    Panel(visible, onDismiss, TemplateComposables.friendsText) {
        pagedItems(friends) { LinkItem(it.nickname) { onNavigate(Screen.User(it.id)) } }
    }
}

@Composable
fun DialogClubs(clubs: List<ClubBasic>, onDismiss: () -> Unit, visible: Boolean, onNavigate: (Screen) -> Unit) {
    Panel(visible, onDismiss, TemplateComposables.clubsText) {
        // The app has no club screen, so a Site path is sent and Navigation opens it on the site
        // in a browser.
        listItems(clubs) { LinkItem(it.name) { onNavigate(Screen.Site("/clubs/${it.id}")) } }
    }
}

@Composable
fun DialogFavourites(
    onDismiss: () -> Unit,
    onSelectTab: (Int) -> Unit,
    selectedTab: Int,
    visible: Boolean,
    favourites: Favourites,
    onNavigate: (Screen) -> Unit,
) {
    // This list fixes the tab order: selectedTab 0 is anime and 3 is people. selectedTab must lie
    // in 0..3 for tabs[selectedTab] to index it.
    val tabs = listOf(
        R.string.text_anime to favourites.animes,
        R.string.text_manga to favourites.mangas,
        R.string.text_characters to favourites.characters,
        R.string.text_people to favourites.people,
    )
    Panel(visible, onDismiss, TemplateComposables.favouriteText) {
        // The tab row is the list's first item, so it scrolls away with the rows rather than
        // staying pinned.
        item {
            PrimaryTabRow(selectedTabIndex = selectedTab) {
                // Only the title, the first element of the pair, is destructured here.
                tabs.forEachIndexed { index, (title) ->
                    Tab(index == selectedTab, onClick = { onSelectTab(index) }, text = { Text(stringResource(title)) })
                }
            }
        }
        // The rows are rebuilt from the selected tab's list, and an empty tab shows the empty box.
        listItems(tabs[selectedTab].second) {
            // The Russian name is preferred, and a null or empty value falls back to name. For
            // example, russian = "" shows name.
            LinkItem(it.russian.orEmpty().ifEmpty { it.name }) { onNavigate(Screen.Site(it.url)) }
        }
    }
}

@Composable
fun DialogHistory(
    onDismiss: () -> Unit,
    visible: Boolean,
    history: LazyPagingItems<History>,
    onNavigate: (Screen) -> Unit,
) {
    Panel(visible, onDismiss, TemplateComposables.historyText) {
        // An entry may have no target. Its title is then empty and a tap does nothing.
        pagedItems(history) { entry ->
            val target = entry.target
            // The description is HTML, so it is rendered as styled text through fromHtml.
            LinkItem(target?.russian.orEmpty().ifEmpty { target?.name.orEmpty() }, entry.description.fromHtml()) {
                target?.let { onNavigate(Screen.Site(it.url)) }
            }
        }
    }
}

/** A message; its author opens that user. */
@Composable
fun UserDialogItem(item: Dialog, onNavigate: (Screen) -> Unit) {
    // Shows the full message text under the name, and a tap opens the user with userId.
    LinkItem(item.name, AnnotatedString(item.text)) { onNavigate(Screen.User(item.userId)) }
}

/** A conversation; a tap opens it, a long press asks to delete it. */
@Composable
fun UserDialogItem(item: Dialog, onClick: (String) -> Unit, onSelect: (Long, String) -> Unit) {
    // The trailing lambda of combinedClickable is the plain click. A tap calls onSelect with
    // userId and name, and a long press calls onClick with the name only.
    ListItem(
        headlineContent = { Text(item.name) },
        supportingContent = { Text(item.text, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.combinedClickable(onLongClick = { onClick(item.name) }) {
            onSelect(item.userId, item.name)
        },
    )
}

@Composable
fun RateStatus(onRateEvent: (RateEvent) -> Unit, currentStatus: String, type: LinkedType) {
    Column {
        // statusText is called directly rather than passed as a slot, so it composes inline as the
        // column's first child.
        TemplateComposables.statusText()
        WatchStatus.entries.forEach {
            // selectable covers the whole row, so the label is clickable too. The radio's own
            // onClick is null, so each click is handled once, by the row. A status counts as
            // selected when its enum name, such as ON_HOLD, equals currentStatus.
            Row(
                Modifier.selectable(it.name == currentStatus) { onRateEvent(RateEvent.SetStatus(it)) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = it.name == currentStatus, onClick = null)
                // The label switches between the anime and manga wording according to type.
                Text(stringResource(if (type == LinkedType.ANIME) it.titleAnime else it.titleManga))
            }
        }
    }
}

/**
 * number sets both the line mode and the keyboard: numeric fields stay on one line with a number
 * keyboard, while number = false allows wrapping with a text keyboard. The value reaches
 * onValueChange as the raw string, unchecked.
 */
@Composable
private fun RateField(
    label: @Composable () -> Unit,
    value: String,
    number: Boolean = true,
    onValueChange: (String) -> Unit,
) {
    // The field shows only the value it is given, so a caller must store each new string and pass
    // it back for typing to appear.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        singleLine = number,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Number else KeyboardType.Text),
    )
}

/**
 * Each wrapper binds a label and turns every edit into its own RateEvent.
 */
@Composable
fun RateEpisodes(onRateEvent: (RateEvent) -> Unit, currentEpisode: String) =
    RateField(TemplateComposables.episodesText, currentEpisode) { onRateEvent(RateEvent.SetEpisodes(it)) }

@Composable
fun RateChapters(onRateEvent: (RateEvent) -> Unit, currentChapter: String) =
    RateField(TemplateComposables.rateChaptersText, currentChapter) { onRateEvent(RateEvent.SetChapters(it)) }

@Composable
fun RateVolumes(onRateEvent: (RateEvent) -> Unit, currentVolume: String) =
    RateField(TemplateComposables.volumesText, currentVolume) { onRateEvent(RateEvent.SetVolumes(it)) }

@Composable
fun RateScore(onRateEvent: (RateEvent) -> Unit, currentScore: String) =
    RateField(TemplateComposables.scoreText, currentScore) { onRateEvent(RateEvent.SetScore(it)) }

/**
 * The label reads rewatches for anime and rereads for manga.
 */
@Composable
fun RateRewatches(onRateEvent: (RateEvent) -> Unit, rewatches: String, type: LinkedType) = RateField(
    { Text(stringResource(if (type == LinkedType.ANIME) R.string.text_rewatches else R.string.text_rereads)) },
    rewatches,
) { onRateEvent(RateEvent.SetRewatches(it)) }

/**
 * The only free-text field, because number = false.
 */
@Composable
fun RateText(onRateEvent: (RateEvent) -> Unit, currentText: String) =
    RateField(TemplateComposables.commentText, currentText, number = false) { onRateEvent(RateEvent.SetText(it)) }
