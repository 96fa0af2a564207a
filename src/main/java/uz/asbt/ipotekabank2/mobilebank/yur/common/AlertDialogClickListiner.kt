/*
 * Callback for a two-button dialog, with one method per answer.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.common

interface AlertDialogClickListiner {
    fun onNoClicked()
    fun onYesClicked()
}
