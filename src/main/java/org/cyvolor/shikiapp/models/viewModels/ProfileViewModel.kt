/*
 * Drive the own profile screen through a login state. Each load first exchanges a waiting redirect
 * code for a token, then loads the user stored in Preferences. If that is not possible, it reports
 * not logged in or a network error. The code arrives from MainActivity through the companion flow
 * shared by all instances, and each new code triggers another load. Signing out clears the stored
 * credentials.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.LoginResponse
import org.cyvolor.shikiapp.utils.Preferences

/**
 * The own profile: the login screen without a token, else the stored user.
 */
class ProfileViewModel : UserStateViewModel() {
    /**
     * Starts as Logging so the screen shows progress until the first load ends.
     */
    private val _response = MutableStateFlow<LoginResponse>(LoginResponse.Logging)
    val response = _response.asStateFlow()

    init {
        loadData()
        // drop(1) skips the value the StateFlow replays on collection, which the loadData call
        // above already handles. filterNotNull skips the null that loadData writes after taking a
        // code.
        viewModelScope.launch { code.drop(1).filterNotNull().collect { loadData() } }
    }

    /** Exchanges a waiting login code first, then loads the stored user. */
    fun loadData() {
        viewModelScope.launch {
            _response.value = LoginResponse.Logging
            _response.value = try {
                code.value?.let {
                    // The code is cleared before the exchange, so a failed or repeated load never
                    // sends the same code twice.
                    code.value = null
                    Api.login(it)
                }
                // Logged only when both a user id and a token are stored; if either is missing,
                // the result is NotLogged.
                Preferences.userId?.takeIf { Preferences.token != null }
                    ?.let { LoginResponse.Logged(loadUser(it)) } ?: LoginResponse.NotLogged
            } catch (e: Exception) {
                // Any failure, of the code exchange or of the user load, ends as NetworkError.
                LoginResponse.NetworkError
            }
        }
    }

    /**
     * Only local state is cleared; no request is sent.
     */
    fun signOut() {
        Preferences.token = null
        Preferences.userId = null
        _response.value = LoginResponse.NotLogged
    }

    companion object {
        /** The code of the login redirect, exchanged for a token on the next load. */
        val code = MutableStateFlow<String?>(null)
    }
}
