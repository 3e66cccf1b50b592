/*
 * Names the tracks table and lists its columns in order; album_id and track hold integers, and uri
 * holds the stored file location that opening a track reads.
 */
package com.wellerio.android.jukebox.content.database

import com.wellerio.android.jukebox.content.database.SharedColumns.Companion.ALBUM
import com.wellerio.android.jukebox.content.database.SharedColumns.Companion.ARTIST
import com.wellerio.android.jukebox.content.database.SharedColumns.Companion.ID
import com.wellerio.android.jukebox.content.database.SharedColumns.Companion.URI

/**
 * The SCHEMA keys become CREATE TABLE column definitions, and the values are the column names a
 * query returns when no data source is set.
 */
object TrackTable {
    val NAME = "tracks"

    /** Column definitions mapped to column names, in table order. */
    val SCHEMA = linkedMapOf(
        "$ID INTEGER PRIMARY KEY AUTOINCREMENT" to ID,
        "title TEXT" to "title",
        "$ARTIST TEXT" to ARTIST,
        "$ALBUM TEXT" to ALBUM,
        "album_id INTEGER" to "album_id",
        "track INTEGER" to "track",
        "$URI TEXT" to URI)
}
