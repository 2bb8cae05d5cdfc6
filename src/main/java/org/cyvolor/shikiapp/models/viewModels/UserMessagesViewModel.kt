/*
 * Drive the messages screen: a list of conversations and one open conversation, each kept as a
 * Response stream of Dialog rows. Every network action goes through load, which sets Loading, runs
 * the fetch and stores Success or Error. selectDialog records the partner's id and name. Reloading
 * the conversation and sending both use that id. The list reloads when returning to it, after a
 * delete, and on refresh with no conversation open.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.models.states.UserMessagesState
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.Response

/**
 * The conversation list (response) and the open conversation (messages, newest first).
 */
class UserMessagesViewModel : ViewModel() {
    private val _state = MutableStateFlow(UserMessagesState())
    val state = _state.asStateFlow()
    private val _response = MutableStateFlow<Response<List<Dialog>, Throwable>>(Response.Loading)
    val response = _response.asStateFlow()
    private val _messages = MutableStateFlow<Response<List<Dialog>, Throwable>>(Response.Loading)
    val messages = _messages.asStateFlow()
    /**
     * Set by selectDialog and read by conversation and sendMessage; it is 0 until a conversation
     * is selected.
     */
    private var partnerId = 0L

    init {
        loadDialogs()
    }

    /**
     * Each call launches its own coroutine, so two loads of one flow may overlap, and the one that
     * finishes last sets the final value.
     */
    private fun load(flow: MutableStateFlow<Response<List<Dialog>, Throwable>>, fetch: suspend () -> List<Dialog>) {
        viewModelScope.launch {
            flow.value = Response.Loading
            flow.value = try {
                Response.Success(fetch())
            } catch (e: Exception) {
                Response.Error(e)
            }
        }
    }

    /**
     * Each conversation becomes a row of the partner's id and nickname with the latest message's
     * body.
     */
    private suspend fun dialogs() = Api.dialogs().map { Dialog(it.targetUser.id, it.targetUser.nickname, it.message.body) }

    /**
     * Each message becomes a row of its sender's id and nickname and its body.
     */
    private suspend fun conversation() = Api.messages(partnerId).map { Dialog(it.from.id, it.from.nickname, it.body) }

    private fun loadDialogs() = load(_response, ::dialogs)

    fun selectDialog(id: Long, name: String) {
        partnerId = id
        // The name alone switches the screen to the conversation; the messages keep their previous
        // value until load sets Loading.
        _state.update { it.copy(dialogName = name) }
        load(_messages, ::conversation)
    }

    fun showDialogs() {
        _state.update { it.copy(dialogName = null) }
        loadDialogs()
    }

    /**
     * A click on a list row asks for confirmation before deleting that partner's conversation.
     */
    fun onDialogClick(name: String) = _state.update { it.copy(toDeleteName = name) }

    fun onTextChange(text: String) = _state.update { it.copy(text = text) }

    fun dismissDeleteDialog() = _state.update { it.copy(toDeleteName = null) }

    fun confirmDeleteDialog() {
        // The name is read before dismissDeleteDialog clears it; with no pending name, nothing
        // happens.
        val name = state.value.toDeleteName ?: return
        dismissDeleteDialog()
        // The delete and the list reload run in one load, so a failed delete shows as an Error of
        // the list.
        load(_response) {
            Api.deleteDialog(name)
            dialogs()
        }
    }

    /** Reloads the open conversation; with none open, reloads the list. */
    fun refresh() {
        if (state.value.dialogName == null) return loadDialogs()
        load(_messages, ::conversation)
    }

    /** Sends the typed text to the open conversation, then clears the field and reloads it. */
    fun sendMessage() {
        // The text is taken now, so typing during the send does not change what goes out. The
        // field is cleared only after the send succeeds, and a failure leaves the text in place.
        val text = state.value.text
        load(_messages) {
            Api.send(partnerId, text)
            onTextChange("")
            conversation()
        }
    }
}
