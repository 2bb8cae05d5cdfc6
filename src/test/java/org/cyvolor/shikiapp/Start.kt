/*
 * Runs the app once for a manual look rather than for an assertion. It prints every text in the
 * semantics tree and writes a PNG of the window.
 */
package org.cyvolor.shikiapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): MainActivity logged in as the stub's user 1; prints the texts on
 * the screen and saves target/screenshot.png. Not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : StubTest() {
    @Test
    fun start() {
        launch(1)
        waitText("Tester")
        compose.waitForIdle()
        // Walks each root level by level: generateSequence yields the next level's children until
        // a level is empty. Every Text property, itself a list, is flattened and printed.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text) }.flatten().forEach { println(it) }
        }
        // The NATIVE graphics mode makes drawing the decor view onto a Canvas produce real pixels.
        scenario.onActivity {
            val root = it.window.decorView.rootView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory. The target folder must already exist,
            // because the output stream does not create it.
            File("target/screenshot.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        println("Saved target/screenshot.png")
    }
}
