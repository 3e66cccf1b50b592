/*
 * Opens the local library database at version 1 and, when it is first created, builds the albums
 * and tracks tables from their SCHEMA maps.
 */
package com.wellerio.android.jukebox.content.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The local library: the albums and tracks tables, created from their SCHEMA. */
class TrackDatabaseHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        for ((name, schema) in listOf(AlbumTable.NAME to AlbumTable.SCHEMA, TrackTable.NAME to TrackTable.SCHEMA)) {
            // The keys are joined with commas, so albums becomes CREATE TABLE albums (_id INTEGER
            // PRIMARY KEY AUTOINCREMENT, album TEXT, artist TEXT, maxyear INTEGER).
            db.execSQL("CREATE TABLE $name (${schema.keys.joinToString()})")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
