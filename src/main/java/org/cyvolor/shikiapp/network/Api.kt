/*
 * Wrap the site's REST API in suspend functions over one Ktor client. Relative paths resolve
 * against Preferences.server plus /api/, and the stored token is sent as a bearer header. Both are
 * read for each request, so a login or sign-out takes effect at once. Responses decode through
 * kotlinx.serialization with snake_case names, and any non-2xx status throws, which the view
 * models map to their error states. Paged lists send page and limit, and login and rates write or
 * reshape data as described on them.
 */
package org.cyvolor.shikiapp.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.cyvolor.shikiapp.models.data.ClubBasic
import org.cyvolor.shikiapp.models.data.Comment
import org.cyvolor.shikiapp.models.data.Conversation
import org.cyvolor.shikiapp.models.data.Favourites
import org.cyvolor.shikiapp.models.data.History
import org.cyvolor.shikiapp.models.data.Message
import org.cyvolor.shikiapp.models.data.Token
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.data.UserProfile
import org.cyvolor.shikiapp.models.states.NewRateState
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.utils.Preferences
import org.cyvolor.shikiapp.utils.enums.LinkedType

/**
 * The site's REST API at Preferences.server, with the stored token; a failed status throws.
 */
object Api {
    /**
     * Page size for every paged call and for the pagers' PagingConfig.
     */
    const val LIMIT = 20

    @OptIn(ExperimentalSerializationApi::class)
    private val client = HttpClient(OkHttp) {
        // Non-2xx statuses throw; 4xx responses come as ClientRequestException, which
        // UserRateViewModel checks for 403.
        expectSuccess = true
        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                // A null in a non-null field with a default decodes as that default instead of
                // failing.
                coerceInputValues = true
                namingStrategy = JsonNamingStrategy.SnakeCase
            })
        }
        defaultRequest {
            // Evaluated for each request, so a path like users/5 goes to the server's /api/users/5
            // with the current token. Absolute URLs such as the token endpoint keep their own
            // path.
            url("${Preferences.server}/api/")
            Preferences.token?.let { bearerAuth(it) }
        }
    }

    private fun HttpRequestBuilder.page(page: Int) {
        // The page number is passed on as the caller gives it; limit is always LIMIT.
        parameter("page", page)
        parameter("limit", LIMIT)
    }

    /** Exchanges the login redirect's code for a token and stores it with the user's id. */
    suspend fun login(code: String) {
        // A form post to the server's token endpoint, outside /api/. Its redirect_uri uses the app
        // scheme and login target that MainActivity listens for.
        val token: Token = client.submitForm("${Preferences.server}/oauth/token", parameters {
            append("grant_type", "authorization_code")
            append("client_id", "YOUR_CLIENT_ID")
            append("client_secret", "YOUR_CLIENT_SECRET")
            append("code", code)
            append("redirect_uri", "app://login")
        }).body()
        Preferences.token = token.accessToken
        // The whoami call already carries the new token, since the default request reads it each
        // time. If it fails, the token stays stored without a user id, and the profile then shows
        // not logged in.
        Preferences.userId = client.get("users/whoami").body<UserBasic>().id
    }

    suspend fun user(id: Long): UserProfile = client.get("users/$id").body()

    suspend fun clubs(id: Long): List<ClubBasic> = client.get("users/$id/clubs").body()

    suspend fun favourites(id: Long): Favourites = client.get("users/$id/favourites").body()

    suspend fun friends(id: Long, page: Int): List<UserBasic> =
        client.get("users/$id/friends") { page(page) }.body()

    suspend fun history(id: Long, page: Int): List<History> =
        client.get("users/$id/history") { page(page) }.body()

    suspend fun comments(id: Long, page: Int): List<Comment> = client.get("comments") {
        // Comments on a profile are addressed by the user's id with commentable_type User.
        parameter("commentable_id", id)
        parameter("commentable_type", "User")
        page(page)
    }.body()

    suspend fun friend(id: Long, add: Boolean) {
        // POST adds the friend and DELETE removes them.
        if (add) client.post("friends/$id") else client.delete("friends/$id")
    }

    suspend fun dialogs(): List<Conversation> = client.get("dialogs").body()

    /** The conversation with a user (an id or a nickname), newest first. */
    suspend fun messages(user: Any): List<Message> = client.get("dialogs/$user").body()

    suspend fun deleteDialog(user: Any) {
        client.delete("dialogs/$user")
    }

    /**
     * Sends a JSON body that names the stored user as sender; from_id is written as JSON null when
     * no user id is stored.
     */
    suspend fun send(to: Long, text: String) {
        client.post("messages") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("message", buildJsonObject {
                    put("body", text)
                    put("from_id", Preferences.userId)
                    put("to_id", to)
                    put("kind", "Private")
                })
            })
        }
    }

    /** A user's rates of one type; a manga rate's episodes holds its chapters. */
    suspend fun rates(id: Long, type: LinkedType): List<UserRate> =
        client.get("users/$id/${type.name.lowercase()}_rates") { parameter("limit", 5000) }
            .body<List<UserRate>>()
            .map { if (type == LinkedType.MANGA) it.copy(episodes = it.chapters) else it }

    /** Saves the editor's values to a rate. */
    suspend fun updateRate(id: String, rate: NewRateState) {
        // status and text are always sent, a null status as JSON null. Number fields go out only
        // when they parse: score "8" is sent as 8, while "" or "8a" is left out.
        client.patch("v2/user_rates/$id") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("user_rate", buildJsonObject {
                    put("status", rate.status)
                    put("text", rate.text)
                    // Numbers left blank (episodes of a manga rate) are not sent.
                    mapOf(
                        "episodes" to rate.episodes,
                        "chapters" to rate.chapters,
                        "volumes" to rate.volumes,
                        "score" to rate.score,
                        "rewatches" to rate.rewatches,
                    ).forEach { (key, value) -> value.toIntOrNull()?.let { put(key, it) } }
                })
            })
        }
    }

    suspend fun increment(id: Long) {
        // The server adds one to the rate's progress; the response body is not read.
        client.post("v2/user_rates/$id/increment")
    }
}
