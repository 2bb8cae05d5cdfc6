/*
 * Sealed result types that screens switch on: a generic loading, error or success wrapper, and
 * fixed states for loading a user's rates and for login.
 */
package org.cyvolor.shikiapp.network.response

import org.cyvolor.shikiapp.models.ui.User

/**
 * The out parameters let Loading, typed with Nothing, stand in for any Response<T, E>.
 */
sealed interface Response<out T, out E> {
    data object Loading : Response<Nothing, Nothing>
    data class Error<E>(val error: E) : Response<Nothing, E>
    data class Success<T>(val data: T) : Response<T, Nothing>
}

sealed interface RatesResponse {
    data object Loading : RatesResponse
    data object Error : RatesResponse
    /** The owner hides the lists. */
    data object NoAccess : RatesResponse
    data object Success : RatesResponse
}

sealed interface LoginResponse {
    data object Logging : LoginResponse
    data class Logged(val user: User) : LoginResponse
    data object NotLogged : LoginResponse
    data object NetworkError : LoginResponse
}
