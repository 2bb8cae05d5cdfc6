/*
 * Persists the session and the chosen server in a private SharedPreferences file, and lists the
 * authorization scopes the app requests.
 */
package org.cyvolor.shikiapp.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * The login and the API address, kept in SharedPreferences; MainActivity calls init first.
 */
object Preferences {
    /**
     * lateinit means that reading any property before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    }

    var token: String?
        get() = preferences.getString("token", null)
        set(value) = preferences.edit { putString("token", value) }

    /**
     * -1 stands for no user: setting null stores -1, and any negative value reads back as null.
     */
    var userId: Long?
        get() = preferences.getLong("user_id", -1).takeIf { it >= 0 }
        set(value) = preferences.edit { putLong("user_id", value ?: -1) }

    /** The site whose API the app calls and whose pages it opens. */
    var server: String
        get() = preferences.getString("server", null) ?: "https://shikimori.one"
        set(value) = preferences.edit { putString("server", value) }
}

/**
 * shikiValue is the scope name sent to the server. AUTH_SCOPES keeps declaration order, which
 * fixes the scope string as user_rates+messages+...+ignores, as the test expects.
 */
enum class AuthScope(val shikiValue: String) {
    USER_RATES("user_rates"),
    MESSAGES("messages"),
    COMMENTS("comments"),
    TOPICS("topics"),
    CLUBS("clubs"),
    FRIENDS("friends"),
    IGNORES("ignores"),
}

val AUTH_SCOPES = AuthScope.entries
