/*
 * Keeps a button enabled only while the watched text contains non-whitespace characters.
 */
package com.syteza.filemanager.latest

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import kotlin.jvm.internal.Ref

class ButtonTextWatcher(private val button: Ref.ObjectRef<Button?>) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // 不需要实现
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 不需要实现
    }

    override fun afterTextChanged(s: Editable?) {
        // The button is read through a reference that may still be null, in which case nothing
        // happens.
        button.element?.isEnabled = !s.isNullOrBlank()
    }
}
