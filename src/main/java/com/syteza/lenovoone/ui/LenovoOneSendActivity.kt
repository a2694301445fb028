/*
 * Shows the sending screen by binding the view model's name, description and progress to views.
 * Progress drives the MotionLayout. When progress reaches exactly 1.0 the activity returns
 * RESULT_OK and finishes.
 */
package com.syteza.lenovoone.ui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import com.syteza.lenovoone.ui.R
import com.syteza.lenovoone.ui.functional.observe
import app.share.ShareIntents

class LenovoOneSendActivity : AppCompatActivity() {

    /**
     * The factory lambda runs only when no view model exists yet, so the animation and sound start
     * once per screen, not per configuration change.
     */
    private val viewModel: LenovoOneSendViewModel by viewModels() {
        LenovoOneSendViewModelFactory(
            ShareIntents.fromIntent(intent),
            resources,
            SendSoundPlayer(application),
            SendAnimator()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.lenovo_one_sned_activity)

        // Reading the lazy property here creates the view model before any observer is attached.
        val viewModel = viewModel
        observe(viewModel.pcName) {
            val pcNameTxt = findViewById<TextView>(R.id.pcNameTxt)
            pcNameTxt.text = it
        }

        observe(viewModel.description) {
            val tView = findViewById<TextView>(R.id.descriptionTxt)
            tView.text = it
        }

        observe(viewModel.progress) {
            val motionLayout = findViewById<MotionLayout>(R.id.motionLayout)
            motionLayout.progress = it
            // The animator's final update reports a fraction of exactly 1, which ends the screen.
            if (it == 1.0f) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
