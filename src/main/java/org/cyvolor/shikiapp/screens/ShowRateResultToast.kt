package org.cyvolor.shikiapp.screens

import android.content.Context
import android.widget.Toast

/**
 * Toast needs a thread with a Looper, usually the main thread.
 */
internal suspend fun showRateResultToast(context: Context, success: Boolean) {
    Toast.makeText(
        context,
        if(success) "Успешно!" else "Ошибка!",
        Toast.LENGTH_SHORT
    ).show()
}

/**
 * Collects the results of rate increments, each as a toast.
 */
internal fun incrementCollector(context: Context): suspend (Boolean) -> Unit = { showRateResultToast(context, it) }
