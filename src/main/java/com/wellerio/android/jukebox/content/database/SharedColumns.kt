package com.wellerio.android.jukebox.content.database

/**
 * Columns that both tables share. Their names follow MediaStore's, so callers read the local
 * library and device media alike.
 */
class SharedColumns {
    companion object {
        val ID = "_id"
        val ALBUM = "album"
        val ARTIST = "artist"

        /** The stored file uri of a track, opened by TrackProvider.openFile. */
        val URI = "uri"
    }
}
