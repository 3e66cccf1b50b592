/*
 * Names the albums table and its columns; _id, album and artist come from SharedColumns, and
 * maxyear belongs to albums alone.
 */
package com.wellerio.android.jukebox.content.database

import com.wellerio.android.jukebox.content.database.SharedColumns.Companion.ALBUM
import com.wellerio.android.jukebox.content.database.SharedColumns.Companion.ARTIST
import com.wellerio.android.jukebox.content.database.SharedColumns.Companion.ID

/**
 * TrackDatabaseHelper joins the SCHEMA keys into CREATE TABLE, and the provider test expects the
 * values as cursor column names.
 */
object AlbumTable {
    val NAME = "albums"

    /** Column definitions mapped to column names, in table order. */
    val SCHEMA = linkedMapOf(
        "$ID INTEGER PRIMARY KEY AUTOINCREMENT" to ID,
        "$ALBUM TEXT" to ALBUM,
        "$ARTIST TEXT" to ARTIST,
        "maxyear INTEGER" to "maxyear")
}
