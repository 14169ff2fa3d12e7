/*
 * Lists profiles as choices for the UDP fallback of the current profile, with a leading row that
 * stands for no fallback. The current profile id and the existing fallback id are read from
 * DataStore when the activity is constructed, and the adapter builds its list once. Tapping any
 * row writes the chosen id back, marks DataStore dirty and closes the screen. Without a current
 * profile id, onCreate finishes before setting any layout.
 */
package com.calsatra.android.ui.activity

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.widget.EdgeToEdge
import com.github.shadowsocks.widget.ListInsetsListener
import com.calsatra.android.R
import com.calsatra.android.plugin.PluginSpec
import com.calsatra.android.utils.resolveResourceId

class UdpFallbackProfileActivity : AppCompatActivity() {
    /**
     * Both ids are read once, at construction, so the filter and the check marks use these values
     * even if DataStore changes later.
     */
    private val profileId = DataStore.profileId
    private val selectedProfileId = DataStore.udpFallback
    private val profilesAdapter = ProfileAdapter()

    inner class ProfileAdapter : RecyclerView.Adapter<ProfileViewHolder>() {
        val profiles = ArrayList<Profile>().filter { p ->
            val urlstring = p.plugin ?: ""
            // The current profile and any profile whose plugin yields a non-empty PluginSpec
            // selection are excluded. A null plugin is parsed as "".
            !((profileId != null && p.id == profileId) || PluginSpec(urlstring).selected.isNotEmpty())
        }

        // Rows use the platform single-choice layout, looked up by name in the android package,
        // which supplies the CheckedTextView with id text1 that the holder uses.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProfileViewHolder(
            LayoutInflater.from(parent.context).inflate(
                Resources.getSystem().getIdentifier("select_dialog_singlechoice_material", "layout", "android"),
                parent, false))
        // Position 0 is the disabled row and is bound with null, so the list index is position
        // minus one. With 3 profiles, getItemCount is 4 and position 2 shows profiles[1].
        override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) =
            holder.bind(if (position == 0) null else profiles[position - 1])
        override fun getItemCount() = profiles.size + 1
    }
    inner class ProfileViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val textView: CheckedTextView = itemView.findViewById(android.R.id.text1)
        private var profile: Profile? = null

        init {
            view.setBackgroundResource(theme.resolveResourceId(android.R.attr.selectableItemBackground))
            itemView.setOnClickListener(this)
        }

        fun bind(profile: Profile?) {
            this.profile = profile
            if (profile == null) textView.setText(R.string.plugin_disabled) else textView.text = profile.name
            // A row is checked when its id equals the stored fallback. For the null row this holds
            // when no fallback is set, since both sides are then null.
            textView.isChecked = selectedProfileId == profile?.id
        }

        override fun onClick(view: View) {
            with(DataStore) {
                // The chosen id is stored, null for the disabled row, and the store is marked dirty
                // before closing.
                udpFallback = profile?.id
                dirty = true
            }
            finish()
        }
    }

    /**
     * Takes a View parameter so it can be passed as a method reference to
     * setNavigationOnClickListener.
     */
    private fun finishOnNavigate(view: View) = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (profileId == null) return finish()
        setContentView(R.layout.layout_udp_fallback)
        EdgeToEdge.setup(this)

        findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.udp_fallback)
            setNavigationIcon(R.drawable.ic_navigation_close)
            setNavigationOnClickListener(::finishOnNavigate)
        }

        findViewById<RecyclerView>(R.id.list).apply {
            ViewCompat.setOnApplyWindowInsetsListener(this, ListInsetsListener)
            itemAnimator = DefaultItemAnimator()
            adapter = profilesAdapter
            val layoutManager = LinearLayoutManager(this@UdpFallbackProfileActivity,
                RecyclerView.VERTICAL, false)
            // Adds one to the index for the leading disabled row. If the id is not found,
            // indexOfFirst gives -1 and the scroll target becomes 0, the disabled row.
            if (DataStore.udpFallback != null) {
                val index: Int =
                    profilesAdapter.profiles.indexOfFirst { p -> p.id == DataStore.udpFallback }
                layoutManager.scrollToPosition(index + 1)
            }
            this.layoutManager = layoutManager
        }
    }
}
