/*
 * Draws a section title in the theme's primary color and large label style. It is inset 16 dp at
 * the sides and 8 dp above and below.
 */
package dev.ipf.whitenoise.android.ui.chats.newchat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The title above one section of a list. */
@Composable
fun SectionHeader(title: String) {
    // Padding applies to the text itself, so the header's width is that of its title.
    Text(
        text = title,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
