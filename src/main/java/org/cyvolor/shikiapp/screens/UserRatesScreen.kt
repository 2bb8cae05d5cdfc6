/*
 * Shows a user's anime or manga rate list, driven by UserRateViewModel. UserRates switches on the
 * model's response state to show a loading screen, an error screen with retry, a closed-profile
 * message, or a scaffold with one tab per WatchStatus above the list. Selecting a tab goes through
 * model.setTab, and the chosen tab in RatesState also picks which stored LazyListState the list
 * scrolls with. UserRateList collects the rates and pending-rate flows itself and renders items
 * through userRateItems. While showEditRate is set, it also shows an edit dialog whose fields send
 * RateEvents to updateRate and whose confirm button calls addRate with the pending rate's id.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.states.NewRateState
import org.cyvolor.shikiapp.models.states.RatesState
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.network.response.RatesResponse
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.enums.WatchStatus
import org.cyvolor.shikiapp.utils.navigation.Screen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserRates(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    val context = LocalContext.current
    val model = viewModel<UserRateViewModel>()
    val responseState = model.response.collectAsStateWithLifecycle()
    val ratesState = model.state.collectAsStateWithLifecycle()
    // The key is a constant, so this coroutine starts once when UserRates enters composition and
    // is cancelled when it leaves. collectLatest cancels the handling of an earlier increment
    // value as soon as a newer one arrives.
    LaunchedEffect(true) { model.increment.collectLatest(incrementCollector(context)) }
    when (val response = responseState.value) {
        is RatesResponse.Loading -> {
            LoadingScreen()
        }
        is RatesResponse.Error -> {
            // The model's loadRates is passed as the retry action, so the error screen reloads
            // through the same model and the response state starts over.
            ErrorScreen(model::loadRates)
        }
        is RatesResponse.NoAccess -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(id = R.string.text_profile_closed))
            }
        }
        is RatesResponse.Success -> {
            // The Success payload itself is not read here; the title, tabs and list all take their
            // data from the model's own flows and fields. Any type other than ANIME gets the manga
            // list title.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = {
                            Text(
                                stringResource(
                                    id = if (model.type == LinkedType.ANIME) {
                                        R.string.text_anime_list
                                    } else {
                                        R.string.text_manga_list
                                    }
                                )
                            )
                        },
                        navigationIcon = {
                            NavigationIcon(action = back)
                        }
                    )
                }
            ) { padding ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(padding)
                ) {
                    // The selected index is the tab's ordinal, and entries lists constants in
                    // declaration order. The highlighted tab is therefore the one built at the
                    // same position in the loop below.
                    PrimaryScrollableTabRow(
                        selectedTabIndex = ratesState.value.tab.ordinal,
                        edgePadding = 8.dp
                    ) {
                        // One tab is built per WatchStatus constant. Clicking a tab calls setTab,
                        // which changes ratesState and with it the selected index and the list
                        // state used below.
                        WatchStatus.entries.forEach {
                            Tab(
                                selected = ratesState.value.tab == it,
                                onClick = { model.setTab(it) }
                            ) {
                                Text(
                                    stringResource(
                                        id = if (model.type == LinkedType.ANIME) {
                                            // Each status has separate label resources, so the
                                            // same tab reads differently for anime and for manga.
                                            it.titleAnime
                                        } else {
                                            it.titleManga
                                        }
                                    ),
                                    modifier = Modifier.padding(
                                        vertical = 12.dp,
                                        horizontal = 8.dp
                                    )
                                )
                            }
                        }
                    }
                    // The flows are passed rather than their current values, so UserRateList
                    // collects them and recomposes on its own when rates or the pending edit
                    // change.
                    UserRateList(
                        rates = model.rates,
                        newRate = model.newRate,
                        state = ratesState.value,
                        type = model.type,
                        editable = model.editable,
                        onDismiss = model::dismissRate,
                        onItemClick = model::editRate,
                        onSave = model::addRate,
                        onRateEvent = model::updateRate,
                        onNavigate = onNavigate,
                        toggleDialog = toggleDialogReference(model),
                        increment = incrementReference(model),
                    )
                }
            }
        }
    }
}

@Composable
private fun UserRateList(
    rates: StateFlow<List<UserRate>>,
    newRate: StateFlow<NewRateState>,
    state: RatesState,
    type: LinkedType,
    editable: Boolean,
    onDismiss: () -> Unit,
    onItemClick: (Long) -> Unit,
    onSave: (String) -> Unit,
    onRateEvent: (RateEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    toggleDialog: () -> Unit,
    increment: (Long) -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so list
    // updates pause while the screen is in the background.
    val rateListState = rates.collectAsStateWithLifecycle()
    val newRateState = newRate.collectAsStateWithLifecycle()
    // getValue throws NoSuchElementException when the map has no entry for the current tab, so
    // listStates must hold a state for every WatchStatus. Keeping a separate state per tab lets
    // each tab keep its own scroll position.
    val lazyListState = state.listStates.getValue(state.tab)
    LazyColumn(state = lazyListState) {
        // An empty rate list still gives the LazyColumn one item, which is empty, instead of no
        // items at all.
        if (rateListState.value.isEmpty()) {
            item {}
        } else {
            // A long press opens the title's page.
            userRateItems(
                items = rateListState.value,
                editable = editable,
                onEvent = onRateEvent,
                type = type,
                toggleDialog = toggleDialog,
                onNavigate = { onNavigate(Screen.Site(if (type == LinkedType.ANIME) "/animes/$it" else "/mangas/$it")) },
                increment = increment,
            )
        }
    }
    // The dialog exists only while showEditRate is true. Tapping outside it and pressing the back
    // button both call onDismiss.
    if (state.showEditRate) {
        // The confirm button stays disabled while the pending status is null or empty. When
        // pressed, it saves under the pending rate's id as a String.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = { onSave(newRateState.value.id) },
                    enabled = newRateState.value.status.isNullOrEmpty().not()
                ) {
                    Text(stringResource(id = R.string.button_ready))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(id = R.string.button_back))
                }
            },
            title = {
                Text(stringResource(id = R.string.text_edit_rate))
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    RateStatus(
                        onRateEvent = onRateEvent,
                        currentStatus = newRateState.value.statusName,
                        type = type
                    )
                    // The type checks are separate ifs. Anime shows episodes, manga shows chapters
                    // and volumes, and any other type shows none of these.
                    if (type == LinkedType.ANIME) {
                        RateEpisodes(
                            onRateEvent = onRateEvent,
                            currentEpisode = newRateState.value.episodes
                        )
                    }
                    if (type == LinkedType.MANGA) {
                        RateChapters(
                            onRateEvent = onRateEvent,
                            currentChapter = newRateState.value.chapters
                        )
                        RateVolumes(
                            onRateEvent = onRateEvent,
                            currentVolume = newRateState.value.volumes
                        )
                    }
                    RateScore(
                        onRateEvent = onRateEvent,
                        currentScore = newRateState.value.score
                    )
                    // Score, rewatches and text appear for every type. RateRewatches also gets the
                    // type, so it can vary by anime or manga.
                    RateRewatches(
                        onRateEvent = onRateEvent,
                        rewatches = newRateState.value.rewatches,
                        type = type
                    )
                    RateText(
                        onRateEvent = onRateEvent,
                        currentText = newRateState.value.text
                    )
                }
            }
        )
    }
}
