/*
 * Builds the home screen in code as a scrolling column with one focusable row for each of live,
 * movie and series that has a stored last stream, in that order. A tap plays that row's stream
 * through StreamStartRunnable, and each scroll reports its vertical offset to the hosting
 * DashboardActivity.
 */
package com.iptv.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.iptv.app.database.StreamRepository
import com.zenvizo.xtreamproiptv.activities.DashboardActivity
import com.zenvizo.xtreamproiptv.activities.StreamStartRunnable

// The last stream played of each type; a tap plays it again.
class HomeFragment : Fragment() {
    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        val repository = StreamRepository(requireContext())
        for (type in listOf("live", "movie", "series")) {
            // Types with nothing stored are skipped, so the column is empty until some stream has
            // been played.
            val stream = repository.getStreamData(type) ?: continue
            list.addView(TextView(requireContext()).apply {
                setPadding(32, 32, 32, 32)
                isFocusable = true
                text = stream.name
                setOnClickListener { StreamStartRunnable(stream, requireActivity()).run() }
            })
        }
        return ScrollView(requireContext()).apply {
            addView(list)
            // The safe cast means that under any other host, scroll changes are simply ignored.
            setOnScrollChangeListener { _, _, y, _, _ -> (activity as? DashboardActivity)?.updateScrollState(y) }
        }
    }
}
