/*
 * Shows the stored username and server in one padded text view, using the profile string resource.
 * The text is read only when the view is created, so a later login appears only once the view is
 * built again.
 */
package com.iptv.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.iptv.app.database.Credentials
import com.p2p.redcinelite.R

// The signed-in account: the profile section and the drawer.
class ProfileFragment : Fragment() {
    companion object {
        fun newInstance() = ProfileFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            setPadding(32, 32, 32, 32)
            text = getString(R.string.profile, Credentials.getUsername(), Credentials.getServer())
        }
}
