/*
 * A RecyclerView adapter over a fixed profile list; each bound row passes its profile's id to the
 * listener when tapped.
 */
package app.client.core.shared.ui.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amarillo.tv.platform.R
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.rest.data.Profile
import e.a.a.a.b.avatars.AvatarLoader

/** The profile selection's list: avatar and name of each profile; a tap picks the profile. */
class ProfileAdapter(private val profiles: List<Profile>, private val listener: ProfileClickListener) :
    RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {

    /** Told the id of the profile the user picked. */
    interface ProfileClickListener {
        fun switchProfile(profileId: String)
    }

    class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without these ids fail with a NullPointerException when the holder
         * is created.
         */
        val avatar: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.profile_selection_avatar)!!
        val name: TextView = itemView.findViewById<TextView>(R.id.profile_selection_name)!!
    }

    override fun getItemCount(): Int = profiles.size

    /**
     * attachToRoot is false because the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder =
        ProfileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.profile_selection_item, parent, false))

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val profile = profiles[position]
        holder.name.text = profile.user_nick_name
        // The nickname also serves as the row's accessibility description.
        holder.itemView.contentDescription = profile.user_nick_name
        AvatarLoader.loadCircularAvatar(profile, holder.avatar)
        // The click listener is replaced on every bind, so a recycled row reports the profile it
        // now shows.
        holder.itemView.setOnClickListener { listener.switchProfile(profile.profile_id) }
    }
}
