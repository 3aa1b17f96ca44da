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
public object `ComposableSingletons$AvatarViewerKt` {
  /**
   * Each lambda is built once when the object loads, so every getter returns the same instance on
   * every call.
   */
  private val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.close), tint = Color.White)
  }

  private val moreIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = stringResource(R.string.actions),
        tint = Color.White)
  }

  private val saveText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.media_save))
  }

  /**
   * A null contentDescription makes screen readers skip the icon, so the text next to it must
   * carry the meaning.
   */
  private val downloadIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Download, contentDescription = null)
  }

  private val editIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Edit, contentDescription = null)
  }

  /**
   * JvmName fixes the JVM getter name, so changing it breaks any caller linked by that name.
   */
  public val `lambda$292146417`: @Composable () -> Unit
    @JvmName(name = "getLambda\$292146417\$app")
    get() = closeIcon

  public val `lambda$_725127945`: @Composable () -> Unit
    @JvmName(name = "getLambda\$_725127945\$app")
    get() = moreIcon

  public val `lambda$959370926`: @Composable () -> Unit
    @JvmName(name = "getLambda\$959370926\$app")
    get() = saveText

  public val `lambda$938101835`: @Composable () -> Unit
    @JvmName(name = "getLambda\$938101835\$app")
    get() = downloadIcon

  public val `lambda$673544656`: @Composable () -> Unit
    @JvmName(name = "getLambda\$673544656\$app")
    get() = editIcon
}
