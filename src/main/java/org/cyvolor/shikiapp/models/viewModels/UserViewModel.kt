/*
 * Share profile logic between the own profile and other users' profiles. UserStateViewModel keeps
 * the panel and dialog state and builds a User from several endpoints. UserViewModel loads the
 * user named by the route and adds the server side of the friend toggle. All state changes go
 * through onEvent. The paged friends, history and comments are cold streams that start when the
 * screen collects them.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.PagedSource
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * The profile state and events that the own profile and other users' profiles share.
 */
open class UserStateViewModel : ViewModel() {
    private val _state = MutableStateFlow(UserState())
    val state = _state.asStateFlow()

    /**
     * Toggle events flip their flag on each call. PickMenu and PickFavouriteTab set the given
     * value, so PickMenu() with no menu closes the panel.
     */
    open fun onEvent(event: ContentDetailEvent) = _state.update {
        when (event) {
            ContentDetailEvent.ShowComments -> it.copy(showComments = !it.showComments)
            is ContentDetailEvent.User.PickMenu -> it.copy(menu = event.menu)
            ContentDetailEvent.User.ShowDialogs -> it.copy(showDialogs = !it.showDialogs)
            ContentDetailEvent.User.ShowDialogToggleFriend ->
                it.copy(showDialogToggleFriend = !it.showDialogToggleFriend)
            // Here only the confirmation closes; the request itself is made in UserViewModel.
            ContentDetailEvent.User.ToggleFriend -> it.copy(showDialogToggleFriend = false)
            is ContentDetailEvent.User.PickFavouriteTab -> it.copy(favouriteTab = event.tab)
        }
    }

    /**
     * Clubs and favourites load alongside the profile. Inside coroutineScope, a failure of any of
     * the three cancels the others and is rethrown to the caller.
     */
    protected suspend fun loadUser(id: Long): User = coroutineScope {
        val clubs = async { Api.clubs(id) }
        val favourites = async { Api.favourites(id) }
        val user = Api.user(id)
        User(
            user.id,
            user.nickname,
            user.about.orEmpty(),
            user.inFriends == true,
            user.stats,
            clubs.await(),
            favourites.await(),
            pager { Api.friends(id, it) },
            pager { Api.history(id, it) },
            pager { Api.comments(id, it) },
        )
    }

    /**
     * Pages are Api.LIMIT long, and cachedIn keeps loaded pages in the view model's scope, so
     * collecting again does not start over.
     */
    private fun <T : Any> pager(fetch: suspend (Int) -> List<T>) =
        Pager(PagingConfig(Api.LIMIT)) { PagedSource(fetch) }.flow.cachedIn(viewModelScope)
}

class UserViewModel(handle: SavedStateHandle) : UserStateViewModel() {
    private val _response = MutableStateFlow<Response<User, Throwable>>(Response.Loading)
    val response = _response.asStateFlow()

    init {
        // Loads once at creation; any failure becomes an Error holding its exception.
        viewModelScope.launch {
            _response.value = try {
                Response.Success(loadUser(handle.toRoute<Screen.User>().id))
            } catch (e: Exception) {
                Response.Error(e)
            }
        }
    }

    /** ToggleFriend also adds or removes the friend on the server, then flips inFriends. */
    override fun onEvent(event: ContentDetailEvent) {
        // The base handler runs first, so the confirmation closes even before the user has loaded;
        // without a loaded user, nothing else happens.
        super.onEvent(event)
        val user = (response.value as? Response.Success)?.data ?: return
        if (event == ContentDetailEvent.User.ToggleFriend) viewModelScope.launch {
            // add is the opposite of the current inFriends. On failure the state stays as it was,
            // with no error shown.
            runCatching { Api.friend(user.id, !user.inFriends) }.onSuccess {
                _response.value = Response.Success(user.copy(inFriends = !user.inFriends))
            }
        }
    }
}
