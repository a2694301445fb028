/*
 * Turns primary plus secondary text into linked text with a trailing arrow icon. setClickableText
 * shows the plain text and waits for the first layout. The listener then hard-wraps the text to
 * the view's inner width. When showPrimaryLink is set, it adds a span from the end of the primary
 * text that calls onStart. It makes the final character an icon that calls onComplete. Span
 * offsets from the unwrapped text are mapped through formattedOffset to skip inserted breaks.
 */
package com.syteza.filemanager.utils

import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.ContextCompat

object TextClickSpanUtil {

    // 根据可用宽度插入换行符
    private fun insertLineBreaks(
        originalText: String,
        paint: Paint,
        maxLineWidth: Float,
    ): SpannableString {
        // Greedy wrap by measured width. With maxLineWidth 100 and characters 30 wide, three fit
        // (90); the fourth gives 120, so a newline goes before it and the line restarts at 30. A
        // total exactly equal to the limit also breaks. A space is appended so the icon gets a
        // character of its own.
        Log.d("TextClickSpanUtil", "insertLineBreaks: $originalText $maxLineWidth")
        val newText = StringBuilder()
        var lineWidth = 0f

        originalText.toCharArray().forEach { char ->
            val charWidth = paint.measureText(char.toString())
            // The character that overflows starts the next line.
            if (lineWidth + charWidth < maxLineWidth) {
                newText.append(char)
                // The width keeps its fractional part so the running total matches the drawn line.
                lineWidth += charWidth
            } else {
                newText.append('\n').append(char)
                lineWidth = charWidth
                Log.d("TextClickSpanUtil", "insertLineBreaks: break")
            }
        }
        return SpannableString(newText.toString() + " ")
    }

    // 将原始文本中的偏移映射到插入换行符后的文本
    private fun formattedOffset(original: String, formatted: CharSequence, offset: Int): Int {
        // Walks the wrapped text, counting only characters that came from the original; a newline
        // counts as inserted unless the original has one there. Example: original abcdef, wrapped
        // abc, newline, def, offset 4 returns 5, the index of e in both.
        var consumed = 0
        var index = 0
        while (index < formatted.length && consumed < offset) {
            if (formatted[index] != '\n' || original[consumed] == '\n') consumed++
            index++
        }
        return index
    }

    fun setClickableText(
        textView: TextView,
        primaryText: String,
        secondaryText: String,
        arrowIconResId: Int,
        showPrimaryLink: Boolean,
        clickSpanInterface: TaskCallback,
    ) {
        // This trailing space ends up just before the icon and inside the primary link span.
        val fullText = "$primaryText$secondaryText "
        textView.text = fullText
        textView.viewTreeObserver.addOnGlobalLayoutListener(
            ClickableTextLayoutListener(
                textView, showPrimaryLink, primaryText, arrowIconResId,
                clickSpanInterface
            )
        )
    }

    // 嵌套类处理布局监听
    class ClickableTextLayoutListener(
        private val textView: TextView,
        private val showPrimaryLink: Boolean,
        private val primaryText: String,
        private val arrowIconResId: Int,
        private val clickSpanInterface: TaskCallback,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed first so it runs once; otherwise the text set at the end would be wrapped
            // again on the next layout pass, adding more breaks and spaces.
            textView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            val availableWidth = textView.width
            val paint = textView.paint
            val textContent = textView.text.toString()
            // Padding is subtracted so wrapping uses the width the text can actually draw in.
            val textWidth = textView.width - textView.paddingLeft - textView.paddingRight
            val formattedText = insertLineBreaks(textContent, paint, textWidth.toFloat())

            if (showPrimaryLink) {
                val primaryTextSpan =
                    PrimaryLinkSpan(clickSpanInterface)
                // The primary link runs from the end of primaryText up to the trailing space.
                // The offset is mapped past newlines added earlier in the text.
                formattedText.setSpan(
                    primaryTextSpan,
                    formattedOffset(textContent, formattedText, primaryText.length),
                    formattedText.length - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // If the drawable cannot be loaded, the last character stays a plain space, still
            // clickable through the span below.
            val arrowIcon = ContextCompat.getDrawable(textView.context, arrowIconResId)
            if (arrowIcon != null) {
                arrowIcon.setBounds(
                    0,
                    3,
                    arrowIcon.intrinsicWidth,
                    arrowIcon.intrinsicHeight
                )
                val iconSpan = ImageSpan(arrowIcon, ImageSpan.ALIGN_CENTER)
                formattedText.setSpan(
                    iconSpan,
                    formattedText.length - 1,
                    formattedText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Shares the icon's one-character range, so tapping the arrow calls onComplete.
            val secondaryIconSpan =
                SecondaryLinkSpan(clickSpanInterface)
            formattedText.setSpan(
                secondaryIconSpan,
                formattedText.length - 1,
                formattedText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            textView.text = formattedText
            // ClickableSpan only receives taps when LinkMovementMethod is set; the transparent
            // highlight hides the tint on tap.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.highlightColor = Color.TRANSPARENT
        }

        class PrimaryLinkSpan(private val callback: TaskCallback) : ClickableSpan() {
            override fun onClick(widget: View) {
                callback.onStart()
            }

            /**
             * Keeps the parent's styling except that the underline is dropped and a fixed colour
             * replaces the link colour.
             */
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#596DFF")
            }
        }

        class SecondaryLinkSpan(private val callback: TaskCallback) : ClickableSpan() {
            override fun onClick(widget: View) {
                callback.onComplete()
            }

            /**
             * The parent applies the link colour and underline; only the underline is turned off.
             */
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
    }
}
