/*
 * Tests a friend's profile, whose top bar toggles the friendship and opens comments whose authors
 * link to their profiles. It also tests the own profile's menu panels, whose entries open in a
 * browser.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.test.performClick
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class UserTest : StubTest() {
    /**
     * The stub's friends row for user 1 befriending user 2. JSON primitives compare by content, so
     * this matches the row the stub builds from Long ids.
     */
    private val friendship = JsonObject(mapOf("user_id" to JsonPrimitive(1), "friend_id" to JsonPrimitive(2)))

    @Test
    fun friendProfileTogglesFriendshipAndOpensCommentAuthors() {
        openFriend("Friend")
        // The friend's statistics have loaded once the watching count shows.
        waitText("Смотрю: 1", substring = true)
        scrollTo("Друг")
        // The top bar: back, comments (once they are loaded), friend toggle, messages.
        compose.waitUntil(10_000) { iconButtons().fetchSemanticsNodes().size == 4 }
        iconButtons()[2].performClick()
        waitText("Удалить пользователя из друзей?")
        click("Подтвердить")
        // Waits on the stub's table, not the screen, until the removal is stored.
        compose.waitUntil(10_000) { friendship !in stub.rows("friends") }
        iconButtons()[2].performClick()
        waitText("Добавить пользователя в друзья?")
        click("Подтвердить")
        compose.waitUntil(10_000) { friendship in stub.rows("friends") }

        // The comments button opens the comments, and clicking an author opens that author's
        // profile.
        iconButtons()[1].performClick()
        waitText("Хай")
        click("Stranger")
        waitGone("Хай")
        waitText("Stranger")
    }

    @Test
    fun menuPanelsListTheirItems() {
        launch(1)
        waitText("Tester")
        click("Друзья")
        waitText("Hidden")
        closePanel("Hidden")
        click("Клубы")
        waitText("Манга")
        closePanel("Манга")
        click("Избранное")
        waitText("Ковбой Бибоп")
        // The characters tab of the favourites; clicking a character opens it in a browser.
        click("Персонажи")
        click("Спайк")
        assertEquals("${stub.url}/characters/1", startedIntent().dataString)
        closePanel("Спайк")
        click("История")
        waitText("Триган")
        click("Триган")
        assertEquals("${stub.url}/animes/6", startedIntent().dataString)
        closePanel("Триган")
    }
}
