/*
 * Tests the rate lists against the stub: incrementing and editing anime rates, editing manga
 * chapters, and a hidden list reached after a failed load. Each change is checked on screen and,
 * where stored, in the stub's rates table.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RatesTest : StubTest() {
    /**
     * Reads one field of a stub rate row as JSON text, so strings keep their quotes and numbers
     * don't.
     */
    private fun rate(id: Int, field: String) =
        stub.rows("rates").single { it["id"].toString() == "$id" }[field].toString()

    /**
     * Opens one of the own lists from the profile and waits until its status tabs show.
     */
    private fun openList(title: String) {
        launch(1)
        waitText("Tester")
        scrollTo(title)
        click(title)
        waitText("Запланировано")
    }

    @Test
    fun ownAnimeListIncrementsEditsAndOpensTitles() {
        openList("Список аниме")
        waitText("Naruto")
        click("Смотрю")
        waitText("10/26")
        iconButtons()[0].performClick() // + on the watching rate; the top bar comes last
        waitText("11/26")
        assertEquals("Успешно!", ShadowToast.getTextOfLatestToast())
        // The stub's increment adds one to episodes, here from 10 to 11.
        assertEquals("11", rate(2, "episodes"))

        // A long press opens the title in a browser at the stub's address.
        compose.onNodeWithText("Trigun").performTouchInput { longClick() }
        assertEquals("${stub.url}/animes/6", startedIntent().dataString)

        click("Trigun")
        waitText("Изменить оценку")
        // This status text appears more than once, so the last match is taken.
        compose.onAllNodesWithText("Просмотрено").onLast().performClick()
        compose.onNodeWithText("Оценка").performTextReplacement("10")
        click("Готово")
        // The rate leaves the watching list once its status changes.
        waitGone("Trigun")
        assertEquals("\"completed\"", rate(2, "status"))
        assertEquals("10", rate(2, "score"))
        click("Просмотрено")
        waitText("Trigun")
    }

    @Test
    fun mangaListEditsChaptersAndVolumes() {
        openList("Список манги")
        click("Читаю")
        waitText("100/380")
        waitText("гл.")
        click("Berserk")
        waitText("Тома")
        // The manga edit form has volumes but no episodes field.
        waitGone("Эпизоды")
        compose.onNodeWithText("Главы").performTextReplacement("120")
        click("Готово")
        waitText("120/380")
        assertEquals("120", rate(5, "chapters"))
        // Episodes keep the stub's default of 0.
        assertEquals("0", rate(5, "episodes"))
    }

    @Test
    fun hiddenListShowsClosedTextAfterRetry() {
        openFriend("Hidden")
        // The stub is stopped before the list opens, so the first load fails and shows the retry.
        // The retried load then shows the closed-list text.
        val port = port()
        stub.stop()
        scrollTo("Список аниме")
        click("Список аниме")
        waitText("Повторить")
        stub.start(port)
        click("Повторить")
        waitText("Владелец скрыл свой список")
    }
}
