/*
 * Builds a dialog from its fragment arguments and routes the button clicks by reflection to a host
 * object. configureDialog copies the title, message and three button labels from the arguments
 * into a DialogBuilderProxy. It wires every button to a companion handler, and each handler calls
 * dispatchDialogClick. That method walks the host's class hierarchy and invokes each matching
 * annotated method or field target, then dismisses the dialog when AutoDismiss is set. onStart
 * reads the same arguments again to set the window's gravity and its optional width and height.
 */
package com.syteza.filemanager.common

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.AppLogger
import app.dialog.DialogBuilderProxy

/**
 * Base dialog fragment that builds its dialog from the fragment arguments.
 *
 * Button clicks are dispatched by reflection to the parent fragment, or to the
 * hosting activity when there is no parent fragment. Methods marked with [DialogEvent]
 * whose anchor matches the dialog's anchor argument are called with the dialog fragment
 * and the clicked button. Fields marked with [DialogEvent] get the method named by
 * [DialogEvent.func] called on their value in the same way.
 */
open class ReflectDialogFragment : DialogFragment() {
    companion object {
        /**
         * All three handlers behave the same way. Each ignores the DialogInterface and passes the
         * fragment and the button constant, such as DialogInterface.BUTTON_NEGATIVE, to
         * dispatchDialogClick. The host handler tells the buttons apart by that Int argument.
         */
        private fun onNegativeClick(
            receiver: ReflectDialogFragment,
            dialog: DialogInterface, which: Int
        ) {
            receiver.dispatchDialogClick(receiver, which)
        }

        private fun onPositiveClick(
            receiver: ReflectDialogFragment,
            dialog: DialogInterface, which: Int
        ) {
            receiver.dispatchDialogClick(receiver, which)
        }

        private fun onNeutralClick(
            receiver: ReflectDialogFragment,
            dialog: DialogInterface, which: Int
        ) {
            receiver.dispatchDialogClick(receiver, which)
        }
    }

    /**
     * Emptied by clearViews when the view is destroyed; nothing in this class adds entries to it.
     */
    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    open fun clearViews() {
        viewCache.clear()
    }

    /**
     * Subclasses return false to keep the window's own size, but onStart still applies the gravity
     * from the arguments.
     */
    protected open fun shouldApplyCustomSize() = true

    protected open fun dispatchDialogClick(dialogFragment: DialogFragment, which: Int) {
        // With no arguments or no anchor entry, the empty default is compared against each
        // annotation's anchor.
        val anchor = arguments?.getString(DialogEvent::class.simpleName, "") ?: ""
        // requireActivity is outside the try block, so if it throws, the AutoDismiss step below
        // never runs.
        val hostObj = parentFragment ?: requireActivity()
        try {
            var clazz: Class<*> = hostObj.javaClass
            // Walks from the host's runtime class up through every superclass until Object, so
            // annotated private members declared in base classes are found as well.
            while (clazz != Any::class.java) {
                clazz.declaredMethods.forEach { method ->
                    if (method.isAnnotationPresent(DialogEvent::class.java)) {
                        val annotation = method.getAnnotation(DialogEvent::class.java)
                        if (annotation?.anchor == anchor) {
                            val paramTypes = method.parameterTypes
                            // Only methods shaped like (ReflectDialogFragment or a supertype, int)
                            // qualify. Int::class.java is the primitive int, so a handler with a
                            // boxed Integer parameter is skipped. Every matching method is
                            // invoked, not just the first.
                            if (paramTypes.size == 2 && paramTypes[0].isAssignableFrom(
                                    ReflectDialogFragment::class.java
                                ) && paramTypes[1].isAssignableFrom(
                                    Int::class.java
                                )
                            ) {
                                // Lets private handler methods be invoked.
                                method.isAccessible = true
                                method.invoke(hostObj, dialogFragment, which)
                            }
                        }
                    }
                }

                clazz.declaredFields.forEach { field ->
                    if (field.isAnnotationPresent(DialogEvent::class.java)) {
                        val annotation = field.getAnnotation(DialogEvent::class.java)
                        // A field must also name, in func, the method to call on the field's
                        // value.
                        if (annotation?.anchor == anchor && annotation.func.isNotEmpty()) {
                            try {
                                field.isAccessible = true
                                val fieldObj = field.get(hostObj)
                                // getDeclaredMethod searches only the value's own runtime class,
                                // with the exact parameter types (DialogFragment, int). An
                                // inherited method or a different signature throws; the exception
                                // is logged below and the walk continues. A null field value skips
                                // the call.
                                val method = fieldObj?.javaClass
                                    ?.getDeclaredMethod(
                                        annotation.func,
                                        DialogFragment::class.java,
                                        Int::class.java
                                    )
                                method?.isAccessible = true
                                method?.invoke(fieldObj, dialogFragment, which)
                            } catch (e: Exception) {
                                AppLogger.error("dialogHelperDelegate", "onDialogClick filed $e")
                            }
                        }
                    }
                }

                clazz = clazz.superclass
            }
        } catch (e: Exception) {
            AppLogger.error("DialogHelperDelegate", "onDialogClick $e")
        } finally {
            // Runs even after an exception, so a dialog with AutoDismiss true closes after any
            // button click.
            if (arguments?.getBoolean("AutoDismiss") == true) {
                dismiss()
            }
        }
    }

    /**
     * Throws when the fragment has no arguments. It only sets properties on the builder, so it
     * must run before the builder creates the dialog.
     */
    protected fun configureDialog(builder: DialogBuilderProxy) {
        val args = requireArguments()
        // A title stored as a resource id takes precedence. A missing or non-int title reads as 0,
        // and then the String form is used.
        val title = args.getInt("title")
        // The dialog is non-cancelable unless Cancelable is true.
        isCancelable = args.getBoolean("Cancelable", false)

        if (title > 0) builder.setTitle(title)
        else builder.setTitle(args.getString("title"))
        builder.setMessage(args.getCharSequence("message"))
        // Each label is read first as a String, then as a CharSequence, and falls back to empty
        // text. All three buttons are set whether or not a label was supplied.
        builder.setNegativeButton(
            args.getString("negativeBtn")
                ?: args.getCharSequence("negativeBtn")
                ?: "",
            DialogInterface.OnClickListener { dialog, which ->
                onNegativeClick(this, dialog, which)
            }
        )
        builder.setPositiveButton(
            args.getString("positiveBtn")
                ?: args.getCharSequence("positiveBtn")
                ?: "",
            DialogInterface.OnClickListener { dialog, which ->
                onPositiveClick(this, dialog, which)
            }
        )
        builder.setNeutralButton(
            args.getString("neutralBtn")
                ?: args.getCharSequence("neutralBtn")
                ?: "",
            DialogInterface.OnClickListener { dialog, which ->
                onNeutralClick(this, dialog, which)
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onStart() {
        super.onStart()
        val args = arguments
        if (args != null) {
            val gravity = args.getInt("gravity", Gravity.CENTER)
            dialog?.window?.setGravity(gravity)

            if (shouldApplyCustomSize()) {
                // Width defaults to the small popup list width dimension; height defaults to
                // MATCH_PARENT, which is -1.
                val defaultSize =
                    resources.getDimensionPixelOffset(R.dimen.filem_config_small_popup_list_width)
                val customWidth = args.getInt("dialog_width", defaultSize)
                val customHeight = args.getInt("dialog_height", ViewGroup.LayoutParams.MATCH_PARENT)
                LogUtil.d(
                    "ReflectDialogFragment",
                    "pad custom width $customWidth height $customHeight"
                )
                // 如果尺寸有效，则应用
                if (customWidth >= 0 || customHeight >= 0) {
                    // Only non-negative values are written, so a height of -1 or WRAP_CONTENT (-2)
                    // leaves that side as the window had it. For example, with no dialog_height
                    // and a default width of 600 px, the width is set to 600 and the height stays
                    // unchanged.
                    dialog?.window?.attributes?.let { layoutParams ->
                        if (customWidth >= 0) layoutParams.width = customWidth
                        if (customHeight >= 0) layoutParams.height = customHeight
                        dialog?.window?.setAttributes(layoutParams)
                    }
                }
            }
        }
    }
}
