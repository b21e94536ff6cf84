/*
 * When the alert raised by LegalMenuFragment closes, un-selects the menu's about option, found
 * through the fragment's view cache; if the view is gone, nothing happens.
 */
package app.ui.legal2

import android.content.DialogInterface
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.ui.AnimatedTextView

class NielsenDismissListener(private val legalFragment: LegalMenuFragment) :
    DialogInterface.OnDismissListener {
  public override fun onDismiss(dialogInterface: DialogInterface) {
    (legalFragment.findCachedViewById(R.id.tv_legal_menu_option_about_nielsen) as AnimatedTextView?)
        ?.setSelected(false)
  }
}
