/*
 * Holds prebuilt composable lambdas for an avatar viewer: close and overflow icons tinted white, a
 * save label, and download and edit icons with no tint. Each string resource is resolved when its
 * lambda is composed, not when the object loads.
 */
package dev.ipf.whitenoise.android.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import dev.ipf.whitenoise.android.R

// Shared composable lambdas used by the avatar viewer screen.
public object ComposableSingletonsAvatarViewer {
  /**
   * Each lambda is built once when the object loads, so every read returns the same instance.
   */
  public val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.close), tint = Color.White)
  }

  /**
   * The description comes from R.string.actions, and it uses the same white tint as closeIcon.
   */
  public val moreIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = stringResource(R.string.actions),
        tint = Color.White)
  }

  /**
   * Only a label with no icon; its text is read from the current resources each time it composes.
   */
  public val saveText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.media_save))
  }

  /**
   * A null contentDescription makes accessibility services skip the icon, and with no tint it
   * takes the surrounding content color.
   */
  public val downloadIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Download, contentDescription = null)
  }

  /**
   * Like downloadIcon, it is skipped by accessibility services and colored by the surrounding
   * content color.
   */
  public val editIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Edit, contentDescription = null)
  }
}
