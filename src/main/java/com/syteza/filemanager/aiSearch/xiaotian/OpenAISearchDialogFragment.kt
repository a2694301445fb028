/*
 * Shows a consent dialog that cannot be cancelled. Its text contains a tappable privacy-policy
 * link, and its two buttons forward to callbacks supplied by the host. onCreateView inflates the
 * layout, and initViews then sizes the content panel, builds the link through setupHyperlinks and
 * wires the buttons. onStart sets the background dim. The host should call setCloseListener and
 * setConfirmListener before the user taps: a tap with no listener set does nothing, and neither
 * button dismisses the dialog on its own.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syteza.filemanager.AboutActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils

class OpenAISearchDialogFragment : DialogFragment() {

    private lateinit var contentView: View
    private lateinit var closeButton: Button
    private lateinit var confirmButton: Button
    private var closeListener: (() -> Unit)? = null
    private var confirmListener: (() -> Unit)? = null

    /**
     * 设置隐私政策跳转
     */
    private fun setupHyperlinks(textView: TextView) {
        val privacyPolicy = resources.getString(R.string.agreement_private_rule)

        // The policy title is passed as a format argument, so it appears inside the description
        // text; the span below depends on finding that same text again.
        val dialogContent = resources.getString(R.string.search_ai_auth_des, privacyPolicy)

        val spannableString = SpannableString(dialogContent)

        // The span starts where the inserted policy text is found in the formatted string and runs
        // for its length; no span is set if the policy text does not appear.
        val startIndex1 = dialogContent.indexOf(privacyPolicy) ;
        val endIndex1 = startIndex1 + privacyPolicy.length
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens AboutActivity with the local asset page under the "url" extra;
                // requireActivity throws if the fragment is no longer attached when tapped.
                val intent = Intent(requireActivity(), AboutActivity::class.java)
                intent.putExtra("url", "file:///android_asset/lefile-android-privacy.html")
                startActivity(intent)


            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                // With the underline removed and the normal text colour applied, the link looks
                // like the surrounding text.
                ds.color = resources.getColor(androidx.appcompat.R.color.primary_text_default_material_light, null)
            }
        }
        if (startIndex1 >= 0) {
            spannableString.setSpan(clickableSpan1, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        textView.text = spannableString
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick, so
        // the link would not respond.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initViews(view: View, container: ViewGroup?) {
        contentView = view.findViewById(R.id.contentView)
        val isTablet = DeviceDisplayUtils.isPadDevice(context)
        if (isTablet) {
            // 平板：固定宽度为500dp
            contentView.layoutParams.width = DataFormatUtils.dpToPx(requireContext(), 500f)
        } else {
            // 手机：设置最大宽度330dp，确保左右各有15dp的margin
            val basePadding = DataFormatUtils.dpToPx(requireContext(), 15f) // 左右各15dp margin
            val maxContentWidth = DataFormatUtils.dpToPx(requireContext(), 330f) // 内容区域最大宽度330dp
            // Uses the container's current width when one is given, otherwise the screen width,
            // both in pixels.
            val screenWidth = if (container != null) container.width else DeviceDisplayUtils.getScreenWidth(requireContext())
            val minRequiredWidth = maxContentWidth + basePadding * 2

            // Example at density 2: basePadding is 30px, maxContentWidth is 660px and
            // minRequiredWidth is 720px. A 1080px width gives 660px, while a 700px width gives 700
            // − 60 = 640px.
            val finalWidth = if (screenWidth > minRequiredWidth) {
                // 屏幕宽度足够，使用330dp宽度
                maxContentWidth
            } else {
                // 屏幕宽度不够，内容区域占满可用空间
                screenWidth - basePadding * 2
            }

            // Changes the inflated view's existing layout params in place rather than assigning
            // new ones.
            contentView.layoutParams.width = finalWidth
        }

        // 设置隐私政策超链接
        val privacyTextView = view.findViewById<TextView>(R.id.privacyTextView)
        setupHyperlinks(privacyTextView)



        closeButton = view.findViewById(R.id.closeButton)
        confirmButton = view.findViewById(R.id.confirmButton)
        // The listener is read at tap time, so setting it after the dialog is shown still works.
        closeButton.setOnClickListener{
            closeListener?.let {
                it()
            }
        }
        confirmButton.setOnClickListener{
            confirmListener?.let {
                it()
            }
        }
    }

    fun setCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    fun setConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_openai_search, container)
        initViews(view, container)
        
        // 设置dialog样式
        dialog?.window?.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog, null))
        // Together with setCancelable(false), taps outside the dialog and the back key do nothing,
        // so the dialog can only end through what the callbacks do.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // 设置dialog背景的变暗程度
        dialog?.window?.setDimAmount(0.6f)
    }
}
