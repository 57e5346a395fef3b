/*
 * Builds Material alert dialogs in one shared style and reports button presses through small
 * listener interfaces. Each method creates and shows its dialog at once. Every button handler
 * calls the listener first, if one was given, and then dismisses the dialog. A dialog closed by
 * back press or an outside tap calls no listener.
 */
package app.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welratec.trakzeelocal.R

object DialogUtils {

    interface ActionListener {
        fun onNegative()
        fun onPositive()
    }

    interface ClickListener {
        fun onConfirm()
    }

    interface ChoiceListener {
        fun onItemSelected(position: Int)
        fun onCancel()
    }

    /**
     * No cancelable flag is set here, so the builder's default applies: the dialog can close
     * without a button press and then fires neither callback.
     */
    fun showMessageDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
        negativeText: String,
        mActionListener: ActionListener?,
    ) {
        MaterialAlertDialogBuilder(context, R.style.MyDialogStyle).apply {
            setTitle(title)
            setMessage(message)
            setNegativeButton(negativeText) { dialogInterface, _ ->
                mActionListener?.onNegative()
                dialogInterface.dismiss()
            }
            setPositiveButton(positiveText) { dialogInterface, _ ->
                mActionListener?.onPositive()
                dialogInterface.dismiss()
            }
        }.create().show()
    }

    /**
     * Works like showMessageDialog, except that the caller decides whether back press or an
     * outside tap can close the dialog.
     */
    fun showConfirmDialog(context: Context,
                          title: String,
                          message: String,
                          positiveText: String,
                          negativeText: String,
                          cancelable: Boolean,
                          mActionListener: ActionListener?
    ) {
        MaterialAlertDialogBuilder(context, R.style.MyDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setNegativeButton(negativeText) { dialogInterface, _ ->
                mActionListener?.onNegative()
                dialogInterface.dismiss()
            }.setPositiveButton(positiveText) { dialogInterface, _ ->
                mActionListener?.onPositive()
                dialogInterface.dismiss()
        }.create().show()
    }

    fun showSingleButtonDialog(
        context: Context,
        title: String,
        message: String,
        btnText: String,
        cancelable: Boolean,
        mActionListener: ClickListener?
    ) {
        MaterialAlertDialogBuilder(context, R.style.MyDialogStyle).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(cancelable)
            // The only button sits in the negative button slot, yet it reports onConfirm.
            setNegativeButton(btnText) { dialogInterface, _ ->
                mActionListener?.onConfirm()
                dialogInterface.dismiss()
            }
        }.create().show()
    }

    fun showChoiceDialog(
        context: Context,
        title: String,
        positiveText: String,
        negativeText: String,
        data: Array<String>,
        cancelable: Boolean,
        mActionListener: ChoiceListener?
    ) {
        MaterialAlertDialogBuilder(context, R.style.MyDialogStyle).apply {
            setCancelable(cancelable)
            setTitle(title)
            // The -1 starts the list with nothing checked. With a null listener a tap only marks a
            // choice, and the choice is read when the positive button is pressed.
            setSingleChoiceItems(data, -1, null)
            setPositiveButton(positiveText) { dialogInterface, _ ->
                val position = (dialogInterface as AlertDialog).listView.checkedItemPosition
                mActionListener?.onItemSelected(position)
                dialogInterface.dismiss()
            }
            setNegativeButton(negativeText) { dialogInterface, _ ->
                mActionListener?.onCancel()
                dialogInterface.dismiss()
            }
            // The builder's show() creates and displays the dialog in one step, in place of the
            // create().show() chains above.
            show()
        }
    }

}
