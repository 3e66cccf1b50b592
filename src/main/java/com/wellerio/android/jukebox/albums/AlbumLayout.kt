package com.wellerio.android.jukebox.albums

/** The album-page layouts, keyed by the number of albums that a page holds. */
enum class AlbumLayout(val albumsPerPage: Int) {
    TWO(2),
    FOUR(4),
    EIGHT(8);

    companion object {
        fun fromInt(albumsPerPage: Int): AlbumLayout =
            values().firstOrNull { it.albumsPerPage == albumsPerPage }
                ?: throw IllegalArgumentException("No album layout for $albumsPerPage albums per page")
    }
}
