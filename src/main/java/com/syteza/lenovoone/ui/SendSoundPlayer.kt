/*
 * Builds a single-stream media SoundPool, loads the raw send sound into it, and plays the sound
 * once as soon as loading finishes. releaseSoundPool needs loadSound to have run first, because
 * the pool field is lateinit.
 */
package com.syteza.lenovoone.ui

import android.app.Application
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import com.syteza.lenovoone.ui.R

class SendSoundPlayer(
    private val mApplication: Application
) {

    private lateinit var mSoundPool: SoundPool

    fun releaseSoundPool() {
        mSoundPool.release()
    }

    fun loadSound() {
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .build()

        mSoundPool = SoundPool.Builder()
            .setAudioAttributes(audioAttributes)
            .setMaxStreams(1)
            .build()

        mSoundPool.setOnLoadCompleteListener (LoadCompleteListener)
        // Loading is asynchronous, so playback happens later in LoadCompleteListener, not here.
        mSoundPool.load(mApplication, R.raw.send, 1)
    }

    companion object {

        private object LoadCompleteListener : SoundPool.OnLoadCompleteListener {

            override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
                // A SoundPool status of 0 means success.
                if (status == 0) {
                    Log.i("LenovoOneUI", "load success")
                    // Both channels play at full volume, with priority 0, no loop and normal
                    // speed.
                    soundPool?.play(sampleId, 1f, 1f, 0, 0, 1f)
                } else {
                    Log.i("LenovoOneUI", "load failed")
                }
            }
        }
    }
}
