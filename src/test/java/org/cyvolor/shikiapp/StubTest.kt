/*
 * Base class for the UI tests. Each test instance starts its own API stub on a free port, points
 * the app's server preference at it, launches MainActivity, and finds nodes by their text through
 * the Compose rule. Subclasses call launch or openFriend first, then combine the wait, click and
 * scroll helpers. stopStub closes the activity and the stub after every test.
 */
package org.cyvolor.shikiapp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.cyvolor.shikiapp.stub.ApiStub
import org.cyvolor.shikiapp.utils.Preferences
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs MainActivity against the API stub, which the API address setting points at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest {
    /**
     * An empty compose rule launches no activity itself, so launch provides one.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Port 0 lets the system pick a free port, and url reports the one chosen.
     */
    val stub = ApiStub().start()
    lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun stopStub() {
        // A test can fail before launch, leaving scenario unset.
        if (::scenario.isInitialized) scenario.close()
        stub.stop()
    }

    /** Starts the app, with the login redirect of that user when given. */
    fun launch(userId: Long? = null) {
        // Preferences must be initialised before the server setting is written.
        Preferences.init(ApplicationProvider.getApplicationContext())
        Preferences.server = stub.url
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // The code works once: the stub drops it when it is exchanged for a token.
        userId?.let { intent.data = Uri.parse("app://login?code=${stub.code(it)}") }
        scenario = ActivityScenario.launch(intent)
    }

    /**
     * Waits up to ten seconds for any node with that text and throws on timeout. With substring
     * set, the text may be part of a longer one.
     */
    fun waitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Fails unless exactly one node has that text.
     */
    fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Scrolls the first scrollable list until that text shows. */
    fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))

    /** The icon buttons (clickable, no text), in composition order. */
    fun iconButtons() = compose.onAllNodes(hasClickAction() and !hasText("", substring = true))

    /** Closes the panel on top through its back arrow, the last icon button. */
    fun closePanel(content: String) {
        iconButtons().onLast().performClick()
        waitGone(content)
    }

    /**
     * Parses the port from the end of the stub url, so the stub can be restarted on the same port.
     */
    fun port() = stub.url.substringAfterLast(':').toInt()

    fun startedIntent(): Intent {
        var intent: Intent? = null
        // Takes the next activity start recorded by Robolectric. If there is none, the !! throws.
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent!!
    }

    /** From the own profile, through the friends panel, to a friend's profile. */
    fun openFriend(nickname: String) {
        launch(1)
        waitText("Tester")
        click("Друзья")
        waitText(nickname)
        click(nickname)
        // Waiting for the own nickname to vanish confirms that the friend's profile replaced it.
        waitGone("Tester")
        waitText("Статистика")
    }
}
