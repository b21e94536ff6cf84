/*
 * Ignores the click when the adapter's listener is not a ProfileSelectionListener; otherwise
 * passes it the item this handler was made for.
 */
package app.ui.profile

import android.view.View
import app.mobile.client.core.ui.drawer.ProfileSelectionListener

/** Click handler of one menu row: tells the adapter's listener which item was tapped. */
class MenuItemDecorator(private val adapter: MenuItemAdapter, private val item: MenuItem2) : View.OnClickListener {
    override fun onClick(v: View?) {
        (adapter.listener as? ProfileSelectionListener)?.onItemSelected(item)
    }
}
