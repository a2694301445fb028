package com.syteza.filemanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

/**
 * The phone editor of the share-link password (ShareFragment opens it with a shared-element
 * transition named "input"): edits the "Input" text and hands it back as the "Input" result,
 * on the keyboard's done action or on back.
 */
class ShareInputActivity : AppCompatActivity() {
    private var editText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = EditText(this).apply {
            ViewCompat.setTransitionName(this, "input")
            setSingleLine(true)
            imeOptions = EditorInfo.IME_ACTION_DONE
            setText(intent.getCharSequenceExtra("Input"))
            setSelection(text.length)
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishWithInput()
                    true
                } else {
                    false
                }
            }
        }
        editText = input
        val root = FrameLayout(this)
        root.addView(input, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        setContentView(root)
        input.requestFocus()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishWithInput()
    }

    private fun finishWithInput() {
        setResult(Activity.RESULT_OK, Intent().putExtra("Input", editText?.text?.toString() ?: ""))
        supportFinishAfterTransition()
    }
}
