/*
 * Exercises TrackProvider through the ContentResolver under Robolectric, switching the data source
 * setting between queries. Rows reach the local library only through the call method, while
 * queries and file opens go through the provider's uris, and the data source decides which store
 * answers. With none set, cursors are empty but carry the table columns. Internal, YouTube and
 * Spotify read the local tables, and external reads device media seeded into MediaStore. The
 * helpers build ContentValues, collect one column from a cursor, seed audio files and read a uri
 * back as text.
 */
package com.wellerio.android.jukebox.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.wellerio.android.jukebox.ContextExtensionsKt;
import com.wellerio.android.jukebox.content.database.AlbumTable;
import com.wellerio.android.jukebox.content.database.TrackTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackProviderTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = context.getContentResolver();

  /** Writes a row of column, value pairs to the local library through the provider's call. */
  private long insert(String path, Object... columns) {
    // Arguments alternate column name and value. Each value is stored as its string form, so 1990
    // goes in as "1990", and SQLite's INTEGER affinity turns it back into a number in an INTEGER
    // column.
    ContentValues values = new ContentValues();
    for (int i = 0; i < columns.length; i += 2) {
      values.put((String) columns[i], String.valueOf(columns[i + 1]));
    }
    Bundle extras = new Bundle();
    extras.putParcelable(TrackProviderCallProcessor.EXTRA_VALUES, values);
    // The call returns the new row id under _id in its result bundle, which is what makes id uris
    // buildable afterwards.
    return resolver.call(TrackProvider.CONTENT_URI, TrackProviderCallProcessor.METHOD_INSERT, path, extras)
        .getLong("_id");
  }

  private List<String> column(Uri uri, String name, String selection, String[] args, String sortOrder) {
    List<String> values = new ArrayList<>();
    // Projects only the named column, reads every row as a string whatever its type, and closes
    // the cursor when done.
    try (Cursor c = resolver.query(uri, new String[] {name}, selection, args, sortOrder)) {
      while (c.moveToNext()) {
        values.add(c.getString(0));
      }
    }
    return values;
  }

  /**
   * Inserts an audio row with the given IS_MUSIC flag, then writes content to its file so the
   * track can be opened and read back later.
   */
  private Uri seedMedia(String title, int isMusic, String content) throws IOException {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
    values.put(MediaStore.Audio.Media.TITLE, title);
    values.put(MediaStore.Audio.Media.ALBUM, title + " album");
    values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
    Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    try (OutputStream out = resolver.openOutputStream(uri)) {
      out.write(content.getBytes());
    }
    return uri;
  }

  private String read(Uri uri) throws IOException {
    // The auto-close stream closes the descriptor along with itself.
    try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(resolver.openFileDescriptor(uri, "r"))) {
      return new String(in.readAllBytes());
    }
  }

  /**
   * With no data source set, an album is stored, yet every list and id uri still returns no rows,
   * while the column names match the SCHEMA values in order.
   */
  @Test public void noDataSourceGivesEmptyCursorsWithTableColumns() {
    insert(TrackProvider.ALBUMS_PATH, "album", "Kept");
    Object[][] cases = {
        {TrackProvider.ALBUMS_URI, AlbumTable.INSTANCE.getSCHEMA()},
        {ContentUris.withAppendedId(TrackProvider.ALBUMS_URI, 1), AlbumTable.INSTANCE.getSCHEMA()},
        {TrackProvider.TRACKS_URI, TrackTable.INSTANCE.getSCHEMA()},
        {ContentUris.withAppendedId(TrackProvider.TRACKS_URI, 1), TrackTable.INSTANCE.getSCHEMA()}};
    for (Object[] each : cases) {
      try (Cursor c = resolver.query((Uri) each[0], null, null, null, null)) {
        assertEquals(0, c.getCount());
        assertArrayEquals(((java.util.Map<?, ?>) each[1]).values().toArray(), c.getColumnNames());
      }
    }
  }

  /**
   * The albums are inserted as B, A, C, so the first expected list is insertion order. In the last
   * list, C, A, B, Yan's albums come before Zed's, with 1980's C ahead of 2001's A.
   */
  @Test public void localLibraryServesAlbumsInEachSortOrderAndById() {
    ContextExtensionsKt.setDataSource(context, TrackProvider.DATA_SOURCE_INTERNAL);
    insert(TrackProvider.ALBUMS_PATH, "album", "B", "artist", "Zed", "maxyear", 1990);
    long a = insert(TrackProvider.ALBUMS_PATH, "album", "A", "artist", "Yan", "maxyear", 2001);
    insert(TrackProvider.ALBUMS_PATH, "album", "C", "artist", "Yan", "maxyear", 1980);
    List<List<String>> expected = Arrays.asList(Arrays.asList("B", "A", "C"), Arrays.asList("A", "B", "C"),
        Arrays.asList("A", "C", "B"), Arrays.asList("C", "A", "B"));
    // The sort orders are taken in the map's iteration order, which must line up with the expected
    // lists.
    List<String> orders = new ArrayList<>(TrackProvider.ALBUM_SORT_MAP.values());
    for (int i = 0; i < orders.size(); i++) {
      assertEquals(expected.get(i), column(TrackProvider.ALBUMS_URI, "album", null, null, orders.get(i)));
    }
    Uri albumA = ContentUris.withAppendedId(TrackProvider.ALBUMS_URI, a);
    // An id uri still applies the caller's selection. Album A matches artist Yan, but the same id
    // with artist Zed yields nothing.
    assertEquals(Arrays.asList("A"), column(albumA, "album", "artist=?", new String[] {"Yan"}, null));
    assertEquals(Arrays.asList(), column(albumA, "album", "artist=?", new String[] {"Zed"}, null));
  }

  /**
   * The tracks are inserted out of order, so track ASC must reorder them. Both streaming sources
   * answer from the same local tracks table, for the list uri and for a single id.
   */
  @Test public void youTubeAndSpotifyReadTheSameLocalTracks() {
    insert(TrackProvider.TRACKS_PATH, "title", "Second", "track", 2);
    long first = insert(TrackProvider.TRACKS_PATH, "title", "First", "track", 1);
    for (int source : new int[] {TrackProvider.DATA_SOURCE_YOUTUBE, TrackProvider.DATA_SOURCE_SPOTIFY}) {
      ContextExtensionsKt.setDataSource(context, source);
      assertEquals(Arrays.asList("First", "Second"), column(TrackProvider.TRACKS_URI, "title", null, null, "track ASC"));
      assertEquals(Arrays.asList("First"),
          column(ContentUris.withAppendedId(TrackProvider.TRACKS_URI, first), "title", null, null, null));
    }
  }

  /**
   * Only the IS_MUSIC 1 row appears among the tracks, and a device track's id is its MediaStore
   * id. The albums list includes the seeded album title.
   */
  @Test public void deviceMediaLeavesNonMusicOutOfTracks() throws IOException {
    Uri song = seedMedia("Song", 1, "song");
    seedMedia("Ringtone", 0, "ring");
    ContextExtensionsKt.setDataSource(context, TrackProvider.DATA_SOURCE_EXTERNAL);
    assertEquals(Arrays.asList("Song"), column(TrackProvider.TRACKS_URI, "title", null, null, null));
    Uri track = ContentUris.withAppendedId(TrackProvider.TRACKS_URI, ContentUris.parseId(song));
    assertEquals(Arrays.asList("Song"), column(track, "title", null, null, null));
    assertTrue(column(TrackProvider.ALBUMS_URI, "album", null, null, null).contains("Song album"));
  }

  /**
   * Internal tracks open the file in their stored uri column, and device tracks open the
   * MediaStore file. Under YouTube, or for a list uri without an id, opening throws
   * IllegalArgumentException.
   */
  @Test public void openFileOpensTheTrackOfInternalAndDeviceSourcesOnly() throws IOException {
    File file = File.createTempFile("track", ".mp3");
    try (OutputStream out = new FileOutputStream(file)) {
      out.write("internal".getBytes());
    }
    // Uri.fromFile's string form is stored in the uri column for later opening.
    long id = insert(TrackProvider.TRACKS_PATH, "title", "Local", "uri", Uri.fromFile(file));
    Uri track = ContentUris.withAppendedId(TrackProvider.TRACKS_URI, id);
    ContextExtensionsKt.setDataSource(context, TrackProvider.DATA_SOURCE_INTERNAL);
    assertEquals("internal", read(track));

    Uri song = seedMedia("Song", 1, "device");
    ContextExtensionsKt.setDataSource(context, TrackProvider.DATA_SOURCE_EXTERNAL);
    assertEquals("device", read(ContentUris.withAppendedId(TrackProvider.TRACKS_URI, ContentUris.parseId(song))));

    ContextExtensionsKt.setDataSource(context, TrackProvider.DATA_SOURCE_YOUTUBE);
    assertThrows(IllegalArgumentException.class, () -> read(track));
    ContextExtensionsKt.setDataSource(context, TrackProvider.DATA_SOURCE_INTERNAL);
    assertThrows(IllegalArgumentException.class, () -> read(TrackProvider.TRACKS_URI));
  }

  @Test public void callInsertsAndClearsTheLibraryAndNotifiesOpenCursors() {
    ContextExtensionsKt.setDataSource(context, TrackProvider.DATA_SOURCE_INTERNAL);
    boolean[] changed = {false};
    // The cursor and its observer exist before the insert, so the change notice sent by the call
    // for the albums uri reaches them.
    Cursor albums = resolver.query(TrackProvider.ALBUMS_URI, null, null, null, null);
    albums.registerContentObserver(new ContentObserver(null) {
      @Override public void onChange(boolean selfChange) {
        changed[0] = true;
      }
    });
    long id = insert(TrackProvider.ALBUMS_PATH, "album", "New");
    assertTrue(changed[0]);
    albums.close();
    // album_id links the track to the new album through the id the insert returned.
    insert(TrackProvider.TRACKS_PATH, "title", "Song", "album_id", id);
    assertEquals(Arrays.asList("New"), column(TrackProvider.ALBUMS_URI, "album", "_id=?", new String[] {"" + id}, null));

    // Clear returns an empty but non-null Bundle after emptying both tables.
    assertTrue(resolver.call(TrackProvider.CONTENT_URI, TrackProviderCallProcessor.METHOD_CLEAR, null, null) != null);
    assertEquals(Arrays.asList(), column(TrackProvider.ALBUMS_URI, "album", null, null, null));
    assertEquals(Arrays.asList(), column(TrackProvider.TRACKS_URI, "title", null, null, null));

    // A table name other than albums or tracks in arg throws through resolver.call, and an unknown
    // method returns null.
    assertThrows(IllegalArgumentException.class, () -> insert("playlists", "title", "x"));
    assertNull(resolver.call(TrackProvider.CONTENT_URI, "unknown", null, null));
  }

  @Test public void unknownUriThrowsOnEveryQueryPath() {
    // A non-numeric segment after tracks matches neither the list uri nor an id uri, and the none,
    // external and internal sources each reject it.
    Uri bad = Uri.withAppendedPath(TrackProvider.TRACKS_URI, "abc");
    for (int source : new int[] {TrackProvider.DATA_SOURCE_NONE, TrackProvider.DATA_SOURCE_EXTERNAL,
        TrackProvider.DATA_SOURCE_INTERNAL}) {
      ContextExtensionsKt.setDataSource(context, source);
      assertThrows(IllegalArgumentException.class, () -> resolver.query(bad, null, null, null, null));
    }
  }
}
