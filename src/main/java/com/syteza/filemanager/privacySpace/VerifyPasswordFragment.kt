/*
 * Verifies the user by typed password or by a weak-class biometric prompt, then continues
 * according to the navigation argument type. The enter button is enabled only for text matching
 * passwordRegex, and a click sends the text to the activity-scoped view model, whose verifyResult
 * either completes verification or shows an error. Prompts open on each emission of the view
 * model's show flow or of PasswordStateCollector. Both paths end in onVerifyComplete, which
 * navigates onward or finishes the activity with RESULT_OK.
 */
package com.syteza.filemanager.privacySpace

import kotlinx.coroutines.flow.FlowCollector
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syteza.filemanager.privacySpace.viewModel.VerifyPasswordViewModel
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.observeKeyboardVisibility
import com.syteza.filemanager.utils.showKeyboardWithDelay
import kotlinx.coroutines.launch

/**
 * Every emission calls the fragment's showBiometricPrompt, whether the password check passed or
 * failed.
 */
class PasswordStateCollector(
    private val fragment: VerifyPasswordFragment
) : FlowCollector<Boolean> {

    /**
     * Needs the fragment attached, because showBiometricPrompt calls requireContext and getString.
     */
    override suspend fun emit(value: Boolean) {
        onPasswordChecked(value)
    }

    // The emitted value is ignored; every emission triggers the request.
    suspend fun onPasswordChecked(value: Boolean) {
        fragment.showBiometricPrompt()
    }
}

class VerifyPasswordFragment : Fragment() {

    /**
     * Accepts six or more characters, each drawn from this character class; shorter input such as
     * "abc12" leaves the enter button disabled.
     */
    private val passwordRegex = Regex("^[a-zA-Z0-9!@#$%^&*()-_+=]{6,}$")
    private val args by navArgs<VerifyPasswordFragmentArgs>()
    /**
     * Scoped to the hosting activity, so other fragments of that activity share the same instance.
     */
    private val viewModel: VerifyPasswordViewModel by activityViewModels()

    private lateinit var forgetTextView: TextView
    private lateinit var tipTextView: TextView
    private lateinit var errorTextView: TextView
    private lateinit var passwordView: PasswordView
    private lateinit var enterTextView: TextView

    /**
     * ENTER continues into the privacy space or biometric setup; CLOSE_BACKUP and JUST_VERIFY both
     * finish the activity with RESULT_OK, and CLOSE_BACKUP also swaps the tip and button text.
     */
    enum class Type {
        ENTER, CLOSE_BACKUP, JUST_VERIFY
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_verify_password, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(view: View) {
        passwordView = view.findViewById(R.id.editView)
        errorTextView = view.findViewById(R.id.errorTextView)
        forgetTextView = view.findViewById(R.id.forgetPasswordTextView)
        enterTextView = view.findViewById(R.id.nextTextView)
        tipTextView = view.findViewById(R.id.tipTextView)
        requireActivity().title = getString(R.string.privacy_space_create)
        if (args.type == Type.CLOSE_BACKUP) {
            tipTextView.text = getString(R.string.password_change_tip)
            enterTextView.text = getString(R.string.next)
        }
        setupPasswordWatcher()
        setupKeyboardAdjust()
    }

    override fun onResume() {
        super.onResume()
        // With usable biometrics the view model decides what follows; otherwise the keyboard opens
        // on the password field after 500 ms.
        if (canUseBiometric()) {
            viewModel.forceCheckBiometric()
        } else {
            passwordView.editText.showKeyboardWithDelay(500L)
        }
    }

    private fun observeVerifyResult() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.verifyResult.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                // A successful false result only hides the error; a failure shows the exception's
                // message, and a null message leaves the text empty.
                if (result.getOrNull() == true) {
                    onVerifyComplete()
                } else {
                    errorTextView.visibility = View.GONE
                }
            } else {
                errorTextView.visibility = View.VISIBLE
                errorTextView.text = result.exceptionOrNull()?.message
            }
        }
    }

    private fun observeShowBiometric() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarted on return,
            // so prompts open only while the screen is visible.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.show.collect {
                    showBiometricPrompt()
                }
            }
        }
    }

    private fun observeResetPasswordSuccess() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Clearing the field also fires the text watcher, which disables the enter button
            // because empty text fails the regex.
            viewModel.resetSuccess.collect { passwordView.editText.text = null }
        }
    }

    private fun setupEnterClick() {
        enterTextView.setOnClickListener {
            val password = passwordView.editText.text.toString()
            viewModel.onEnterClicked(password)
        }
    }

    private fun onVerifyComplete() {
        when (args.type) {
            Type.ENTER -> {
                // Users whose biometric choice is not yet stored and whose device supports
                // biometrics are first offered to turn them on.
                if (!PrivacySpaceAccessHelper.hasBiometricAccessSetting() && canUseBiometric()) {
                    findNavController().navigate(VerifyPasswordFragmentDirections.actionVerifyPasswordFragmentToTurnOnBiometricsFragment())
                } else {
                    findNavController().navigate(R.id.action_verifyPasswordFragment_to_privacySpaceFragment)
                }
            }

            Type.CLOSE_BACKUP -> {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }

            Type.JUST_VERIFY -> {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        }
    }

    private fun setupForgetClick() {
        forgetTextView.setOnClickListener {
            onForgetClicked(it)
        }
    }

    private fun onForgetClicked(view: View) {
        findNavController().navigate(R.id.action_verifyPasswordFragment_to_forgetPasswordVerificationCodeFragment)
    }

    private fun setupKeyboardAdjust() {
        // Tablets keep the default margin and register no keyboard listener.
        if (DeviceDisplayUtils.isPadDevice(requireContext())) {
            return
        }
        // The callbacks are registered on the activity, so the isAdded checks stop requireContext
        // from throwing once the fragment is detached.
        requireActivity().observeKeyboardVisibility(false, onShow = { height ->
            if (!isAdded) return@observeKeyboardVisibility
            (enterTextView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                // For a keyboard 800 px tall the button sits 800 px plus 24 dp, in pixels, above
                // the bottom; on hide it returns to 24 dp.
                it.bottomMargin = height + DataFormatUtils.dpToPx(requireContext(), 24F)
                enterTextView.layoutParams = it
            }
        }, onHide = {
            if (!isAdded) return@observeKeyboardVisibility
            (enterTextView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.bottomMargin = DataFormatUtils.dpToPx(requireContext(), 24F)
                enterTextView.layoutParams = it
            }
        })
    }

    private fun setupPasswordWatcher() {
        passwordView.editText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes the string "null", four characters, which never meets
                // the six-character minimum.
                enterTextView.isEnabled = s.toString().matches(passwordRegex)
            }
        })
    }

    private fun canUseBiometric(): Boolean {
        val biometricManager = BiometricManager.from(requireContext())
        // Only BIOMETRIC_SUCCESS counts; states such as no enrolled biometric or no hardware
        // return false.
        return biometricManager.canAuthenticate(
            BIOMETRIC_WEAK
        ) == BiometricManager.BIOMETRIC_SUCCESS
    }

    fun showBiometricPrompt() {
        // Each call builds a new prompt bound to this fragment, with callbacks delivered on the
        // main thread.
        BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(requireContext()),
            object : BiometricPrompt.AuthenticationCallback() {

                // Errors and failed attempts run only the default behaviour, leaving the user on
                // the password screen.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    onVerifyComplete()
                }
            }).apply {
            // The builder requires negative button text here because device credentials are not
            // among the allowed authenticators.
            authenticate(
                BiometricPrompt.PromptInfo.Builder().setTitle(getString(R.string.password_fingerprint))
                    .setSubtitle("")
                    .setNegativeButtonText(getString(R.string.cancel))
                    .setAllowedAuthenticators(
                        BIOMETRIC_WEAK
                    ).build()
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has bound the views; viewLifecycleOwner, which the observers
        // below need, is available from here.
        setupKeyboardAdjust()
        setupPasswordWatcher()
        setupEnterClick()
        observeVerifyResult()
        setupForgetClick()
        observeShowBiometric()
        observeResetPasswordSuccess()
    }

    companion object
}
