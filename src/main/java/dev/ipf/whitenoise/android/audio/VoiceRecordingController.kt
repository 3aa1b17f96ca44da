package dev.ipf.whitenoise.android.audio

import android.media.MediaRecorder

/** Holds the recorder of a voice message while one is recorded. */
class VoiceRecordingController {
    private var recorder: MediaRecorder? = null

    /** Releases the recorder, if any; safe to call more than once. */
    fun release() {
        recorder?.release()
        recorder = null
    }
}
