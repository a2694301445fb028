package com.syteza.filemanager

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks the user to turn on the AI search. The open button hands on to the action callback, which
 * goes on with the authorization; when the search is already on (HAS_OPEN_AI_SEARCH) the dialog
 * only says so.
 */
class SearchAiOpenDialogFragment : DialogFragment() {

    private var actionCallback: ActionCallback? = null

    fun setActionCallback(callback: ActionCallback?) {
        actionCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alreadyOpen = arguments?.getBoolean(KEY_HAS_OPEN, false) ?: false
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.global_search_ai_dialog_title)
        if (alreadyOpen) {
            builder.setMessage(R.string.ai_opened)
                .setPositiveButton(android.R.string.ok, null)
        } else {
            builder.setMessage(getString(R.string.search_ai_auth_des, getString(R.string.agreement_private_rule)))
                .setPositiveButton(android.R.string.ok) { _, _ -> actionCallback?.execute() }
                .setNegativeButton(android.R.string.cancel, null)
        }
        return builder.create()
    }

    companion object {
        private const val KEY_HAS_OPEN = "HAS_OPEN_AI_SEARCH"

        @JvmStatic
        fun newInstance(args: Bundle?): SearchAiOpenDialogFragment {
            val fragment = SearchAiOpenDialogFragment()
            fragment.arguments = args ?: Bundle()
            return fragment
        }
    }
}
