/*
 * A ListView-style adapter over a fixed list. getView reuses convertView when given and rebinds
 * the name, selection and avatar every time, so a recycled row never keeps another profile's
 * state.
 */
package app.mobile.client.core.ui.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.amarillo.tv.platform.R
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.Profile
import e.a.a.a.b.avatars.AvatarLoader

/**
 * The side menu's profile list: each profile's avatar and name; the active profile is marked
 * as selected.
 */
class ProfileListAdapter(private val profiles: List<Profile>, private val context: Context) : BaseAdapter() {

    override fun getCount(): Int = profiles.size

    override fun getItem(position: Int): Profile = profiles[position]

    /**
     * Ids are positions, so they do not stay the same for a profile when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.menu_profile_item, parent, false)
        val profile = profiles[position]
        // The !! throws if the row layout lacks this view.
        val name = view.findViewById<TextView>(R.id.menu_profile_name)!!
        name.text = profile.user_nick_name
        // The active id is read from the app component on every bind, so a redraw after a switch
        // moves the mark.
        val activeId = AppManager.getAppComponent().profileManager().activeProfileId
        view.isSelected = profile.profile_id.equals(activeId, ignoreCase = true)
        AvatarLoader.loadCircularAvatar(profile, view.findViewById<SimpleDraweeView>(R.id.menu_profile_avatar)!!)
        return view
    }
}
