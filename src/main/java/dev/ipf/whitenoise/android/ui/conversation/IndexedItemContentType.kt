package dev.ipf.whitenoise.android.ui.conversation

import dev.ipf.whitenoise.android.core.MessageProjector
import dev.ipf.whitenoise.android.state.TimelineMessage

/** Lazy list `contentType` provider: group system rows apart from regular message rows. */
class IndexedItemContentType(private val items: List<Any?>) : (Int) -> String {
    /**
     * Every item must be a TimelineMessage, or the cast throws. Rows are reused only within the
     * same type.
     */
    override fun invoke(index: Int): String =
        if (MessageProjector.isGroupSystem((items[index] as TimelineMessage).record)) {
            "groupSystem"
        } else {
            "message"
        }
}
