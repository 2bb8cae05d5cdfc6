/*
 * Drives the messaging screens against the API stub: opening a conversation from the own profile,
 * sending, a failed send and its retry, and deleting a conversation by long press. It also opens a
 * conversation from a friend's profile. Results are checked both on screen and in the stub's
 * messages table.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Test

class MessagesTest : StubTest() {
    /**
     * Messages exchanged between the two users in either direction. Ids are compared as strings to
     * match the stub's JSON values.
     */
    private fun between(a: Int, b: Int) = stub.rows("messages").filter {
        setOf(it["from_id"].toString(), it["to_id"].toString()) == setOf("$a", "$b")
    }

    /**
     * Goes back through the activity's back dispatcher, as a system back press would.
     */
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun conversationsOpenSendAndDelete() {
        launch(1)
        waitText("Tester")
        iconButtons()[1].performClick() // [0] logs out
        waitText("Stranger")
        click("Friend")
        waitText("Привет!")
        compose.onNode(hasSetTextAction()).performTextInput("Новое")
        iconButtons()[2].performClick() // send: after the profile's two, before the panel's top bar
        waitText("Новое")
        // After sending, the field shows only its label and empty text again.
        compose.onNode(hasSetTextAction()).assertTextEquals("Сообщение", "")
        // The stored body is a JSON string, so toString keeps its quotes.
        assertEquals("\"Новое\"", between(1, 2).last()["body"].toString())

        // A failed send keeps the text; the error's retry reloads the conversation
        val port = port()
        stub.stop()
        compose.onNode(hasSetTextAction()).performTextInput("Ещё")
        iconButtons()[2].performClick()
        waitText("Повторить")
        stub.start(port)
        click("Повторить")
        waitText("Новое")
        compose.onNode(hasSetTextAction()).assertTextEquals("Ещё")

        back()
        waitText("Stranger")
        compose.onNodeWithText("Stranger").performTouchInput { longClick() }
        waitText("Удалить переписку с Stranger?")
        click("Подтвердить")
        waitGone("Stranger")
        // Deleting removes every message between users 1 and 4 from the stub.
        assertEquals(emptyList<Any>(), between(1, 4))
    }

    @Test
    fun otherProfileOpensItsConversation() {
        openFriend("Friend")
        // In another user's profile the messages button is the last icon button.
        iconButtons().onLast().performClick()
        waitText("Привет!")
        back()
        waitGone("Привет!")
    }
}
