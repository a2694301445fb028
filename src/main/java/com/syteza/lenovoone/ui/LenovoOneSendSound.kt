/*
 * Plays the send sound once. Each play call builds a new single-stream SoundPool, loads the raw
 * resource asynchronously and starts it from the load-complete callback. clear releases the pool
 * and must come after a play.
 */
package com.syteza.lenovoone.ui

import android.app.Application
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log

class LenovoOneSendSound(private val mApplication: Application) {

    private lateinit var mSoundPool: SoundPool

    companion object {
        private const val TAG = "LenovoOneUI"
    }

    fun play() {
        val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        mSoundPool = SoundPool.Builder()
            .setAudioAttributes(audioAttributes)
            .setMaxStreams(1)
            .build()
        // Play the sample as soon as it has finished loading
        mSoundPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
            if (status == 0) {
                Log.i(TAG, "load success")
                // Plays at full left and right volume, priority 0, with no loop and at normal
                // rate.
                soundPool.play(sampleId, 1f, 1f, 0, 0, 1f)
            } else {
                Log.i(TAG, "load failed")
            }
        }
        // Loads with priority 1; playback waits for the listener above.
        mSoundPool.load(mApplication, R.raw.send, 1)
    }

    fun clear() {
        mSoundPool.release()
    }

}
