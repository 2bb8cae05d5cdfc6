/*
 * Renders a user profile and the messaging screens reached from it, using Compose. UserScreen
 * reads UserViewModel's response and state flows and shows a loading screen, an error screen or
 * the profile. UserView lays out the profile and stacks every secondary dialog over it; each
 * dialog is shown by a flag in UserState and sends a ContentDetailEvent back through onEvent to
 * close. The top bar and the way the messages screen opens both depend on whether
 * Preferences.userId equals user.id. The messages screen has its own UserMessagesViewModel and
 * shows the dialog list or one conversation depending on whether state.dialogName is null.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.UserMessagesState
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.states.showClubs
import org.cyvolor.shikiapp.models.states.showDialogDelete
import org.cyvolor.shikiapp.models.states.showFavourite
import org.cyvolor.shikiapp.models.states.showFriends
import org.cyvolor.shikiapp.models.states.showHistory
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.models.viewModels.UserMessagesViewModel
import org.cyvolor.shikiapp.models.viewModels.UserViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun UserScreen(
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recomposition
    // reuses the same model and its flows. Nothing here creates a new one.
    val model = viewModel<UserViewModel>()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes after, so the screen only redraws while visible.
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()

    // Rebinding response as a local val lets the branches smart-cast it; a delegated property
    // cannot be smart-cast. Any Response case not matched here renders nothing.
    when (val response = response) {
        is Response.Error -> {
            ErrorScreen()
        }

        is Response.Loading -> {
            LoadingScreen()
        }

        is Response.Success -> {
            // The model's onEvent is passed as a function reference, so every user action in the
            // profile and its dialogs goes through that single entry point.
            UserView(response.data, state, model::onEvent, onNavigate, back)
        }

        else -> Unit
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserView(
    user: User,
    state: UserState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
    visibility: NavigationBarVisibility? = null,
) {
    // The three paging flows are collected at this level, not inside the dialogs. This lets the
    // comments count decide the top-bar button before the comments sheet has ever opened.
    val friends = user.friends.collectAsLazyPagingItems()
    val history = user.history.collectAsLazyPagingItems()
    val comments = user.comments.collectAsLazyPagingItems()
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsUserScreen.emptyContent,
                navigationIcon = {
                    if (Preferences.userId == user.id) {
                        // The profile belongs to the signed-in account here, so the leading icon
                        // becomes the exit-to-app icon. It still calls back.
                        IconButton(onClick = back, content = ComposableSingletonsUserScreen.exitToAppIcon)
                    } else {
                        // On someone else's profile the shared NavigationIcon is used, wired to
                        // the same back callback.
                        NavigationIcon(back)
                    }
                },
                actions = {
                    TopBarActions(user, onEvent, comments.itemCount > 0)
                },
            )
        },
        content = { padding ->
            LazyColumn(
                contentPadding = PaddingValues(
                    horizontal = 8.dp,
                    vertical = padding.calculateTopPadding(),
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The item order is fixed: the brief card, the menu row, the stats, then the
                // optional about block.
                item {
                    UserBriefItem(user)
                }
                item {
                    // Each menu pick is wrapped in PickMenu(it). The dismiss handlers below send
                    // PickMenu() with no argument.
                    UserMenuItems { onEvent(ContentDetailEvent.User.PickMenu(it)) }
                }
                item {
                    // UserStats gets the user id and onNavigate and can open further screens from
                    // the stats.
                    UserStats(
                        stats = user.stats,
                        userId = user.id,
                        onNavigate = onNavigate,
                    )
                }
                // The about block, with its spacer, is added only when the text is non-empty. That
                // avoids a bare heading.
                if (user.about.isNotEmpty()) {
                    item {
                        // With spacedBy(16.dp) on both sides, this 2dp spacer makes the gap before
                        // the about block 16 + 2 + 16 = 34dp.
                        Spacer(Modifier.height(2.dp))
                    }
                    item {
                        Column(
                            modifier = Modifier.wrapContentHeight(),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.text_about_me),
                                style = MaterialTheme.typography.titleLarge,
                            )
                            Text(user.about)
                        }
                    }
                }
            }
        },
    )
    // The navigation bar is hidden while a menu or the dialogs screen is open
    LaunchedEffect(state.menu, state.showDialogs) {
        // Without a NavigationBarVisibility, as in UserScreen's call, the effect does nothing.
        visibility?.let {
            if (state.menu == null && !state.showDialogs) {
                it.show()
            } else {
                it.hide()
            }
        }
    }
    // Comments sits outside the Scaffold as a sibling, so it draws over the profile. The same
    // ShowComments event both opens and closes it.
    Comments(
        comments = comments,
        showComments = state.showComments,
        onShowComments = { onEvent(ContentDetailEvent.ShowComments) },
        onNavigate = onNavigate,
    )
    // On the user's own profile, name and id are null, so the messages screen opens on the full
    // dialog list. On another profile, both are set and it jumps straight into the conversation
    // with that user.
    DialogUserDialogs(
        onDismiss = { onEvent(ContentDetailEvent.User.ShowDialogs) },
        visible = state.showDialogs,
        name = if (Preferences.userId == user.id) null else user.nickname,
        id = if (Preferences.userId == user.id) null else user.id,
        onNavigate = onNavigate,
    )
    // Friends, clubs, favourites and history all close with the same no-argument PickMenu event.
    // Their visibility comes from the matching show* values on state.
    DialogFriends(
        friends = friends,
        onDismiss = { onEvent(ContentDetailEvent.User.PickMenu()) },
        visible = state.showFriends,
        onNavigate = onNavigate,
    )
    DialogClubs(
        clubs = user.clubs,
        onDismiss = { onEvent(ContentDetailEvent.User.PickMenu()) },
        visible = state.showClubs,
        onNavigate = onNavigate,
    )
    // The favourites tab is held in state, not in the dialog, and changes are sent back as
    // PickFavouriteTab. A reopened dialog shows the last tab.
    DialogFavourites(
        onDismiss = { onEvent(ContentDetailEvent.User.PickMenu()) },
        onSelectTab = { onEvent(ContentDetailEvent.User.PickFavouriteTab(it)) },
        selectedTab = state.favouriteTab,
        visible = state.showFavourite,
        favourites = user.favourites,
        onNavigate = onNavigate,
    )
    DialogHistory(
        onDismiss = { onEvent(ContentDetailEvent.User.PickMenu()) },
        visible = state.showHistory,
        history = history,
        onNavigate = onNavigate,
    )
    // The confirmation only composes while the flag is set. It receives inFriends to choose its
    // wording.
    if (state.showDialogToggleFriend) {
        DialogToggleFriend(user.inFriends, onEvent)
    }
}

/**
 * Chooses the top-bar actions. The own profile gets only the messages icon. Any other profile gets
 * comments if any are loaded, a friend toggle for a logged-in viewer, and the messages icon.
 */
@Composable
private fun TopBarActions(
    user: User,
    onEvent: (ContentDetailEvent) -> Unit,
    hasComments: Boolean,
) {
    if (Preferences.userId == user.id) {
        IconButton(
            onClick = { onEvent(ContentDetailEvent.User.ShowDialogs) },
            content = ComposableSingletonsUserScreen.emailIcon,
        )
    } else {
        // hasComments is comments.itemCount > 0. Before the first page loads the count is 0, so
        // the button stays hidden until data arrives.
        if (hasComments) {
            IconButton(
                onClick = { onEvent(ContentDetailEvent.ShowComments) },
                content = ComposableSingletonsUserScreen.commentsIcon,
            )
        }
        // The friend toggle appears only with a non-null token, so a viewer without one never sees
        // it.
        if (Preferences.token != null) {
            if (Preferences.userId != user.id) {
                IconButton(
                    onClick = {
                        onEvent(ContentDetailEvent.User.ShowDialogToggleFriend)
                    },
                ) {
                    // The icon reflects the current relationship. When inFriends is true it shows
                    // the remove icon, otherwise the add icon.
                    Icon(
                        painterResource(
                            if (user.inFriends) {
                                R.drawable.vector_remove_friend
                            } else {
                                R.drawable.vector_add_friend
                            }
                        ),
                        contentDescription = null,
                    )
                }
            }
        }
        // On another profile the messages button sends the same ShowDialogs event as on one's own.
        // The target is set by DialogUserDialogs' name and id.
        IconButton(
            onClick = { onEvent(ContentDetailEvent.User.ShowDialogs) },
            content = ComposableSingletonsUserScreen.emailIconSecond,
        )
    }
}

/**
 * Full-screen messages view that slides over the profile. It selects a conversation on entry when
 * given one, and routes back presses either to the dialog list or out of the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DialogUserDialogs(
    onDismiss: () -> Unit,
    visible: Boolean,
    onNavigate: (Screen) -> Unit,
    name: String? = null,
    id: Long? = null,
) {
    // Offsets of { it } use the full width, so the screen enters from the right edge and leaves
    // the same way.
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally(initialOffsetX = { it }),
        exit = slideOutHorizontally(targetOffsetX = { it }),
    ) {
        // The messages model is requested inside the animated content, so it is only looked up
        // while the screen is shown. viewModel() still returns the owner-scoped instance, so state
        // survives closing and reopening.
        val model = viewModel<UserMessagesViewModel>()
        val state by model.state.collectAsStateWithLifecycle()
        // response holds the dialog list and messages holds the open conversation. Each has its
        // own Response, so one can load or fail while the other is shown.
        val messages by model.response.collectAsStateWithLifecycle()
        val allMessages by model.messages.collectAsStateWithLifecycle()
        // The Unit key runs this once each time the content enters composition, which is every
        // time visible turns true. The conversation is therefore selected again on each opening
        // for another user.
        LaunchedEffect(Unit) {
            if (name != null && id != null) model.selectDialog(id, name)
        }
        // Back returns to the dialog list unless the screen was opened for a single user
        BackHandler(onBack = {
            if (state.dialogName != null && id == null) model.showDialogs()
            else onDismiss()
        })
        // The title shows the open conversation's name, or the generic dialogs title when none is
        // selected. Long names are cut to one line with an ellipsis.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = state.dialogName ?: stringResource(R.string.text_dialogs),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                    navigationIcon = {
                        NavigationIcon {
                            // Same rule as the BackHandler, so the toolbar arrow and the system
                            // back button behave alike.
                            if (state.dialogName != null && id == null) model.showDialogs()
                            else onDismiss()
                        }
                    },
                )
            },
            content = { padding ->
                Crossfade(
                    state.dialogName,
                    content = { dialogName ->
                        if (dialogName == null) AllUserDialogs(
                            messages = messages,
                            onRefresh = model::refresh,
                            onSelect = model::selectDialog,
                            onClick = model::onDialogClick,
                            padding = padding,
                        )
                        else UserDialog(
                            messages = allMessages,
                            state = state,
                            padding = padding,
                            onRefresh = model::refresh,
                            onTextChange = model::onTextChange,
                            onSend = model::sendMessage,
                            onNavigate = onNavigate,
                        )
                    },
                )
            },
        )
        // toDeleteName falls back to an empty string when null, and the prompt is still shown.
        if (state.showDialogDelete) {
            // The prompt shows toDeleteName as the name. Confirming or dismissing both go back to
            // the model, which owns the flag.
            DialogRemoveUserDialog(
                name = state.toDeleteName ?: "",
                onDismiss = model::dismissDeleteDialog,
                onConfirm = model::confirmDeleteDialog,
            )
        }
    }
}

/**
 * Shows one conversation: a loading or error screen, or the message list above a single-line input
 * with a send button.
 */
@Composable
private fun UserDialog(
    messages: Response<List<Dialog>, Throwable>,
    state: UserMessagesState,
    padding: PaddingValues,
    onRefresh: () -> Unit,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onNavigate: (Screen) -> Unit,
) {
    when (messages) {

        // Loading is matched by equality, not with is, so it is compared as a single object value.
        Response.Loading -> {
            LoadingScreen()
        }

        is Response.Error -> {
            // The error screen receives onRefresh, which lets the user retry the load from here.
            ErrorScreen(onRefresh)
        }

        is Response.Success -> {
            // imePadding on the column lifts both the list and the input row above the soft
            // keyboard.
            Column(
                modifier = Modifier.imePadding(),
            ) {
                // weight(1f) gives the list all leftover height, which keeps the input row pinned
                // at the bottom. reverseLayout draws the first element of messages.data at the
                // bottom, next to the input, and starts scrolled there.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = padding.calculateTopPadding()),
                    verticalArrangement = Arrangement.Top,
                    reverseLayout = true,
                ) {
                    // This UserDialogItem overload takes onNavigate, so elements of a conversation
                    // can open other screens.
                    items(messages.data) { item ->
                        UserDialogItem(item, onNavigate)
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 8dp leading spacer stands in for horizontal padding on the row's left
                    // side. On the right, the icon button's own bounds provide the spacing.
                    Spacer(modifier = Modifier.width(8.dp))
                    OutlinedTextField(
                        value = state.text,
                        onValueChange = onTextChange,
                        modifier = Modifier.weight(1f),
                        placeholder = ComposableSingletonsUserScreen.enterMessageText,
                        maxLines = 1,
                    )
                    // The button is disabled while the field is empty, so onSend never fires with
                    // no text.
                    IconButton(
                        onClick = onSend,
                        enabled = state.text.isNotEmpty(),
                        content = ComposableSingletonsUserScreen.sendIcon,
                    )
                }
            }
        }
    }
}

/**
 * Shows the list of conversations, or a loading or error screen while the list is not available.
 */
@Composable
private fun AllUserDialogs(
    messages: Response<List<Dialog>, Throwable>,
    onRefresh: () -> Unit,
    onSelect: (Long, String) -> Unit,
    onClick: (String) -> Unit,
    padding: PaddingValues,
) {
    when (messages) {
        Response.Loading -> {
            LoadingScreen()
        }

        is Response.Error -> {
            ErrorScreen(onRefresh)
        }

        is Response.Success -> {
            // The whole Scaffold padding is applied here. UserDialog uses only the top inset, for
            // both top and bottom.
            LazyColumn(
                contentPadding = padding,
            ) {
                // Each row gets both callbacks. onSelect takes an id and name, the same pair
                // model.selectDialog takes, and onClick receives a String.
                items(messages.data) { item ->
                    UserDialogItem(item, onClick, onSelect)
                }
            }
        }
    }
}

/**
 * Confirmation prompt. The name is inserted into the text_sure_to_delete_dialog format string, and
 * it offers confirm and cancel buttons.
 */
@Composable
private fun DialogRemoveUserDialog(
    name: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Tapping outside the dialog and pressing cancel both call onDismiss, so they cannot lead to
    // different states.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm, content = ComposableSingletonsUserScreen.confirmText)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsUserScreen.cancelText)
        },
        text = {
            Text(
                text = stringResource(R.string.text_sure_to_delete_dialog, name),
                style = MaterialTheme.typography.bodyLarge,
            )
        },
    )
}

/**
 * Confirmation for adding or removing a friend. Every string depends on inFriends; for example,
 * inFriends = true gives the remove-friend title and message.
 */
@Composable
private fun DialogToggleFriend(
    inFriends: Boolean,
    onEvent: (ContentDetailEvent) -> Unit,
) {
    // Dismissing sends ShowDialogToggleFriend, the same event the top-bar button sends to open
    // this dialog. Only confirm sends ToggleFriend.
    AlertDialog(
        onDismissRequest = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) },
        confirmButton = {
            TextButton(
                onClick = { onEvent(ContentDetailEvent.User.ToggleFriend) },
                content = ComposableSingletonsUserScreen.confirmTextSecond,
            )
        },
        dismissButton = {
            TextButton(
                onClick = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) },
                content = ComposableSingletonsUserScreen.cancelTextSecond,
            )
        },
        title = {
            Text(stringResource(if (inFriends) R.string.text_remove_friend else R.string.text_add_friend))
        },
        text = {
            Text(
                text = stringResource(
                    if (inFriends) {
                        // This text is used when the user is already a friend, so confirming
                        // removes them.
                        R.string.text_confirm_remove_friend
                    } else {
                        // This text is used when the user is not a friend, so confirming sends an
                        // add.
                        R.string.text_confirm_add_friend
                    }
                ),
                style = MaterialTheme.typography.bodyLarge,
            )
        },
    )
}
