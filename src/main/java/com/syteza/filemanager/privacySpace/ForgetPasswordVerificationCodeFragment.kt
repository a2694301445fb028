/*
 * Runs the screen where the user asks for a password-reset code, types it in and submits it.
 * onCreateView inflates the layout and fills the lateinit view fields, and onViewCreated then
 * wires every listener and observer, so views must be bound before any of that wiring runs.
 * Tapping "get code" asks the view model to send a code, and the countdown LiveData keeps that
 * button disabled while it shows the seconds left. Tapping "next" submits the typed code; the
 * check result shows or hides an error line. When the verify flow emits true, the collector
 * navigates to the set-password screen in reset mode.
 */
package com.syteza.filemanager.privacySpace

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.syteza.filemanager.R
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.privacySpace.viewModel.SetPasswordViewModel
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.observeKeyboardVisibility
import com.syteza.filemanager.utils.DataFormatUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ForgetPasswordVerificationCodeFragment : Fragment() {

    /**
     * ---------------- 界面上的UI组件 ----------------
     */
    private lateinit var tipTextView: TextView
    private lateinit var editView: PasswordView
    private lateinit var getCodeTextView: TextView
    private lateinit var nextTextView: TextView
    private lateinit var errorTextView: TextView
    /**
     * ---------------- 界面上的UI组件 ----------------
     */

    private val viewModel: SetPasswordViewModel by viewModel { parametersOf(true) }

    /**
     * 合法的密码正则(最小值为6)
     */
    private val passwordRegex = Regex("[\\w\\d~!@#\$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?]{6,}")

    private fun addObserverForCheckCode() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and is cancelled on STOP, so
            // navigation cannot fire while the screen is in the background; it restarts on each
            // return to STARTED.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getVerifyResultFlow()
                    .collect(NavigateOnResetCollector(this@ForgetPasswordVerificationCodeFragment))
            }
        }
    }

    private fun observeErrorMessage() {
        viewModel.getCheckCodeResult().observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                errorTextView.isVisible = false
            } else {
                errorTextView.isVisible = true
                // A failed check shows the exception's message; if that message is null, the error
                // line is still shown but left empty.
                val error = it.exceptionOrNull()
                errorTextView.text = error?.message
            }
        }
    }

    private fun observeGetCodeState() {
        viewModel.getCountdownSeconds().observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                // A success result carries the seconds left, with null treated as 0. For example,
                // 30 fills the "get code after" text with "30" and disables the button, while a
                // failure restores the plain label and re-enables it.
                val secondsLeft = it.getOrNull() ?: 0
                getCodeTextView.text = getString(R.string.PrivateSpaceSetPasswordVerifyCodeGetCodeAfterSecond, secondsLeft.toString())
                getCodeTextView.isEnabled = false
            } else {
                getCodeTextView.text = getString(R.string.PrivateSpaceSetPasswordVerifyCodeGetCode)
                getCodeTextView.isEnabled = true
            }
        }
    }

    private fun observeTipVisibility() {
        viewModel.getCodeVerifiable().observe(viewLifecycleOwner) { sendable ->
            if (sendable) {
                // The tip text is only set when a code can be sent; otherwise the tip is just
                // hidden and its old text is kept.
                val contact = DeviceInfoUtils.maskAccount(LsfWrapper.getCachedUsername())
                if (DeviceDisplayUtils.isPadDevice(requireContext())) {
                    tipTextView.text = getString(R.string.PrivateSpaceSetPasswordVerifyCodeTipPad, contact)
                } else {
                    tipTextView.text = getString(R.string.PrivateSpaceSetPasswordVerifyCodeTipPhone, contact)
                }
            }
            tipTextView.isVisible = sendable
        }

    }

    private fun bindNextClick() {
        nextTextView.apply {
            setOnClickListener {
                val input = editView.editText.text.toString()
                viewModel.checkResetPasswordCode(input)
            }
        }
    }

    private fun bindGetCodeClick() {
        getCodeTextView.apply {
            this.setOnClickListener {
                viewModel.sendResetPasswordCode()
            }
        }
    }

    /**
     * 监听键盘高度, 使next按钮随着键盘高度弹出、收起而上下移动
     */
    private fun adjustNextButtonForKeyboard() {
        // Pads keep the next button where it is, so no keyboard listener is registered there.
        if (DeviceDisplayUtils.isPadDevice(requireContext())) return
        requireActivity().observeKeyboardVisibility(false,
            {
                // The callback can arrive after the fragment is detached, and requireContext would
                // then throw, so it returns early.
                if (!isAdded) {
                    return@observeKeyboardVisibility
                }
                val layoutParams = nextTextView.layoutParams as? ConstraintLayout.LayoutParams
                    ?: return@observeKeyboardVisibility
                // The bottom margin is the keyboard height plus 24dp. For example, an 800 px
                // keyboard with 24dp = 72 px gives an 872 px margin.
                layoutParams.bottomMargin = it + DataFormatUtils.dpToPx(requireContext(), 24f)
                nextTextView.layoutParams = layoutParams
            }, {
            if (!isAdded) {
                return@observeKeyboardVisibility
            }
            val layoutParams = nextTextView.layoutParams as? ConstraintLayout.LayoutParams
                ?: return@observeKeyboardVisibility
            // When the keyboard hides, the margin falls back to the plain 24dp.
            layoutParams.bottomMargin = DataFormatUtils.dpToPx(requireContext(), 24f)
            nextTextView.layoutParams = layoutParams
        })
    }

    private fun addEditTextWatcher() {
        editView.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
                // 不做任何修改
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //不做任何修改
            }

            override fun afterTextChanged(s: Editable?) {
                //是否可以“下一步”的检查:只输入6个及以上的字母、数字或符号
                val text = s.toString()
                // matches needs the whole text to fit the pattern, so at least six characters from
                // the allowed set are required. "abc12" leaves next disabled, "abc123" enables it,
                // and a single space anywhere disables it.
                nextTextView.isEnabled = passwordRegex.matches(text)
            }
        })
    }

    private fun bindViews(view: View) {
        // The activity title is changed here and is not restored by this fragment.
        requireActivity().setTitle(getString(R.string.PrivateSpaceSetPasswordVerifyCodeTitle))
        tipTextView = view.findViewById<TextView>(R.id.tipTextView)
        editView = view.findViewById<PasswordView>(R.id.editView)
        getCodeTextView = view.findViewById<TextView>(R.id.getCodeTextView)
        nextTextView = view.findViewById<TextView>(R.id.nextTextView)
        errorTextView = view.findViewById<TextView>(R.id.errorTextView)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_forget_password_verification_code, container, false)
        // Binding here fills the lateinit fields before onViewCreated, whose listeners and
        // observers all read them.
        bindViews(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each of these calls registers against viewLifecycleOwner or the bound views, so they
        // must run after the view exists.
        addEditTextWatcher()
        adjustNextButtonForKeyboard()
        bindGetCodeClick()
        observeTipVisibility()
        observeErrorMessage()
        observeGetCodeState()
        bindNextClick()
        addObserverForCheckCode()
    }

    /**
     * Holds the fragment so that a true emission can reach its NavController.
     */
    private class NavigateOnResetCollector(private val fragment: ForgetPasswordVerificationCodeFragment) :
        FlowCollector<Boolean> {
        private fun navigateToSetPassword(canSetPassword: Boolean) {
            // A false emission leaves the user on this screen.
            if (!canSetPassword) {
                return
            }
            // Opens the set-password screen with the RESET_PASSWORD entry type.
            val action = ForgetPasswordVerificationCodeFragmentDirections.actionToSetPasswordFragment(
                SetPasswordFragment.EnterType.RESET_PASSWORD
            )
            fragment.findNavController().navigate(action)
        }

        override suspend fun emit(value: Boolean) {
            navigateToSetPassword(value)
        }
    }
}
