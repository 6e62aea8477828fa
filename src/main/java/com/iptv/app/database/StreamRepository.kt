/*
 * Keeps one row per stream type for the stream last played, and parses the account's M3U playlist
 * from the server into streams and categories. saveStreamData replaces any earlier row of the same
 * type, getStreamData reads it back, and drop deletes one type or every type. getCategories and
 * getStreams each fetch and parse the whole playlist again through playlist, so nothing from the
 * server is kept between calls.
 */
package com.iptv.app.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import java.io.IOException
import java.net.URL

/**
 * The last stream played per type, in SQLite, and the account's playlist on the IPTV server.
 * The playlist calls block: run them off the main thread.
 */
class StreamRepository(context: Context) :
    SQLiteOpenHelper(context.applicationContext, "streams.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // type is the primary key, so the table holds at most one row per stream type.
        db.execSQL("CREATE TABLE last_stream (type TEXT PRIMARY KEY, name TEXT, category_id TEXT, url TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getStreamData(type: String): StreamDataModel? =
        readableDatabase.query("last_stream", null, "type = ?", arrayOf(type), null, null, null).use {
            if (!it.moveToFirst()) return null
            StreamDataModel().apply {
                this.type = type
                // The column indexes follow the create statement: 1 is name, 2 is category_id and
                // 3 is url.
                name = it.getString(1)
                categoryId = it.getString(2)
                url = it.getString(3)
            }
        }

    fun saveStreamData(model: StreamDataModel) {
        val values = ContentValues()
        values.put("type", model.type)
        values.put("name", model.name)
        values.put("category_id", model.categoryId)
        values.put("url", model.url)
        // CONFLICT_REPLACE swaps out the earlier row of the same type, so only the latest stream
        // of each type is kept.
        writableDatabase.insertWithOnConflict("last_stream", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    // "all" drops every type.
    fun drop(type: String) {
        if (type == "all") {
            writableDatabase.delete("last_stream", null, null)
        } else {
            writableDatabase.delete("last_stream", "type = ?", arrayOf(type))
        }
    }

    /**
     * Categories are the distinct group titles in the order they first appear in the playlist, and
     * each title serves as both name and id.
     */
    fun getCategories(type: String): List<CategoryModel> =
        playlist(type).map { it.categoryId }.distinct().map {
            CategoryModel().apply {
                name = it
                categoryId = it
                this.type = type
            }
        }

    // Category id "-1" takes every category of the type.
    fun getStreams(category: CategoryModel): List<StreamDataModel> =
        playlist(category.type).filter { category.categoryId == "-1" || it.categoryId == category.categoryId }

    /** The playlist entries of type ("playlist": every type); empty when the server can't be read. */
    private fun playlist(type: String): List<StreamDataModel> {
        // Any IOException while fetching, including an HTTP error status, gives an empty list, so
        // callers see no categories or streams.
        val text = try {
            URL(Credentials.getServer() + "/get.php?" + Credentials.query() + "&type=m3u_plus").readText()
        } catch (e: IOException) {
            return emptyList()
        }
        val streams = ArrayList<StreamDataModel>()
        var entry: StreamDataModel? = null
        for (line in text.lines().map { it.trim() }) {
            // An #EXTINF line starts a new entry, and the next non-comment line supplies its URL.
            if (line.startsWith("#EXTINF")) {
                entry = StreamDataModel().apply {
                    // The name is the text after the first comma that follows the last quote. For
                    // example, '#EXTINF:-1 group-title="News",Channel 1' gives "Channel 1".
                    name = line.substring(line.lastIndexOf('"') + 1).substringAfter(',')
                    // Without a group-title attribute the category id is empty.
                    categoryId = line.substringAfter("group-title=\"", "").substringBefore('"')
                }
            } else if (line.isNotEmpty() && !line.startsWith("#") && entry != null) {
                // This line is reached only for a non-blank line not starting with # after an
                // #EXTINF. A URL line with no pending entry is skipped.
                entry.url = line
                // The type comes from the URL path: /movie/ is checked first, then /series/, and
                // anything else counts as live.
                entry.type = when {
                    "/movie/" in line -> "movie"
                    "/series/" in line -> "series"
                    else -> "live"
                }
                // Type "playlist" keeps every entry; any other type keeps only matching entries.
                if (type == "playlist" || entry.type == type) streams.add(entry)
                // Clearing entry makes sure each #EXTINF line supplies at most one stream.
                entry = null
            }
        }
        return streams
    }
}
