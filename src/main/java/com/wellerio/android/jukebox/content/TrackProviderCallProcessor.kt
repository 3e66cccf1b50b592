package com.wellerio.android.jukebox.content

import android.content.ContentValues
import android.os.Bundle
import com.wellerio.android.jukebox.content.database.AlbumTable
import com.wellerio.android.jukebox.content.database.SharedColumns
import com.wellerio.android.jukebox.content.database.TrackTable

/**
 * Writes the local library for ContentResolver.call: METHOD_INSERT adds the row in EXTRA_VALUES to
 * the table that arg names and returns its _id, METHOD_CLEAR empties both tables. Each notifies
 * the provider's own uris, so open cursors refresh.
 */
class TrackProviderCallProcessor(private val provider: TrackProvider) {
    companion object {
        const val METHOD_INSERT = "insert"
        const val METHOD_CLEAR = "clear"
        const val EXTRA_VALUES = "values"
    }

    fun processCall(method: String, arg: String?, extras: Bundle?): Bundle? {
        val db = provider.databaseHelper.writableDatabase
        val resolver = provider.context!!.contentResolver
        return when (method) {
            METHOD_INSERT -> {
                val (table, uri) = when (arg) {
                    TrackProvider.ALBUMS_PATH -> AlbumTable.NAME to TrackProvider.ALBUMS_URI
                    TrackProvider.TRACKS_PATH -> TrackTable.NAME to TrackProvider.TRACKS_URI
                    else -> throw IllegalArgumentException("No table: $arg")
                }
                val id = db.insertOrThrow(table, null, extras?.getParcelable<ContentValues>(EXTRA_VALUES))
                resolver.notifyChange(uri, null)
                Bundle().apply { putLong(SharedColumns.ID, id) }
            }
            METHOD_CLEAR -> {
                db.delete(AlbumTable.NAME, null, null)
                db.delete(TrackTable.NAME, null, null)
                resolver.notifyChange(TrackProvider.ALBUMS_URI, null)
                resolver.notifyChange(TrackProvider.TRACKS_URI, null)
                Bundle()
            }
            else -> null
        }
    }
}
