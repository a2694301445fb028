/*
 * A password field built from an EditText and a show/hide CheckBox inflated into this
 * ConstraintLayout. When constructed with attributes, it reads the hint, colours, text size,
 * toggle visibility and maximum length from the PasswordView styleable. The checkbox switches
 * between hidden and visible password input. A trailing delete icon appears only while the field
 * has focus and holds text, and a touch released over that icon clears the text. setError swaps
 * the underline background, and setFocusChangeListener adds an outside listener that is called
 * before the icon is updated.
 */
package com.syteza.filemanager.privacySpace

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils

@SuppressLint("ClickableViewAccessibility")
class PasswordView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var editText: EditText
    private lateinit var showHideCheckBox: CheckBox
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    private var focusChangeListener: OnFocusChangeListener? = null
    private var showToggle: Boolean = true
    private var hasError: Boolean = false

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.custom_password_edittext, this, true)

        initViews(view, attrs)
    }

    private fun initViews(view: View, attrs: AttributeSet?) {
        editText = view.findViewById(R.id.editText)
        showHideCheckBox = view.findViewById(R.id.hideShowCheckBox)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.PasswordView)
            // Indices are positions in R.styleable.PasswordView. Each getter falls back to the
            // given default when that attribute is absent.
            val hintText: String? = typedArray.getString(0)
            val textColor: Int = typedArray.getColor(
                3,
                resources.getColor(R.color.dark_font_color_primary, null)
            )
            val hintColor: Int = typedArray.getColor(
                4,
                resources.getColor(R.color.dark_hint_font_color_primary, null)
            )
            val textSize: Float = typedArray.getDimension(
                5,
                resources.getDimension(R.dimen.pwd_dialog_text_size)
            )
            val showToggle: Boolean = typedArray.getBoolean(1, true)
            // A maximum length of 0 means no attribute was given, and no length filter is
            // installed.
            val maxLength: Int = typedArray.getInteger(2, 0)

            typedArray.recycle()

            this.showToggle = showToggle

            editText.hint = hintText
            editText.setTextColor(textColor)
            editText.setHintTextColor(hintColor)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            // With the toggle off, the field becomes plain text with the checkbox hidden, and the
            // padding becomes 12dp on both sides.
            if (!showToggle) {
                editText.inputType = InputType.TYPE_CLASS_TEXT
                showHideCheckBox.visibility = GONE

                val padding: Int = DataFormatUtils.dpToPx(context, 12f)
                editText.setPadding(padding, 0, padding, 0)
            }

            if (maxLength != 0) {
                editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }
        }

        showHideCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean -> updateInputType(buttonView, isChecked) }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?, i: Int, i1: Int, i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?, i: Int, i1: Int, i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // The same rule as in onFocusChanged: show the delete icon only with non-empty
                // text and focus.
                if (editText.text.isNullOrEmpty() || !editText.hasFocus()) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_input_delete, 0
                    )
                }
            }
        })
        editText.setOnFocusChangeListener(OnFocusChangeListener { v: View?, hasFocus: Boolean -> onFocusChanged(v, hasFocus) })
        editText.setOnTouchListener(OnTouchListener { v: View?, event: MotionEvent -> onTouchClear(v, event) })
    }

    private fun updateInputType(button: CompoundButton, isChecked: Boolean) {
        editText.inputType = if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Puts the cursor back after the last character once the input type has changed.
        editText.setSelection(editText.text.length)
    }

    private fun onFocusChanged(
        view: View?, hasFocus: Boolean
    ) {
        // The outside listener runs first, before this view updates the delete icon.
        if (focusChangeListener != null) {
            focusChangeListener!!.onFocusChange(view, hasFocus)
        }
        if (editText.text.isNullOrEmpty() || !hasFocus) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_input_delete, 0)
        }
    }

    private fun onTouchClear(view: View?, event: MotionEvent): Boolean {
        // Index 2 is the right-hand drawable, which is null whenever the delete icon is hidden.
        // Returning false leaves the touch to the EditText's normal handling.
        if (editText.compoundDrawables[2] == null) return false

        // a tap released on the trailing drawable clears the input
        if (event.action == MotionEvent.ACTION_UP) {
            // The hit test compares the touch's rawX with the field's right edge minus the icon's
            // width.
            if (event.rawX >= editText.right - editText.compoundDrawables[2].bounds.width()) {
                editText.setText(null)
                return true
            }
        }

        return false
    }

    fun setError(error: Boolean) {
        hasError = error

        // Only the background changes here. hasError is stored, but nothing shown reads it.
        editText.background = if (error) {
            ResourcesCompat.getDrawable(resources, R.drawable.bg_input_underline_error, null)
        } else {
            ResourcesCompat.getDrawable(resources, R.drawable.bg_input_underline, null)
        }
    }

    fun setFocusChangeListener(
        listener: OnFocusChangeListener
    ) {
        focusChangeListener = listener
    }
}
