package dev.ipf.whitenoise.android

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import dev.ipf.marmotkit.InMemoryMarmotKit

typealias ChatRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Opens MainActivity on the stand-in core's group, as the launcher does. */
fun chatRule(): ChatRule = createAndroidComposeRule<MainActivity>()

const val GROUP = MainActivity.DEFAULT_GROUP_ID

val ChatRule.core get() = activity.appState.core as InMemoryMarmotKit

/** Opens the chat again, so that it loads the timeline from the core. */
fun ChatRule.reopen() {
    activityRule.scenario.recreate()
    waitForIdle()
}

/** Waits for [condition], letting the main thread run what was posted to it between checks. */
fun ChatRule.waitFor(condition: () -> Boolean) = waitUntil(5_000) {
    waitForIdle()
    condition()
}

fun ChatRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ChatRule.string(id: Int): String = activity.getString(id)
