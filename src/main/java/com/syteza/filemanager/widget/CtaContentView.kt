/*
 * A consent-text panel that inflates one of three layouts chosen by an integer type. For the two
 * agreement layouts it turns the privacy and user-agreement phrases inside the text into tappable
 * links. The type comes from the cta_type attribute (default 1) via the two-argument constructor,
 * or from the type constructor or setType; a type of 0 inflates nothing. For types 1 and 2,
 * setLinkClick builds the sentence from a format string, finds each phrase in it and attaches a
 * span that opens its page. Type 3 inflates a statement layout with no link handling.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syteza.filemanager.AboutActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.AppLogger

class CtaContentView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * A value of 0 means no layout; inflateLayout returns early until a non-zero type is set.
     */
    private var type =0
    private var linkTextView : TextView? = null;

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        if (attrs != null) {
            readAttributes(context,attrs)
        }
        inflateLayout(context)
    }

    /**
     * Delegating with null attributes makes the first inflateLayout call see type 0 and return, so
     * the layout is inflated once, by the call below, with the given type.
     */
    constructor(context: Context, type : Int) : this(context, null) {
         this .type = type
         inflateLayout(context)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtaContentView)
        type = typedArray.getInteger(R.styleable.CtaContentView_cta_type, 1)
        typedArray.recycle()
    }

    private fun inflateLayout(context: Context) {
        if (type == 0)
            return
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
            val inflater = it as LayoutInflater
            when (type) {
                1 -> {
                    inflater.inflate(R.layout.layout_lefile_cta_view, this, true )
                    linkTextView = findViewById(R.id.cta_text_view)
                    setLinkClick(type)
                }
                2 -> {
                    inflater.inflate(R.layout.layout_lefile_cta_permission_view, this, true )
                    linkTextView = this.findViewById(R.id.cta_text_view)
                    setLinkClick(type)
                }
                3 -> {
                    inflater.inflate(R.layout.layout_zui_setting_statement, this, true )
                }
            }
        }
    }

    private fun setLinkClick(type : Int) {
        val privacy = resources.getString(R.string.agreement_private_rule)
        val user = resources.getString(R.string.agreement_user_rule)
        var content = ""
        // setLinkClick is called only with type 1 or 2, so the else branch serves type 2; both
        // format strings take the privacy phrase first and the user phrase second.
        if (type == 1) {
            content = resources.getString(R.string.zui_cta_dialog_info, privacy, user)
        } else {
            content = resources.getString(R.string.user_agreement_content, privacy, user)
        }
        val styledText = SpannableString(content)
        // The formatted content must contain each phrase verbatim, since the span bounds come from
        // indexOf; for a phrase found at index 10 with length 6, the span covers 10 to 16.
        var startIndex = content.indexOf(privacy)
        val privacySpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.lefile_link_color)
            }
            // Opens the in-app AboutActivity and passes a bundled asset page under the "url"
            // extra.
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, AboutActivity::class.java).apply {
                    this.putExtra("url", "file:///android_asset/lefile-android-privacy.html")
                })
                AppLogger.debug("BaseActivity", "privacySpan")
            }
        }
        styledText.setSpan(privacySpan, startIndex, startIndex + privacy.length , SPAN_EXCLUSIVE_EXCLUSIVE)
        startIndex = content.indexOf(user)
        val userSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.lefile_link_color)
            }
            override fun onClick(widget: View) {
                // Hands the agreement page to whichever activity handles ACTION_VIEW for a web
                // address.
                context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                    this.data = Uri.parse("https://docs.example/app/user-agreement.html")
                })
            }
        }
        styledText.setSpan(userSpan, startIndex, startIndex + user.length , SPAN_EXCLUSIVE_EXCLUSIVE)
        linkTextView?.setText(styledText)
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        linkTextView?.setMovementMethod(LinkMovementMethod.getInstance());
    }

    fun setType(type: Int) {
        this.type = type
        inflateLayout(context)
    }

    fun getType() : Int {
        return type
    }

}
