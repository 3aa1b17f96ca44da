package dev.ipf.whitenoise.android

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.core.view.drawToBitmap
import dev.ipf.marmotkit.MessageDraftAttachmentFfi
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): opens the chat of a group where other
 * members, played through the stand-in core, have written; prints the texts on screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = chatRule()

    @Test
    fun start() {
        rule.core.peerSetGroupPicture(GROUP, "Carol", PNG)
        rule.core.peerSend(GROUP, "Alice", "Hi all! Dinner at eight?")
        rule.core.peerSend(GROUP, "Bob", "Here is the place", MessageDraftAttachmentFfi("p", "place.png", "image/png", PNG, "1x1", null, null, emptyList()))
        rule.reopen()
        rule.waitForText("Here is the place")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
        val screen = File("target/screen.png")
        val bitmap = rule.activity.window.decorView.drawToBitmap()
        screen.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${screen.absolutePath}")
    }
}
