/*
 * Shows the categories of the stream type given in the fragment's arguments as a plain list. The
 * categories are loaded from StreamRepository on a background thread when the view is created or
 * when reload is called. Subclasses reshape the list through entries, which CategoryFragment uses
 * to put an "All" entry first. The categories field and the adapter rows share positions, so a tap
 * opens StreamWithCatActivity with the category at the tapped row.
 */
package com.iptv.app.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.iptv.app.database.StreamRepository
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity
import com.zenvizo.xtreamproiptv.models.CategoryModel

// The categories of one type; a tap opens their streams.
open class OnlyCategoryFragment : Fragment() {
    private var categories: List<CategoryModel> = emptyList()

    companion object {
        fun newInstance(type: String) = withType(OnlyCategoryFragment(), type)

        // Stores the type under the "type" argument that the type property reads back. A fragment
        // built without that argument throws when type is read.
        fun <T : Fragment> withType(fragment: T, type: String): T {
            fragment.arguments = Bundle().apply { putString("type", type) }
            return fragment
        }
    }

    protected val type: String
        get() = requireArguments().getString("type")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext()).apply {
            setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(context, StreamWithCatActivity::class.java).putExtra("model", categories[position]))
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        reload()
    }

    // Loads the categories off the main thread and shows them.
    fun reload() {
        val repository = StreamRepository(requireContext())
        // Copying type into a local lets the background thread use it without reading the
        // fragment's arguments.
        val type = type
        Thread {
            val loaded = repository.getCategories(type)
            activity?.runOnUiThread {
                // A fragment replaced while loading has no view left to show the result in.
                val list = view as? ListView ?: return@runOnUiThread
                // categories and the adapter are replaced together, so tap positions keep matching
                // the rows on screen.
                categories = entries(loaded)
                list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, categories.map { it.name })
            }
        }.start()
    }

    protected open fun entries(loaded: List<CategoryModel>): List<CategoryModel> = loaded
}
