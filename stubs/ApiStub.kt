// Stand-in for the site's REST API (which can't be reached here): an in-memory store loaded
// from stubs/seed.json, answering the calls the app makes.
package org.cyvolor.shikiapp.stub

import com.sun.net.httpserver.*
import kotlinx.serialization.json.*
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.util.concurrent.Executors

/**
 * Tables as in seed.json (fields left out there get [DEFAULTS]). Paging: `page` (1-based,
 * default 1), `limit` (default 20). Tokens: POST /oauth/token with a [code].
 */
class ApiStub(seed: File = File("stubs/seed.json")) {
    private val db = Json.parseToJsonElement(seed.readText()).jsonObject.mapValues { (k, v) ->
        v.jsonArray.map { it.jsonObject }.map { JsonObject(it + (DEFAULTS[k].orEmpty() - it.keys)) }.toMutableList()
    }
    private val codes = mutableMapOf<String, Long>()
    private val tokens = mutableMapOf<String, Long>()
    private var server: HttpServer? = null
    private val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    val url: String get() = "http://127.0.0.1:${server?.address?.port}"

    fun start(port: Int = 0): ApiStub = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            .apply { executor = pool; createContext("/") { handle(it) }; start() }
    }

    fun stop() { server?.stop(0) }

    fun code(userId: Long): String = synchronized(db) { uuid().also { codes[it] = userId } }

    fun rows(table: String): List<JsonObject> = synchronized(db) { t(table).toList() }

    private class Err(val status: Int, val body: JsonElement) : Exception()

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            200 to synchronized(db) { route(ex) }
        } catch (e: Exception) {
            if (e is Err) e.status to e.body else 400 to obj("message" to "$e")
        }
        ex.responseHeaders["Content-Type"] = "application/json"
        ex.sendResponseHeaders(status, 0)
        ex.responseBody.use { it.write("$body".toByteArray()) }
    }

    private fun route(ex: HttpExchange): JsonElement {
        val m = ex.requestMethod
        val p = ex.requestURI.path.trim('/').split('/')
        val q = form(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().decodeToString()
        val me = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        fun auth() = me ?: fail(401, "Invalid access token")
        fun input(key: String) = Json.parseToJsonElement(body).jsonObject[key]!!.jsonObject
        // route key: numeric segments and the dialog partner become "*"
        val k = "$m " + p.mapIndexed { i, s -> if (s.all(Char::isDigit) || i == 2 && p[1] == "dialogs") "*" else s }
            .joinToString("/")
        val n = p.firstNotNullOfOrNull { it.toLongOrNull() }
        if (k.startsWith("GET api/users/*")) user(n)
        return when (k) {
            "POST oauth/token" -> {
                // Only the code field of the form body is read; grant_type, client_id and every
                // other field are ignored. An OAuth 2.0 token request, by contrast, must name its
                // grant_type. A code gives invalid_grant only when it was never issued or was
                // already used.
                val uid = codes.remove(form(body)["code"]) ?: throw Err(400, obj("error" to "invalid_grant"))
                // The refresh_token is a fresh uuid that is never stored, so a refresh_token grant
                // sent here gets invalid_grant. In OAuth 2.0, a refresh token obtains a new access
                // token.
                obj("access_token" to uuid().also { tokens[it] = uid }, "token_type" to "Bearer",
                    "refresh_token" to uuid(), "created_at" to Instant.now().epochSecond)
            }
            "GET api/users/whoami" -> basic(user(auth()))
            "GET api/users/*" -> {
                fun sizes(type: String) =
                    STATUSES.map { st -> obj("name" to st, "size" to rates(n, type).count { it.s("status") == st }) }
                user(n).pick("id", "nickname", "about").with(
                    "in_friends" to me?.let { obj("user_id" to it, "friend_id" to n) in t("friends") },
                    "stats" to obj("statuses" to obj("anime" to sizes("Anime"), "manga" to sizes("Manga"))))
            }
            "POST api/friends/*", "DELETE api/friends/*" -> {
                val row = obj("user_id" to auth(), "friend_id" to user(n)["id"])
                t("friends").remove(row)
                if (m == "POST") t("friends") += row
                obj("notice" to if (m == "POST") "Добавлен в друзья" else "Удалён из друзей")
            }
            "GET api/comments" -> page(q, t("comments").filter {
                it.s("commentable_id") == q["commentable_id"] && it.s("commentable_type") == (q["commentable_type"] ?: "User")
            }.sortedBy { it.l("id") }.map {
                it.pick("id", "body", "created_at").with("user" to basic(user(it.l("user_id"))))
            })
            "GET api/users/*/friends" -> page(q, mine("friends", n).map { basic(user(it.l("friend_id"))) })
            "GET api/users/*/clubs" -> JsonArray(t("clubs").filter { JsonPrimitive(n) in it["members"]!!.jsonArray }.map {
                it.pick("id", "name").with("logo" to obj("original" to it["logo"], "main" to it["logo"]))
            })
            "GET api/users/*/favourites" -> obj(*listOf("animes", "mangas", "characters", "people").map { kind ->
                kind to mine("favourites", n).filter { it.s("kind") == kind }
                    .map { it.pick("id", "name", "russian").with("url" to "/$kind/${it["id"]}") }
            }.toTypedArray())
            "GET api/users/*/history" -> page(q, newest(mine("history", n)).map {
                it.pick("id", "created_at", "description").with("target" to ref(it.s("target_type"), it.l("target_id")))
            })
            "GET api/dialogs" -> {
                val a = auth()
                fun partner(x: JsonObject) = if (x.l("from_id") == a) x.l("to_id") else x.l("from_id")
                JsonArray(newest(t("messages").filter { it.l("from_id") == a || it.l("to_id") == a })
                    .distinctBy(::partner).map { obj("target_user" to basic(user(partner(it))), "message" to msg(it)) })
            }
            "GET api/dialogs/*", "DELETE api/dialogs/*" -> {
                val a = auth()
                val o = t("users").find { it.s("id") == p[2] || it.s("nickname") == p[2] }?.l("id") ?: fail(404, "No user")
                val between = { x: JsonObject -> setOf(x.l("from_id"), x.l("to_id")) == setOf(a, o) }
                if (m == "GET") page(q, newest(t("messages").filter(between)).map(::msg))
                else obj("notice" to "Переписка удалена").also { t("messages").removeAll(between) }
            }
            "POST api/messages" -> {
                val a = auth()
                val b = input("message")
                if (b.l("from_id") != a) fail(403, "Forbidden")
                val x = obj("id" to (t("messages").maxOfOrNull { it.l("id")!! } ?: 0) + 1, "from_id" to a,
                    "to_id" to user(b.l("to_id"))["id"], "body" to b["body"],
                    "created_at" to Instant.now().toString().take(19) + "Z")
                t("messages") += x
                msg(x)
            }
            "GET api/users/*/anime_rates", "GET api/users/*/manga_rates" -> {
                if (user(n)["lists_hidden"] == JsonPrimitive(true) && me != n) fail(403, "Списки скрыты")
                val type = if (p[3] == "anime_rates") "Anime" else "Manga"
                page(q, rates(n, type).map {  // title under "anime" or "manga", the other null
                    JsonObject(it - setOf("user_id", "target_type", "target_id"))
                        .with("anime" to null, "manga" to null, type.lowercase() to ref(type, it.l("target_id")))
                })
            }
            "PATCH api/v2/user_rates/*", "POST api/v2/user_rates/*/increment" -> {
                val i = rate(n, auth())
                val r = t("rates")[i]
                val key = if (r.s("target_type") == "Anime") "episodes" else "chapters"
                val change = if (m == "PATCH") input("user_rate").filterKeys { it in RATE || it == "status" }
                    else obj(key to (r.l(key) ?: 0) + 1)
                JsonObject(r + change).also { t("rates")[i] = it }
            }
            else -> fail(404, "Not found")
        }
    }

    private fun t(table: String) = db.getValue(table)
    private fun mine(table: String, uid: Long?) = t(table).filter { it.l("user_id") == uid }
    private fun rates(uid: Long?, type: String) = mine("rates", uid).filter { it.s("target_type") == type }
    private fun user(id: Long?) = t("users").find { it.l("id") == id } ?: fail(404, "No user")
    private fun basic(u: JsonObject) = u.pick("id", "nickname")
    private fun rate(id: Long?, me: Long) = t("rates").indexOfFirst { it.l("id") == id }.also {
        if (it < 0) fail(404, "No rate")
        if (t("rates")[it].l("user_id") != me) fail(403, "Forbidden")
    }

    /** TitleRef: the anime/manga row without `kind`, plus its url. */
    private fun ref(type: String?, id: Long?): JsonElement {
        val table = if (type == "Anime") "animes" else "mangas"
        return t(table).find { it.l("id") == id }?.let { JsonObject(it - "kind").with("url" to "/$table/$id") } ?: JsonNull
    }

    private fun msg(x: JsonObject) =
        x.pick("id", "body", "created_at").with("from" to basic(user(x.l("from_id"))))

    private fun newest(rows: List<JsonObject>) =
        rows.sortedWith(compareBy({ it.s("created_at") }, { it.l("id") })).asReversed()

    private fun page(q: Map<String, String>, items: List<JsonElement>): JsonArray {
        val pages = items.chunked(q["limit"]?.toIntOrNull() ?: 20)
        return JsonArray(pages.getOrNull((q["page"]?.toIntOrNull() ?: 1) - 1).orEmpty())
    }

    private companion object {
        val STATUSES = listOf("planned", "watching", "rewatching", "completed", "on_hold", "dropped")
        val RATE = obj("score" to 0, "episodes" to 0, "chapters" to 0, "volumes" to 0, "rewatches" to 0, "text" to "")
        val DEFAULTS = mapOf("rates" to RATE, "users" to obj("about" to "", "lists_hidden" to false))

        fun fail(status: Int, message: String): Nothing = throw Err(status, obj("message" to message))
        fun uuid() = java.util.UUID.randomUUID().toString()
        fun JsonObject.l(key: String) = this[key]?.jsonPrimitive?.longOrNull
        fun JsonObject.s(key: String) = this[key]?.jsonPrimitive?.contentOrNull
        fun JsonObject.pick(vararg keys: String) = JsonObject(filterKeys { it in keys })
        fun JsonObject.with(vararg kv: Pair<String, Any?>) = JsonObject(this + obj(*kv))
        fun form(s: String?) = s.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }

        fun obj(vararg kv: Pair<String, Any?>) = JsonObject(kv.associate { (k, v) -> k to js(v) })
        fun js(v: Any?): JsonElement = when (v) {
            null -> JsonNull
            is JsonElement -> v
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            is List<*> -> JsonArray(v.map(::js))
            else -> JsonPrimitive("$v")
        }
    }
}
