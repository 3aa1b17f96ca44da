/*
 * Composes one group's chat from a ConversationController. It derives the visible rows from the
 * controller's timeline and keeps screen-local state for menus, dialogs, selection, the reaction
 * sheet and viewers. Disposable effects attach the controller to the app state, subscribe to new
 * messages, save the scroll position both on disposal and on stop, and release media and recording
 * resources. Launched effects restore the saved position once the first page is laid out and then
 * follow new messages. User actions call the controller through action helpers in the
 * composition's scope, and a message presented through the app state is shown once as a snackbar.
 */
package dev.ipf.whitenoise.android.ui.conversation

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import dev.ipf.whitenoise.android.R
import dev.ipf.whitenoise.android.audio.VoiceRecordingController
import dev.ipf.whitenoise.android.core.MessageProjector
import dev.ipf.whitenoise.android.state.ConversationController
import dev.ipf.whitenoise.android.state.MessageDeleteCapability
import dev.ipf.whitenoise.android.state.TimelineMessage
import dev.ipf.whitenoise.android.state.WhiteNoiseAppState
import dev.ipf.whitenoise.android.state.reactionParticipants
import dev.ipf.whitenoise.android.ui.common.decodeImage
import dev.ipf.whitenoise.android.ui.conversation.composer.ComposerBarPointerHandler
import dev.ipf.whitenoise.android.ui.conversation.media.MediaViewer
import dev.ipf.whitenoise.android.ui.conversation.messages.BelowAnchorPositionProvider
import dev.ipf.whitenoise.android.ui.conversation.messages.CloseCustomizeAction
import dev.ipf.whitenoise.android.ui.conversation.messages.CopyMessageTextAction
import dev.ipf.whitenoise.android.ui.conversation.messages.GroupSystemRow
import dev.ipf.whitenoise.android.ui.conversation.messages.MessageActionMenu
import dev.ipf.whitenoise.android.ui.conversation.messages.MessageRow
import dev.ipf.whitenoise.android.ui.conversation.messages.PerformDeleteForEveryoneAction
import dev.ipf.whitenoise.android.ui.conversation.messages.PerformDeleteForMeAction
import dev.ipf.whitenoise.android.ui.conversation.messages.ReactionSheet
import dev.ipf.whitenoise.android.ui.conversation.messages.ReactionSheetCloseAction
import dev.ipf.whitenoise.android.ui.conversation.messages.RequestDeleteAction
import dev.ipf.whitenoise.android.ui.conversation.messages.SendMessageAction
import dev.ipf.whitenoise.android.ui.conversation.messages.ToggleReactionAction
import dev.ipf.whitenoise.android.ui.conversation.messages.setReactionSheetOpen
import dev.ipf.whitenoise.android.ui.conversation.share.SharedContact
import dev.ipf.whitenoise.android.ui.conversation.share.SharedLocation
import dev.ipf.whitenoise.android.ui.design.KeyboardSafePopup
import dev.ipf.whitenoise.android.ui.profile.AvatarViewer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The chat screen of one group: its timeline, the composer, and what is opened over them. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversationScreen(appState: WhiteNoiseAppState, controller: ConversationController) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Jobs launched here are cancelled when the screen leaves the composition. A send cancelled
    // that way never reaches its acceptance callback.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Row 0 is the leading row, row 1 is the older-messages row when it is present, and message
    // rows follow.
    val listState = rememberLazyListState()

    // Edits are no rows: each message shows the text of its latest edit (the timeline is oldest first).
    val editedBodies = controller.timeline.filter { MessageProjector.isEdit(it.record) }
        .associate { it.record.targetMessageIdHex to it.record.content }
    // The message rows, the leading row, and the older-messages row while there is an older page.
    // These read the controller when called, so a callback that runs after a send sees the new last row.
    fun shownMessages() = controller.timeline.filter { !MessageProjector.isEdit(it.record) }
    // This value is fixed for one composition and feeds the list items. Callbacks that run later
    // call shownMessages() instead.
    val messages = shownMessages()
    // Example: while hasMoreBefore is true, or while a page is loading, this is 2, and the first
    // message sits at row 2.
    fun rowsBeforeMessages() = if (controller.hasMoreBefore || controller.isLoadingOlder()) 2 else 1
    // The index of the last message row: with 2 leading rows and 5 messages it is 2 - 1 + 5 = 6.
    // With no messages it is the last leading row.
    val bottomIndex = { rowsBeforeMessages() - 1 + shownMessages().size }
    val hasItemsBeforeMessages = rowsBeforeMessages() == 2
    // Falls back to the record's own content when no edit targets the message.
    fun bodyOf(message: TimelineMessage) = editedBodies[message.id] ?: message.record.content

    // The id of the message whose action menu is open. Only one menu is open at a time.
    var actionMenuFor by remember { mutableStateOf<String?>(null) }
    val deleteDialogOpen = remember { mutableStateOf(false) }
    // Kept after the dialog closes. It is shown only while deleteDialogOpen is true.
    var deleteTarget by remember { mutableStateOf<TimelineMessage?>(null) }
    val deleteForEveryoneInFlight = remember { mutableStateOf(false) }
    // Keyed by message id. A non-empty map means selection mode, which changes the top bar and
    // turns taps into toggles.
    val selectedMessages = remember { mutableStateMapOf<String, BatchMessageSelection>() }
    val showBatchDeleteConfirm = remember { mutableStateOf(false) }
    val batchDeleteInFlight = remember { mutableStateOf(false) }
    var reactionSheetFor by remember { mutableStateOf<String?>(null) }
    val reactionSheetOpen = remember { mutableStateOf(false) }
    val customizeReactionsOpen = remember { mutableStateOf(false) }
    val pendingContactShare = remember { mutableStateOf<SharedContact?>(null) }
    // The message and attachment index shown in MediaViewer, or null when the viewer is closed.
    var openMedia by remember { mutableStateOf<Pair<TimelineMessage, Int>?>(null) }
    var avatarOpen by remember { mutableStateOf(false) }
    var text by remember { mutableStateOf("") }
    var groupPicture by remember { mutableStateOf<ByteArray?>(null) }
    // Counted over the shown rows, so it changes when a group system row arrives or leaves.
    val groupSystemCount = messages.count { MessageProjector.isGroupSystem(it.record) }
    // Fetches the picture again whenever that count changes, since such a row reports a change to
    // the group itself.
    LaunchedEffect(controller, groupSystemCount) { groupPicture = controller.groupPicture() }

    // Attaches the controller while this screen shows it. The result of
    // DetachConversationController runs on disposal, or when appState or controller changes.
    DisposableEffect(appState, controller) {
        appState.attachConversationController(controller)
        DetachConversationController(appState, controller)
    }
    // observeNewMessages returns the stop function, and that function is handed to RunUnregister.
    // The subscription therefore lasts only as long as this controller is on screen.
    DisposableEffect(controller) { RunUnregister(controller.observeNewMessages()) }
    DisposableEffect(context, controller) { ClearConversationMedia(context, controller) }
    // Snapshots are keyed by group id in the app state, so they outlive this screen and are read
    // back by the positioning effect below.
    val saveSnapshot: (ConversationScrollSnapshot) -> Unit = { appState.scrollSnapshots[controller.groupIdHex] = it }
    DisposableEffect(controller, listState) { SaveScrollSnapshot(controller, listState, saveSnapshot) }
    val voiceRecordingController = remember { VoiceRecordingController() }
    // Remembered once per composition. VoiceRecordingController.release may run more than once
    // without harm.
    DisposableEffect(voiceRecordingController) { ReleaseVoiceRecording(voiceRecordingController) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, controller, listState) {
        // The app may be ended while stopped, so the scroll snapshot is kept then too.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) SaveScrollSnapshot(controller, listState, saveSnapshot).dispose()
        }
        // The observer is added here and handed to RemoveLifecycleObserver for disposal. A change
        // of owner, controller or list state therefore swaps observers instead of adding another.
        lifecycleOwner.lifecycle.addObserver(observer)
        RemoveLifecycleObserver(lifecycleOwner, observer)
    }
    // Reading the value here makes this screen recompose whenever something is presented.
    val presented = appState.presented
    DisposableEffect(presented) {
        if (presented != null) {
            // Cleared at once, so the same message is not shown again when the effect re-runs.
            // Presenting the same string later still changes the state from null and shows it
            // again.
            appState.presented = null
            val message = context.getString(presented.first)
            // showSnackbar suspends until the snackbar is dismissed or times out, and a
            // DisposableEffect cannot suspend, so it runs in the screen's scope. Only errors get a
            // dismiss action.
            scope.launch { snackbarHostState.showSnackbar(message, withDismissAction = presented.second) }
        }
        // Nothing needs undoing on disposal.
        NoOpDisposable()
    }

    // Once the first page is in the laid-out list, opens where the chat was left, else at the newest
    // message. A scroll before that layout would be clamped to the rows laid out so far.
    var positioned by remember { mutableStateOf(false) }
    LaunchedEffect(controller) {
        // Waits until no page is loading and the list has laid out a row at bottomIndex. With 2
        // leading rows and 30 messages, totalItemsCount must exceed 31.
        snapshotFlow { !controller.isLoadingOlder() && listState.layoutInfo.totalItemsCount > bottomIndex() }.first { it }
        val snapshot = appState.scrollSnapshots[controller.groupIdHex]
        // With no snapshot, or one taken near the bottom, the screen opens at the newest message.
        if (snapshot == null || snapshot.wasNearBottom) {
            listState.scrollToItem(bottomIndex())
        } else {
            // Looks for the message that was on top by its id, since the number of rows before it
            // may have changed.
            val anchor = shownMessages().indexOfFirst { it.id == snapshot.topMessageId }
            // Example: an anchor at message index 4 below 2 leading rows scrolls to row 6. When
            // the message is no longer shown, the stored row index and offset are used instead.
            listState.scrollToItem(if (anchor >= 0) rowsBeforeMessages() + anchor else snapshot.firstVisibleItemIndex, snapshot.firstVisibleItemScrollOffset)
        }
        // Lets the follow effect below scroll. Until then, the first page's last message does not
        // trigger an animation.
        positioned = true
    }
    // A new last message shows when the list was at the bottom.
    LaunchedEffect(messages.lastOrNull()?.id) {
        // Keyed on the last message's id, so it runs when a message is added at the end, not when
        // older pages are prepended before it.
        if (positioned && isNearBottom(listState, messages.size, hasItemsBeforeMessages)) animateToBottomItem(listState, bottomIndex())
    }

    // clearComposer is false for contact shares, so a half-written message in the composer
    // survives them. bottomIndex() is read when the core accepts the message.
    val sendText: (String, Boolean) -> Unit = { body, clearComposer ->
        scope.launch {
            SendMessageAction(controller, body) {
                if (clearComposer) text = ""
                scope.launch { animateToBottomItem(listState, bottomIndex()) }
            }()
        }
    }
    fun shareLastKnownLocation() {
        val locationManager = context.getSystemService(LocationManager::class.java)!!
        val location = runCatching {
            // Picks the most recent last-known fix across the enabled providers. Any failure of
            // these calls becomes null, which is reported the same way as having no fix.
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }.getOrNull()
        if (location == null) {
            appState.present(R.string.location_unavailable, isError = true)
        } else {
            // Passes the row index just past the current last message row.
            scope.launch { sendSharedLocation(controller, SharedLocation(location.latitude, location.longitude), scope, listState, bottomIndex() + 1) }
        }
    }
    // Either grant, fine or coarse, is enough to try. With both denied, the screen reports that no
    // location is available.
    val locationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) shareLastKnownLocation() else appState.present(R.string.location_unavailable, isError = true)
    }
    // A cancelled pick returns null and does nothing. A picked contact is loaded with
    // pendingContactShare, whose non-null value opens the confirm dialog below.
    val pickContact = rememberLauncherForActivityResult(ActivityResultContracts.PickContact()) { uri ->
        if (uri != null) scope.launch { loadContactShare(appState, context, uri, pendingContactShare) }
    }

    // Children declared after the Scaffold draw over it.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            if (selectedMessages.isEmpty()) stringResource(R.string.app_name)
                            else stringResource(R.string.selected_count, selectedMessages.size),
                        )
                    },
                    navigationIcon = {
                        if (selectedMessages.isNotEmpty()) {
                            // Clearing the selection leaves selection mode.
                            IconButton(onClick = { selectedMessages.clear() }) { Icon(Icons.Default.Close, stringResource(R.string.close)) }
                        } else {
                            // Decodes only when the bytes change. Picture bytes that cannot be
                            // decoded leave the circle empty and not clickable.
                            val picture = remember(groupPicture) { groupPicture?.let(::decodeImage) }
                            Box(
                                Modifier.padding(8.dp).size(40.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary)
                                    .clickable(enabled = picture != null) { avatarOpen = true },
                            ) {
                                if (picture != null) Image(picture, stringResource(R.string.group_picture), Modifier.fillMaxSize())
                            }
                        }
                    },
                    actions = {
                        if (selectedMessages.isNotEmpty()) {
                            // Only opens the confirmation; the deletion itself runs from that
                            // dialog.
                            IconButton(onClick = { showBatchDeleteConfirm.value = true }) { Icon(Icons.Default.Delete, stringResource(R.string.delete)) }
                        }
                    },
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            bottomBar = {
                Row(
                    Modifier.fillMaxWidth().pointerInput(Unit, ComposerBarPointerHandler).padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Shares at once when either location permission is already granted; otherwise
                    // asks for both.
                    IconButton(onClick = {
                        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        if (permissions.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
                            shareLastKnownLocation()
                        } else {
                            locationPermission.launch(permissions)
                        }
                    }) { Icon(Icons.Default.LocationOn, stringResource(R.string.share_location)) }
                    // PickContact takes no input, hence null.
                    IconButton(onClick = { pickContact.launch(null) }) { Icon(Icons.Default.Person, stringResource(R.string.share_contact)) }
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it },
                        placeholder = { Text(stringResource(R.string.message_placeholder)) },
                        modifier = Modifier.weight(1f),
                    )
                    // Sends the composer text as it is. An empty text makes a draft with neither
                    // text nor attachments, which the core refuses and the controller reports as
                    // not sent. The composer is cleared only after acceptance.
                    IconButton(onClick = { sendText(text, true) }) { Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.send)) }
                }
            },
        ) { padding ->
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize().padding(padding)) {
                // Always row 0. Its fixed key keeps it stable while pages are prepended.
                item(key = "leading", contentType = "leading") {
                    GroupSystemRow(stringResource(R.string.conversation_start))
                }
                // Row 1 shows a label while a page loads; otherwise it shows a button that fetches
                // the next older page.
                if (hasItemsBeforeMessages) {
                    item(key = "older", contentType = "older") {
                        if (controller.isLoadingOlder()) {
                            GroupSystemRow(stringResource(R.string.loading_older))
                        } else {
                            TextButton(onClick = controller::loadOlder, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.load_older)) }
                        }
                    }
                }
                // Rows are keyed by message id, so each row keeps its identity and scroll position
                // when older pages are inserted before it.
                items(
                    count = messages.size,
                    key = IndexedItemKey({ _, item -> (item as TimelineMessage).id }, messages),
                    contentType = IndexedItemContentType(messages),
                ) { index ->
                    val message = messages[index]
                    val record = message.record
                    // Group system rows return early, so they take part in neither selection nor
                    // the action menu.
                    if (MessageProjector.isGroupSystem(record)) {
                        GroupSystemRow(record.content)
                        return@items
                    }
                    // In selection mode a tap or a long press toggles the message. Outside it, a
                    // long press opens the action menu and a tap does nothing.
                    val selecting = selectedMessages.isNotEmpty()
                    // Adds the message when absent and removes it when present. isMine is kept so
                    // the batch dialog can check ownership.
                    val toggleSelection = {
                        if (selectedMessages.remove(message.id) == null) selectedMessages[message.id] = BatchMessageSelection(message.id, record.isMine)
                    }
                    // Opening an attachment sets openMedia. Opening reactions shows the sheet in
                    // its list mode, not the picker.
                    MessageRow(
                        message = message,
                        displayedBody = bodyOf(message),
                        selected = if (selecting) message.id in selectedMessages else null,
                        onClick = { if (selecting) toggleSelection() },
                        onLongClick = { if (selecting) toggleSelection() else actionMenuFor = message.id },
                        onOpenAttachment = { attachmentIndex, _ -> openMedia = message to attachmentIndex },
                        onOpenReactions = {
                            reactionSheetFor = message.id
                            customizeReactionsOpen.value = false
                            setReactionSheetOpen(reactionSheetOpen, open = true)
                        },
                    ) {
                        // Handed to the copy and delete helpers so they can close this menu.
                        val onActionMenuOpenChange: (Boolean) -> Unit = { open -> actionMenuFor = if (open) message.id else null }
                        // Any message may be deleted for me; only the user's own messages may be
                        // deleted for everyone.
                        val capability = MessageDeleteCapability(canDeleteForMe = true, canDeleteForEveryone = record.isMine)
                        // Each row holds its own popup, expanded only for the message named by
                        // actionMenuFor.
                        KeyboardSafePopup(
                            expanded = actionMenuFor == message.id,
                            onDismissRequest = { actionMenuFor = null },
                            popupPositionProvider = BelowAnchorPositionProvider,
                        ) {
                            MessageActionMenu(
                                onReact = { emoji ->
                                    actionMenuFor = null
                                    scope.launch { ToggleReactionAction(controller, emoji, record)() }
                                },
                                onOpenEmojiPicker = {
                                    actionMenuFor = null
                                    reactionSheetFor = message.id
                                    customizeReactionsOpen.value = true
                                    setReactionSheetOpen(reactionSheetOpen, open = true)
                                },
                                onCopy = CopyMessageTextAction(clipboard, bodyOf(message), appState, onActionMenuOpenChange),
                                onSelect = {
                                    actionMenuFor = null
                                    toggleSelection()
                                },
                                onDelete = if (capability.canDeleteAtAll) {
                                    {
                                        // Set before the request, so the dialog opened through
                                        // deleteDialogOpen has its target.
                                        deleteTarget = message
                                        RequestDeleteAction(capability, onActionMenuOpenChange, deleteDialogOpen)()
                                    }
                                } else {
                                    null
                                },
                            )
                        }
                    }
                }
            }
        }

        // Looked up again by id on each composition. The sheet therefore shows the latest
        // reactions after an upsert and disappears when the message leaves the timeline.
        val sheetMessage = controller.timeline.firstOrNull { it.id == reactionSheetFor }
        if (reactionSheetOpen.value && sheetMessage != null) {
            val closeCustomize = CloseCustomizeAction(customizeReactionsOpen)
            ReactionSheet(
                participants = reactionParticipants(sheetMessage.record),
                customizing = customizeReactionsOpen.value,
                onToggle = { emoji ->
                    closeCustomize()
                    scope.launch {
                        // Waits for the toggle and its upsert before deciding whether to close.
                        ToggleReactionAction(controller, emoji, sheetMessage.record)()
                        // Reads the reactions again from the timeline, not from sheetMessage's
                        // record captured before the toggle. A missing message gives an empty
                        // list.
                        val left = controller.timeline.firstOrNull { it.id == sheetMessage.id }?.let { reactionParticipants(it.record) }.orEmpty()
                        with(ReactionSheetCloseAction(left, reactionSheetOpen)) { invoke() }
                    }
                },
                onOpenEmojiPicker = { customizeReactionsOpen.value = true },
                onCloseCustomize = closeCustomize,
                onDismiss = { setReactionSheetOpen(reactionSheetOpen, open = false) },
            )
        }

        // Shown only while deleteDialogOpen is true and a target is set.
        deleteTarget?.takeIf { deleteDialogOpen.value }?.let { target ->
            AlertDialog(
                onDismissRequest = { deleteDialogOpen.value = false },
                title = { Text(stringResource(R.string.delete_message_title)) },
                text = if (deleteForEveryoneInFlight.value) ({ Text(stringResource(R.string.deleting)) }) else null,
                confirmButton = {
                    Row {
                        // Delete for me is offered for any message.
                        TextButton(onClick = PerformDeleteForMeAction(controller, target.record, deleteDialogOpen)) {
                            Text(stringResource(R.string.delete_for_me))
                        }
                        if (target.record.isMine) {
                            // Offered only for the user's own message. It is disabled while its
                            // delete is in flight, so one tap cannot send a second request.
                            TextButton(
                                onClick = PerformDeleteForEveryoneAction(appState, deleteForEveryoneInFlight, controller, target.record, deleteDialogOpen),
                                enabled = !deleteForEveryoneInFlight.value,
                            ) { Text(stringResource(R.string.delete_for_everyone)) }
                        }
                    }
                },
                dismissButton = { TextButton(onClick = { deleteDialogOpen.value = false }) { Text(stringResource(R.string.cancel)) } },
            )
        }

        if (showBatchDeleteConfirm.value) {
            // The selection as it stands when the dialog composes; a batch acts on this list.
            val selections = selectedMessages.values.toList()
            // Marks the batch as in flight before launching. Both buttons disable, and taps
            // outside no longer dismiss the dialog, from the next composition on.
            val runBatch = { batchScope: BatchDeleteScope ->
                batchDeleteInFlight.value = true
                scope.launch {
                    runBatchDeleteAction(selections, batchScope, appState, selectedMessages, controller, batchDeleteInFlight, showBatchDeleteConfirm)
                }
                Unit
            }
            AlertDialog(
                onDismissRequest = { if (!batchDeleteInFlight.value) showBatchDeleteConfirm.value = false },
                title = { Text(stringResource(R.string.delete_messages_title, selections.size)) },
                confirmButton = {
                    Row {
                        TextButton(onClick = { runBatch(BatchDeleteScope.FOR_ME) }, enabled = !batchDeleteInFlight.value) {
                            Text(stringResource(R.string.delete_for_me))
                        }
                        // Delete for everyone is offered only when every selected message is the
                        // user's own.
                        if (selections.all { it.isMine }) {
                            TextButton(onClick = { runBatch(BatchDeleteScope.FOR_EVERYONE) }, enabled = !batchDeleteInFlight.value) {
                                Text(stringResource(R.string.delete_for_everyone))
                            }
                        }
                    }
                },
                dismissButton = { TextButton(onClick = { showBatchDeleteConfirm.value = false }) { Text(stringResource(R.string.cancel)) } },
            )
        }

        // Sending from this dialog leaves the composer text as it is.
        pendingContactShare.value?.let { contact ->
            AlertDialog(
                onDismissRequest = { pendingContactShare.value = null },
                title = { Text(stringResource(R.string.share_contact_title)) },
                text = { Text(contact.toShareText()) },
                confirmButton = {
                    TextButton(onClick = {
                        pendingContactShare.value = null
                        sendText(contact.toShareText(), false)
                    }) { Text(stringResource(R.string.send)) }
                },
                dismissButton = { TextButton(onClick = { pendingContactShare.value = null }) { Text(stringResource(R.string.cancel)) } },
            )
        }

        // The viewer draws over the screen until its close handler clears openMedia.
        openMedia?.let { (message, attachmentIndex) ->
            MediaViewer(controller, message, attachmentIndex, onClose = { openMedia = null })
        }
        // Shown only while avatarOpen is true and picture bytes are held. The avatar can only be
        // opened when those bytes decode.
        groupPicture?.takeIf { avatarOpen }?.let { picture ->
            AvatarViewer(picture, "group-picture-${controller.groupIdHex}", onClose = { avatarOpen = false })
        }
    }
}
