/*
 * Shows a screen that offers to turn on biometric unlock for the privacy space, where the
 * navigation argument's enter type picks the title, the subtitle and where the user goes next. The
 * confirm button opens a BiometricPrompt, and a successful match stores the flag as enabled,
 * navigates and tracks a "T" result. The skip button tracks "F", stores the flag as disabled and
 * navigates the same way. Back presses are swallowed, so only these two buttons leave the screen.
 */
package com.syteza.filemanager.privacySpace

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.Tracker
import java.util.concurrent.Executor

class TurnOnBiometricsFragment : Fragment() {
    /**
     * The arguments are read lazily on first use, which is first in initViews from onCreateView,
     * once the fragment's arguments are attached.
     */
    private val navArgsLazy by navArgs<TurnOnBiometricsFragmentArgs>()

    private lateinit var confirmTextView: TextView
    private lateinit var notSetTextView: TextView

    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    companion object {}

    /**
     * Each value picks a branch in navigateByEnterType, and
     * ENTER_PRIVACY_SPACE_WITH_OUT_DEAL_BIOMETRIC also changes the title and subtitle in
     * initViews.
     */
    enum class EnterType { SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE, SET_PASSWORD_FOR_MIGRATION_FILE, RESET_PASSWORD, ENTER_PRIVACY_SPACE_WITH_OUT_DEAL_BIOMETRIC }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_turn_on_biometrics, container, false)
        // The click listeners set up here use biometricPrompt, which is only built in
        // onViewCreated, but that runs before any click can arrive.
        initViews(root)
        return root
    }

    override fun onResume() {
        super.onResume()
        // 埋点：页面展示
        trackPageShown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The main executor runs the auth callbacks on the UI thread, which the navigation and
        // Activity calls in them need.
        executor = ContextCompat.getMainExecutor(requireContext())
        biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
            // Errors such as cancel or the negative button leave the user on this screen to retry
            // or skip, with no flag change.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
            }
            // A non-matching attempt keeps the prompt open, so nothing is stored here.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
            }
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // The flag is stored before navigating, so the next screen already sees biometrics
                // as enabled.
                PrivacySpaceAccessHelper.setBiometricAccessEnabled(true)
                navigateByEnterType()
                trackResult(true)
            }
        })

        // A negative button text is required when device credentials are not allowed, and
        // BIOMETRIC_WEAK also accepts class 2 biometrics.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.use_biometrics))
            .setSubtitle("")
            .setNegativeButtonText(getString(R.string.cancel))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            .build()

        // The empty callback consumes back presses while this fragment is started and is removed
        // with its lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // consume
        }
    }

    // ---------------- Private helpers ----------------
    private fun getNavArgs(): TurnOnBiometricsFragmentArgs = navArgsLazy

    private fun getEnterType(): EnterType {
        val args = getNavArgs()
        return args.enterType
    }

    private fun navigateByEnterType() {
        when (getEnterType()) {
            EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE -> {
                // The inclusive pop removes the password setup screen and everything above it, so
                // Back from the privacy space won't return to setup.
                findNavController().popBackStack(R.id.setPasswordFragment, true)
                findNavController().navigate(R.id.privacySpaceFragment)
            }
            EnterType.SET_PASSWORD_FOR_MIGRATION_FILE -> {
                // The migration case returns RESULT_OK to the Activity's caller instead of
                // navigating inside the graph.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            EnterType.RESET_PASSWORD -> {
                // A non-inclusive pop returns to the verify password screen and keeps it.
                findNavController().popBackStack(R.id.verifyPasswordFragment, false)
            }
            EnterType.ENTER_PRIVACY_SPACE_WITH_OUT_DEAL_BIOMETRIC -> {
                // The verify screen is removed before opening the privacy space, so it isn't left
                // behind it.
                findNavController().popBackStack(R.id.verifyPasswordFragment, true)
                findNavController().navigate(R.id.privacySpaceFragment)
            }
        }
    }

    private fun initViews(root: View) {
        val enterType = getEnterType()
        if (enterType == EnterType.ENTER_PRIVACY_SPACE_WITH_OUT_DEAL_BIOMETRIC) {
            requireActivity().setTitle(getString(R.string.home_page_privacy_space))
        } else {
            requireActivity().setTitle(getString(R.string.add_biometrics))
        }

        val tvSubTitle = root.findViewById<TextView>(R.id.tv_sub_title)
        confirmTextView = root.findViewById<TextView>(R.id.confirmTextView)
        notSetTextView = root.findViewById<TextView>(R.id.notSetTextView)
        val ivIcon = root.findViewById<ImageView>(R.id.ivIcon)

        if (enterType == EnterType.ENTER_PRIVACY_SPACE_WITH_OUT_DEAL_BIOMETRIC) {
            tvSubTitle.setText(getString(R.string.sub_title_enable_biometric_enter_privacy_space))
        }

        Glide.with(requireContext())
            .load(ContextCompat.getDrawable(requireContext(), R.drawable.turn_on_biometric_icon))
            .into(ivIcon)

        val isPad = DeviceDisplayUtils.isPadDevice(requireContext())
        // Only phones in landscape get the smaller 45dp top margin on the icon, and tablets keep
        // the layout's margin.
        if (!isPad && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (ivIcon.layoutParams as? ConstraintLayout.LayoutParams)?.run {
                topMargin = DataFormatUtils.dpToPx(requireContext(), 45f)
                // The params are assigned back so the view requests a new layout with the changed
                // margin.
                ivIcon.layoutParams = this
            }
        }

        confirmTextView.setOnClickListener {
            startAuthentication()
        }

        notSetTextView.setOnClickListener {
            // 跳过生物识别设置
            skipBiometricSetup()
        }
    }

    // ---------------- Biometrics logic ----------------
    private fun skipBiometricSetup() {
        // 将生物识别开关关闭
        trackResult(false)
        // Skipping stores the flag as disabled, which also turns it off if it was enabled before.
        PrivacySpaceAccessHelper.setBiometricAccessEnabled(false)
        navigateByEnterType()
    }

    private fun startAuthentication() {
        // 埋点：确认点击
        trackConfirmClick()
        // The result arrives later through the callback built in onViewCreated.
        biometricPrompt.authenticate(promptInfo)
    }

    // ---------------- Tracking ----------------
    private fun trackPageShown() {
        // It is called from onResume, so it also logs when the screen returns from the background.
        Tracker.trackMapEvent(
            "P",
            "Biometric_Recognition",
            hashMapOf()
        )
    }

    private fun trackConfirmClick() {
        Tracker.trackMapEvent(
            "C",
            "Biometric_Recognition",
            hashMapOf()
        )
    }

    private fun trackResult(success: Boolean) {
        // Success logs "T" and a skip logs "F", while errors and failed attempts log no result.
        val map = if (success) {
            hashMapOf("result" to "T")
        } else {
            hashMapOf("result" to "F")
        }
        Tracker.trackMapEvent(
            "R",
            "Biometric_Recognition",
            map
        )
    }
}
