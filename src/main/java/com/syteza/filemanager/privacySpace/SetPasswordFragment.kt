/*
 * Lets the user create or reset the privacy space password: two entry fields are checked against
 * each other and a format rule, then the accepted password goes to
 * SetPasswordViewModel.setPassword. The observer on the set result decides what happens next. On
 * success it opens the biometrics screen when the device can authenticate, and otherwise finishes
 * by enter type. On failure it shows an error. Mismatch and format errors live as two boolean
 * flags in SetPasswordViewModel, so they are set before showErrorMessage reads them and they
 * survive a rebuilt view. The navigation argument enterType chooses the title, the success
 * destination and the tracking type.
 */
package com.syteza.filemanager.privacySpace

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syteza.filemanager.R
import com.syteza.filemanager.privacySpace.viewModel.SetPasswordViewModel
import com.syteza.filemanager.privacySpace.viewModel.VerifyPasswordViewModel
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.observeKeyboardVisibility
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Listeners and the result observer are attached in onViewCreated, after bindViews has filled the
 * lateinit views in onCreateView, because viewLifecycleOwner exists only once the view is created.
 */
class SetPasswordFragment : Fragment() {

    companion object

    private lateinit var tipTextView: TextView
    private lateinit var passwordView: PasswordView
    private lateinit var confirmPasswordView: PasswordView
    private lateinit var  errorTextView: TextView
    private lateinit var confirmTextView: TextView

    private val setPasswordViewModel: SetPasswordViewModel by viewModel {
        parametersOf(
            false
        )
    }

    //采用 Activity 共用 instance 方式
    private val verifyPasswordViewModel: VerifyPasswordViewModel by activityViewModels()

    /**
     * Accepts six or more characters drawn only from letters, digits and the listed symbols:
     * "abc123" matches, "abc12" is too short, and "abc 123" fails on the space.
     */
    private val passwordRegex = """^[a-zA-Z0-9!@#$%^&*()\-_+=]{6,}$""".trimMargin().toRegex()


    /**
     * Each entry path has its own title, its own destination after success and its own
     * TurnOnBiometricsFragment entry type; the when blocks below cover all three with no else
     * branch.
     */
    enum class EnterType {
        SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE,
        SET_PASSWORD_FOR_CONFIRM,
        RESET_PASSWORD
    }

    private val args: SetPasswordFragmentArgs by navArgs()

    private val enterType: EnterType
        get() = args.enterType

    /**
     * The result is observed with viewLifecycleOwner, so a result that arrives while the view is
     * destroyed is delivered to the next view instead of touching released views.
     */
    private fun observeSetResult() {
        setPasswordViewModel.getSetPasswordResult().observe(viewLifecycleOwner) {
            if (it.isSuccess()) {
                // Navigation or finishing starts here, before the shared reset and the tracking
                // calls, but those calls still run in the same callback.
                checkBiometricSupport()
                if (enterType == EnterType.RESET_PASSWORD) {
                    // verifyPasswordViewModel is scoped to the activity, so this reset is seen by
                    // the verify screen that RESET_PASSWORD returns to.
                    verifyPasswordViewModel.reset()
                }
                if(enterType == EnterType.SET_PASSWORD_FOR_CONFIRM || enterType == EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE){
                    trackPrivacySpaceOpen()
                }
                trackPasswordResult(enterType)
            } else {
                errorTextView.visibility = View.VISIBLE
                errorTextView.text = getString(R.string.toast_privacy_space_set_password_failed)
            }
        }
    }

    private fun checkBiometricSupport() {
        val biometricManager = BiometricManager.from(requireContext())
        // Either strong or weak biometrics is enough to offer the biometrics screen; any other
        // status, such as no hardware or nothing enrolled, skips it and finishes directly.
        when (biometricManager.canAuthenticate(BIOMETRIC_STRONG or BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                navigateToTurnOnBiometrics()
            }

            else -> {
                finishWithSuccess()
            }
        }
    }

    /**
     * The mismatch check runs first and only when both fields are non-blank. For example, "abc123"
     * against "abc124" reports a mismatch. "abc" against "abc" passes that check and then fails
     * the format rule.
     */
    private fun validateInput(): Boolean {
        val password = passwordView.editText.text.toString()
        val confirm = confirmPasswordView.editText.text.toString()
        if (password.isNotBlank() && confirm.isNotBlank() && password != confirm) {
            // The flag set by setCodeSent marks a mismatch and the flag set by setVerified marks a
            // format error; showErrorMessage picks its text from these flags.
            setPasswordViewModel.setCodeSent(true)
            setPasswordViewModel.setVerified(false)
            showErrorMessage()
            return false
        }
        if (!password.matches(passwordRegex)) {
            // 密码格式错误
            setPasswordViewModel.setVerified(true)
            setPasswordViewModel.setCodeSent(false)
            showErrorMessage()
            return false
        }
        // Both flags are cleared here so that a later rotation does not restore an error that no
        // longer applies.
        errorTextView.visibility = View.GONE
        setPasswordViewModel.setVerified(false)
        setPasswordViewModel.setCodeSent(false)
        return true
    }

    private fun updateConfirmButtonState() {
        val password = passwordView.editText.text.toString()
        val confirm = confirmPasswordView.editText.text.toString()
        // The button is enabled when the password has non-whitespace text and the confirm field is
        // not empty; validation happens only on click.
        confirmTextView.isEnabled =
            password.isNotBlank() && confirm.isNotEmpty()
    }

    // 设置软键盘弹出时的布局适配
    private fun setupKeyboardAdjust() {
        // On tablets the button keeps its layout margin and no keyboard listener is registered.
        if (DeviceDisplayUtils.isPadDevice(requireContext())) return

        requireActivity().observeKeyboardVisibility(
            true,
            onShow = { keyboardHeight ->
                if (isAdded) {
                    val params = confirmTextView.layoutParams  as? ConstraintLayout.LayoutParams
                    if (params != null) {
                        // Keeps the button 24dp above the keyboard: with a 700px keyboard and 24dp
                        // at 3x density, the margin becomes 772px.
                        params.bottomMargin =
                            keyboardHeight + DataFormatUtils.dpToPx(requireContext(), 24f)
                        confirmTextView.layoutParams = params
                    }
                }
            },
            onHide = { keyboardHeight ->
                if (isAdded) {
                    val params = confirmTextView.layoutParams  as? ConstraintLayout.LayoutParams
                    if (params != null) {
                        // Restores the resting 24dp margin once the keyboard hides.
                        params.bottomMargin = DataFormatUtils.dpToPx(requireContext(), 24f)
                        confirmTextView.layoutParams = params
                    }
                }
            }
        )
    }

    private fun setupConfirmClick() {
        confirmTextView.setOnClickListener {
            if (!validateInput()) return@setOnClickListener
            // Reaches the view model only after validation; the outcome comes back through the
            // observer in observeSetResult.
            setPasswordViewModel.setPassword(passwordView.editText.text.toString())
        }
    }

    // 绑定输入框的文本变化监听
    private fun setupTextWatchers() {
        passwordView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateConfirmButtonState()
            }
        })
        confirmPasswordView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateConfirmButtonState()
            }
        })
    }

    private fun navigateToTurnOnBiometrics() {
        val action = when (enterType) {
            EnterType.SET_PASSWORD_FOR_CONFIRM -> {
                SetPasswordFragmentDirections.actionSetPasswordFragmentToTurnOnBiometricsFragment(
                    TurnOnBiometricsFragment.EnterType.SET_PASSWORD_FOR_MIGRATION_FILE
                )
            }

            EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE -> {
                SetPasswordFragmentDirections.actionSetPasswordFragmentToTurnOnBiometricsFragment(
                    TurnOnBiometricsFragment.EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE
                )
            }

            EnterType.RESET_PASSWORD -> {
                SetPasswordFragmentDirections.actionSetPasswordFragmentToTurnOnBiometricsFragment(
                    TurnOnBiometricsFragment.EnterType.RESET_PASSWORD
                )
            }
        }

        // Passes on which flow started, so the biometrics screen can choose its own destination
        // afterwards.
        findNavController().navigate(action)
    }

    private fun finishWithSuccess() {
        ToastUtils.showToastMessage(requireContext(), getString(R.string.toast_privacy_space_set_password_success))
        when (enterType) {
            EnterType.SET_PASSWORD_FOR_CONFIRM -> {
                // This flow runs in an activity started for a result, so the caller receives
                // RESULT_OK when it is closed.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }

            EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE -> {
                // This screen is popped before privacySpaceFragment is opened, so Back from the
                // privacy space does not come back to password entry.
                findNavController().popBackStack()
                findNavController().navigate(R.id.privacySpaceFragment)
            }

            EnterType.RESET_PASSWORD -> {
                // Pops everything above verifyPasswordFragment and keeps that screen itself, since
                // inclusive is false.
                findNavController().popBackStack(R.id.verifyPasswordFragment, false)
            }
        }
    }

    private fun bindViews(v: View, savedInstanceState: Bundle?) {
        tipTextView = v.findViewById(R.id.welcomeTipTextView)
        passwordView = v.findViewById(R.id.editView)
        confirmPasswordView = v.findViewById(R.id.confirmPasswordView)
        errorTextView = v.findViewById(R.id.errorTextView)
        confirmTextView = v.findViewById(R.id.confirmTextView)

        //处理屏幕旋转的场景
        if (savedInstanceState != null) {
            // The view models outlive the rotated view, so the saved flags rebuild the error text
            // that the new view would otherwise lose.
            if (setPasswordViewModel.isCodeSent() || setPasswordViewModel.isVerified()) {
                showErrorMessage()
            }
        }
        when (enterType) {
            EnterType.SET_PASSWORD_FOR_CONFIRM,
            EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE -> {
                // Both first-time flows share a title and keep the layout's default tip and button
                // text.
                requireActivity().title = getString(R.string.enter_verify_password_title)
            }

            EnterType.RESET_PASSWORD -> {
                requireActivity().title = getString(R.string.reset_password_title)
                tipTextView.text = getString(R.string.enter_new_password_tip)
                confirmTextView.text = getString(R.string.reset_password_confirm)
            }
        }
    }

    private fun showErrorMessage() {
        // The mismatch flag is checked first, so it wins if both flags are set; if neither is set,
        // the error view is left unchanged.
        when {
            setPasswordViewModel.isCodeSent() -> {
                errorTextView.visibility = View.VISIBLE
                errorTextView.text = getString(R.string.toast_password_inconsistently)
            }

            setPasswordViewModel.isVerified() -> {
                errorTextView.visibility = View.VISIBLE
                errorTextView.text =
                    getString(R.string.toast_privacy_space_password_format_mismatching)
            }
        }
    }

    private fun trackPrivacySpaceOpen(){
        Tracker.trackMapEvent("R", "Open_Privacy_Space", hashMapOf())
        Tracker.trackMapEvent("A", "Privacy_Space", hashMapOf("status" to "T"))
    }

    private fun trackPasswordPage(enterType: EnterType){
        // Any flow other than RESET_PASSWORD is reported as "first".
        Tracker.trackMapEvent("P","Privacy_Space_Password", hashMapOf("type" to if(enterType == EnterType.RESET_PASSWORD) "reset" else "first"))
    }

    private fun trackPasswordResult(enterType: EnterType){
        // Starts from the same type entry as the page event and adds the result entry to the map
        // before sending it.
        Tracker.trackMapEvent("R","Privacy_Space_Password", hashMapOf<String,String>("type" to if(enterType == EnterType.RESET_PASSWORD) "reset" else "first").let {
            it["result"] = "T"
            it
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.privacy_space_set_password_fragment, container, false)
        .also { v ->
            bindViews(v, savedInstanceState)
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen from the background records the page
        // again.
        trackPasswordPage(enterType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and the observer depend on the views bound in onCreateView, so they are set up
        // here and not earlier.
        setupKeyboardAdjust()
        setupTextWatchers()
        setupConfirmClick()
        observeSetResult()
    }
}
