/*
 * End-to-end UI tests of the app under Robolectric, run against the stub server that StubTest
 * provides. They cover startup on Profile, the link-settings step before login, the login redirect
 * and logout, and retry after a network error. The text checks match the Russian labels from
 * resources, and started intents are read back instead of opening real activities.
 */
package org.cyvolor.shikiapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.verify.domain.DomainVerificationManager
import android.content.pm.verify.domain.DomainVerificationUserState
import android.content.pm.verify.domain.IDomainVerificationManager
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import java.lang.reflect.Proxy
import java.util.UUID

class AppTest : StubTest() {
    @Test
    fun startsOnProfileWithBarAndOpensSettings() {
        launch()
        waitText("Обратите внимание")
        waitText("Профиль")
        click("Настройки")
        // The link state starts as not allowed. The next test shows how a selected host is
        // injected.
        waitText("Не разрешено")
        click("Открытие ссылок сайта")
        val intent = startedIntent()
        assertEquals(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, intent.action)
        // The intent targets this app's package, as built by appLinksSettings.
        assertEquals("package:org.cyvolor.shikiapp", intent.dataString)
    }

    @Test
    fun loginAsksForLinkSettingsThenOpensBrowser() {
        launch()
        waitText("Обратите внимание")
        click("Открыть настройки")
        val settings = startedIntent()
        assertEquals(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, settings.action)
        // The user allows the site's links in settings, then comes back.
        scenario.onActivity {
            // A dynamic proxy answers every IDomainVerificationManager call with one user state in
            // which the site host is SELECTED, which is enough for isDomainVerified to return
            // true.
            val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDomainVerificationManager::class.java)) { _, _, _ ->
                DomainVerificationUserState(UUID.randomUUID(), it.packageName, Process.myUserHandle(), true,
                    mapOf("shikimori.one" to DomainVerificationUserState.DOMAIN_STATE_SELECTED))
            } as IDomainVerificationManager
            // The shadow context then returns a manager built on that proxy. Delivering the
            // settings result runs the launcher callback, which checks the state again.
            Shadow.extract<ShadowContextImpl>(it.baseContext)
                .setSystemService(Context.DOMAIN_VERIFICATION_SERVICE, DomainVerificationManager(it, service))
            shadowOf(it).receiveResult(settings, Activity.RESULT_OK, null)
        }
        // The notice disappears once that second check sees the selected host.
        waitGone("Обратите внимание")
        click("Войти")
        val browser = startedIntent()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The scope parameter is AUTH_SCOPES joined with '+' in enum order.
        assertEquals(
            "https://shikimori.one/oauth/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=app://login&response_type=code" +
                "&scope=user_rates+messages+comments+topics+clubs+friends+ignores",
            browser.dataString,
        )
    }

    @Test
    fun loginRedirectShowsOwnProfileHidesBarInMenusAndLogsOut() {
        launch(1)
        waitText("Tester")
        // After the login redirect, Preferences holds user id 1.
        assertEquals(1L, Preferences.userId)
        click("Клубы")
        // Opening a menu panel hides the bottom bar, so its Settings label disappears until the
        // panel closes.
        waitGone("Настройки")
        closePanel("Аниме")
        waitText("Настройки")
        iconButtons().onFirst().performClick() // log out
        waitText("Обратите внимание")
        // Logging out clears the stored token and brings the login notice back.
        assertNull(Preferences.token)
    }

    @Test
    fun networkErrorRetries() {
        Preferences.init(ApplicationProvider.getApplicationContext())
        Preferences.server = stub.url
        // Logs in against the stub before launch, so the app starts with a stored session.
        runBlocking { Api.login(stub.code(1)) }
        val port = port()
        // With the stub stopped, the first load fails and shows the retry button. Restarting it on
        // the same port lets the retry reach it and succeed.
        stub.stop()
        launch()
        waitText("Повторить")
        stub.start(port)
        click("Повторить")
        waitText("Tester")
    }
}
