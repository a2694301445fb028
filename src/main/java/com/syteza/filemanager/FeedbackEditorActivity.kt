/*
 * Collects feedback text for a record, lets the user attach up to three files, and submits both
 * through FeedbackViewModel. Each text change updates a character counter and enables or disables
 * the submit button. The selected attachments live in the shared
 * FeedbackUtil.feedbackSelectedFileList, which AttachEntry displays again on every resume. Without
 * attachments, submit calls appendFeedback directly; with attachments it calls upload, and the
 * attach-paths LiveData then triggers onUploaded, which calls appendFeedback with the returned
 * keys. The append result reaches onSubmit, which dismisses the loading dialog, reports the
 * outcome and finishes on success.
 */
package com.syteza.filemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lenovo.aifileservice.R
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.LoadingDialogFragmentV2
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.fileCategory.other.FeedbackViewModel
import com.syteza.filemanager.latest.util.AttachEntry
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.FeedbackUtil
import com.syteza.filemanager.utils.KeyboardListenerHelper
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.resetLiveData
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackEditorActivity : BaseActivity() {

  private var editText: EditText? = null
  private var addButton: View? = null
  private var counterText: TextView? = null
  private var submitButton: Button? = null
  private lateinit var attachEntry: AttachEntry
  private var viewModel: FeedbackViewModel? = null
  /**
   * Read from the "recordId" extra in onCreate and passed to every appendFeedback call; values of
   * zero or less close the screen.
   */
  private var recordId: Long = 0
  /**
   * Created only on pad devices and released in onDestroy.
   */
  private var softKeyBoardHelper: KeyboardListenerHelper? = null


  private fun initViews() {
    editText = findViewById(R.id.feedback_editor_content_edittext)
    attachEntry = findViewById(R.id.attach_layout)
    addButton = findViewById(R.id.feedback_attach_selected_add)
    counterText = findViewById(R.id.window_feedback_content_editor_counter)
    // The counter starts at zero; later updates pass the current text length to the same format
    // string.
    counterText?.text = getString(R.string.permission_window_feedback_content_counter, 0)
    submitButton = findViewById(R.id.feedback_submit)
    editText!!.setHint(resources.getString(R.string.permission_window_feedback_editor_content_hint))
    editText?.addTextChangedListener(
      object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
          val counterStringSrc =
            getString(R.string.permission_window_feedback_content_counter, s.length)
          // At exactly 500 characters, the first three characters of the counter are tinted with
          // prompt_font_color; any other length shows the plain string.
          if (s.length == 500) {
            val counterSpannableString = SpannableString(counterStringSrc)
            counterSpannableString.setSpan(
                ForegroundColorSpan(getColor(R.color.prompt_font_color)), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            getCounterText()?.text = counterSpannableString
          } else {
            getCounterText()?.text = counterStringSrc
          }

          getSubmitButton()!!.apply {
            // Whitespace-only text such as "   " trims to empty and keeps submit disabled.
            isEnabled = !s.toString().trim().isEmpty()
          }
        }
      }
    )
    addButton!!.setOnClickListener { openAttachPicker(it) }
    submitButton!!.setOnClickListener { submitFeedback(it) }
    // The listener receives the attachment count and hides the add button at three or more.
    attachEntry.setDataChangeListener {
      updateAddVisibility(it)
    }

    if (DeviceInfoUtils.isPadByResource(this)) {
      softKeyBoardHelper = KeyboardListenerHelper(this)
      softKeyBoardHelper!!.setOnSoftKeyBoardChangeListener (object : KeyboardListenerHelper.OnSoftKeyBoardChangeListener{
        override fun keyBoardShow(keyboardHeight: Int) {
          //do nothing
        }

        // On pads, when the keyboard hides, empty text is set to "" again; otherwise the same text
        // is set again and the cursor is placed at its end.
        override fun keyBoardHide(keyboardHeight: Int) {
          val showHintBool = editText?.text?.isEmpty() ?: false
          if (showHintBool){
            editText?.setText("")
          } else {
            editText?.let {
              val editContent = it.text ?: return@let
              editText?.setText(editContent)
              editText?.setSelection(editContent.length)
            }
          }
        }})
    }
  }

  private fun openAttachPicker(it: View) {
    NSimpleActivity.startAttachPicker(this)
  }

  private fun submitFeedback(it: View) {
    val textViewContentStr = editText?.text.toString().trim()
    // This repeats the trimmed-empty check, because submitFeedback runs even if the button state
    // is stale.
    if ("" == textViewContentStr) {
      ToastUtils.showToast(this, R.string.permission_window_feedback_content_null_detail)
      return
    }
    val networkEnv: Int = currentNetworkEnv()
    // A value of -1 from currentNetworkEnv means no network, so nothing is sent.
    if (networkEnv == -1) { //无网络不允许操作
      ToastUtils.showToast(this, R.string.permission_network_unavailable_tip)
      return
    }

    //提交反馈，埋点上报
    TrackEvents.reportEvent("", "", "", "", "", "", "Feedback")
    // The loading dialog cannot be cancelled and stays up until onSubmit calls dismissDialog.
    showDialog(LoadingDialogFragmentV2(), TipDialogHost.Builder().setCancelable(false).build())

    // With no attachments, feedback is appended now with null keys; otherwise upload runs first
    // and onUploaded completes the submission.
    if (FeedbackUtil.feedbackSelectedFileList.size <= 0){
      viewModel?.appendFeedback(recordId, textViewContentStr, null,true)
    } else {
      viewModel?.upload(FeedbackUtil.feedbackSelectedFileList)
    }

  }

  fun getCounterText(): TextView? {
    return counterText
  }

  fun getSubmitButton(): Button? {
    return submitButton
  }

  private fun updateAddVisibility(count:Int) {
    // For example, a count of 2 keeps the add button visible and a count of 3 removes it.
    if (count<3){
      addButton?.visibility = View.VISIBLE
    } else {
      addButton?.visibility = View.GONE
    }
  }

  private fun onSubmit(result: FeedbackUtil.Result) {
    AppLogger.debug("PermissionActivity", "submit result:$result")
    dismissDialog()
    //上传反馈结果，埋点上报
    if (result.resultCode == 1){
      ToastUtils.showToastMessage(this, resources.getString(R.string.permission_window_feedback_send_success))
      FeedbackUtil.clearFeedbackSelect()
      TrackEvents.reportResultEvent("", "", "", "", "", "", "", "T","Feedback_Result")
      finish()
    } else {
      ToastUtils.showToastMessage(this, resources.getString(R.string.permission_window_feedback_send_failed) + ":" + result.resultMsg)
      TrackEvents.reportResultEvent("", "", "", "", "", "", result.resultMsg, "F", "Feedback_Result")
    }

    //点完成按钮结果返回，销毁LiveData缓存，复用弹窗
    viewModel?.getAppendResult()?.resetLiveData(this)
    // Observing again right after the reset keeps onSubmit wired to this LiveData for a retried
    // submission.
    viewModel?.getAppendResult()?.observe(this) { it?.let(this::onSubmit) }
  }

  override fun finish() {
    super.finish()
    // The exit animation plays with no enter animation for the screen shown next.
    overridePendingTransition(0, R.anim.permission_show_bottom_out)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.filemanager_layout_feedback_content_editor)
    // The window is a full-width bottom sheet.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    getWindow().setGravity(Gravity.BOTTOM)

    // A missing extra or a null intent yields 0, which fails the check below.
    recordId = intent?.getLongExtra("recordId", 0) ?: 0
    if (recordId <= 0){
      ToastUtils.showToastMessage(this, getString(R.string.permission_toast_illegal_state_hint))
      AppLogger.error("PermissionActivity", "need pass recordId!!!")
      finish()
    }

    initViews()

    // Both LiveData sources use the activity as lifecycle owner; null values are ignored and null
    // entries are dropped from the attach-path list.
    viewModel = getViewModel(FeedbackViewModel::class, null, null).apply {

      this.getAppendResult().observe(this@FeedbackEditorActivity) { it?.let(this@FeedbackEditorActivity::onSubmit) }
      this.getAttachPaths().observe(this@FeedbackEditorActivity) { it?.let { ids -> this@FeedbackEditorActivity.onUploaded(ids.filterNotNull()) } }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    softKeyBoardHelper?.destroy()
  }

  override fun onResume() {
    super.onResume()
    // The picker may have changed the shared selection, so the add button and AttachEntry are
    // refreshed from it each time the screen returns.
    val count = FeedbackUtil.feedbackSelectedFileList.size
    if (count >= 3) {
      addButton?.visibility = View.GONE
    } else {
      addButton?.visibility = View.VISIBLE
    }
    attachEntry.setData(FeedbackUtil.feedbackSelectedFileList)

    editText?.requestFocus()
  }

  /**
   * This follows the same reset-and-reobserve pattern as onSubmit; the text is read again here, so
   * edits made during the upload are included.
   */
  private fun onUploaded(keys: List<String>) {
    viewModel?.getAttachPaths()?.resetLiveData(this)
    viewModel?.getAttachPaths()?.observe(this) { it?.let { ids -> onUploaded(ids.filterNotNull()) } }
    val textViewContentStr = editText?.text.toString().trim()
    viewModel?.appendFeedback(recordId, textViewContentStr, keys,true)
  }


  companion object {

    fun start(context: Context, recordId: Long) {

      val intent = Intent(context, FeedbackEditorActivity::class.java)
      // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
      if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      intent.putExtra("recordId", recordId)
      context.startActivity(intent)
    }

  }
}
