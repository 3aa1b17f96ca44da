package dev.ipf.whitenoise.android.ui.design

import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

// Non-focusable, no outside-click dismissal (the scrim handles that) and no system gesture exclusion.
private val keyboardSafePopupProperties = PopupProperties(
    focusable = false,
    dismissOnClickOutside = false,
    excludeFromSystemGesture = false,
)

/**
 * A popup that stays usable while the keyboard is shown.
 *
 * A full-screen scrim popup is shown behind the content popup; tapping the scrim or pressing
 * back calls [onDismissRequest].
 *
 * @param expanded whether the popup is shown.
 * @param onDismissRequest called on a tap outside the content or on system back.
 * @param popupPositionProvider places the content popup.
 * @param scrimModifier applied to the full-screen scrim inside the scrim popup.
 * @param content the popup content, drawn above the scrim.
 */
@Composable
fun KeyboardSafePopup(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    popupPositionProvider: PopupPositionProvider,
    scrimModifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Registered callbacks read this state, so they call the latest onDismissRequest without being
    // registered again.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    Box(contentAlignment = Alignment.TopStart) {
        // Collapsing removes these popups and disposes the effect, which unregisters the back
        // callback.
        if (expanded) {
            // The popups are non-focusable, so back is handled here: through the view's
            // OnBackInvokedDispatcher when there is one, otherwise through a BackHandler.
            val dispatcher = LocalView.current.findOnBackInvokedDispatcher()
            // Keyed on the dispatcher: if it changes, the old callback is unregistered and a new
            // one is registered.
            DisposableEffect(dispatcher) {
                if (dispatcher == null) {
                    // DisposableEffect must return an onDispose, so this one does nothing.
                    onDispose { }
                } else {
                    val callback = OnBackInvokedCallback { currentOnDismissRequest() }
                    // PRIORITY_OVERLAY runs this callback before callbacks registered at the
                    // default priority.
                    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback)
                    onDispose { dispatcher.unregisterOnBackInvokedCallback(callback) }
                }
            }
            // Only one of the two back paths is installed at a time.
            if (dispatcher == null) {
                BackHandler(enabled = true) { currentOnDismissRequest() }
            }
            // Full-screen scrim popup: catches touches outside the content and dismisses on tap.
            Popup(
                onDismissRequest = currentOnDismissRequest,
                properties = keyboardSafePopupProperties,
            ) {
                // pointerInput(Unit) never restarts its tap detector, so the detector reads the
                // state holder to reach the latest callback.
                Box(Modifier.fillMaxSize().then(scrimModifier).pointerInput(Unit) { detectTapGestures { currentOnDismissRequest() } })
            }
            // Attached after the scrim so the content sits on top of it.
            Popup(
                popupPositionProvider = popupPositionProvider,
                onDismissRequest = currentOnDismissRequest,
                properties = keyboardSafePopupProperties,
                content = content,
            )
        }
    }
}
