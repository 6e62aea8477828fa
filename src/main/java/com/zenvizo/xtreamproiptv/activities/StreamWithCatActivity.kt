/*
 * Loads the streams of the category passed as a serialized CategoryModel once, on a background
 * thread, into streams. It then shows the subset whose names contain the search text. show
 * rebuilds shown and the adapter together, so list positions index shown. A tap stores that stream
 * as the last played of its type and opens it in a player. When the screen is opened with
 * AppState's intent action, the search field takes focus.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.iptv.app.database.StreamRepository
import com.p2p.redcinelite.R
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppState

// The streams of the category in the "model" extra, filtered by the search field.
class StreamWithCatActivity : AppCompatActivity() {
    private var streams: List<StreamDataModel> = emptyList()
    private var shown: List<StreamDataModel> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream_with_cat)
        val repository = StreamRepository(this)
        // A missing extra, or one that is not a CategoryModel, throws here and the screen does not
        // open.
        val model = intent.getSerializableExtra("model") as CategoryModel
        val search = findViewById<EditText>(R.id.et_search)
        val list = findViewById<ListView>(R.id.lv_streams)
        // The stream is saved before playing, so the home screen can offer it again.
        list.setOnItemClickListener { _, _, position, _ ->
            repository.saveStreamData(shown[position])
            StreamStartRunnable(shown[position], this).run()
        }
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                show(list, s.toString())
            }
        })
        if (intent.action == AppState.getIntentAction()) {
            search.requestFocus()
        }
        Thread {
            val loaded = repository.getStreams(model)
            runOnUiThread {
                streams = loaded
                // The current search text is applied when the streams arrive, so anything typed
                // during loading still filters the list.
                show(list, search.text.toString())
            }
        }.start()
    }

    private fun show(list: ListView, query: String) {
        // Matching ignores case and looks anywhere in the name, and an empty query keeps every
        // stream. For example, "space" matches "Space Pals S01E01".
        shown = streams.filter { it.name.contains(query, ignoreCase = true) }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, shown.map { it.name })
    }
}
