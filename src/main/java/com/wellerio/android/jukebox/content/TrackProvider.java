/*
 * Serves albums and tracks through a content provider whose backing store is chosen on each
 * request from the data source stored for the app's context. The choices are MediaStore's external
 * audio tables, the app's own SQLite database, or an empty cursor that has the table's column
 * names. Every query path sorts the uri with one shared matcher into album or track, and into a
 * whole list or a single id. Each cursor it returns is registered for change notification on the
 * uri that was requested. openFile turns a track id into a file descriptor, and call hands its
 * work to a processor that holds this provider.
 */
package com.wellerio.android.jukebox.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.wellerio.android.jukebox.BuildConfig;
import com.wellerio.android.jukebox.ContextExtensionsKt;
import com.wellerio.android.jukebox.content.database.AlbumTable;
import com.wellerio.android.jukebox.content.database.SharedColumns;
import com.wellerio.android.jukebox.content.database.TrackDatabaseHelper;
import com.wellerio.android.jukebox.content.database.TrackTable;

import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

public class TrackProvider extends ContentProvider {
  public static final String AUTHORITY = BuildConfig.CONTENT_PROVIDER_AUTHORITY;

  public static final String ALBUMS_PATH = "albums";
  public static final String TRACKS_PATH = "tracks";

  /**
   * These codes are compared against the data source read from the context. Internal, YouTube and
   * Spotify all use the local database, while none and any unknown value get the empty-cursor
   * path.
   */
  public static final int DATA_SOURCE_NONE = 0;
  public static final int DATA_SOURCE_EXTERNAL = 2;
  public static final int DATA_SOURCE_INTERNAL = 3;
  public static final int DATA_SOURCE_YOUTUBE = 4;
  public static final int DATA_SOURCE_SPOTIFY = 5;

  public static final int CODE_ALBUMS = 2;
  public static final int CODE_TRACKS = 3;
  public static final int CODE_ALBUM_ID = 4;
  public static final int CODE_TRACK_ID = 5;

  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
  public static final Uri ALBUMS_URI = Uri.parse("content://" + AUTHORITY + "/" + ALBUMS_PATH);
  public static final Uri TRACKS_URI = Uri.parse("content://" + AUTHORITY + "/" + TRACKS_PATH);

  /**
   * With NO_MATCH, any unrecognised path gives -1. No switch handles -1, so every query path and
   * openFile throw IllegalArgumentException for such a uri.
   */
  private static final UriMatcher
      URI_MATCHER =
      new UriMatcher(UriMatcher.NO_MATCH) {{
        addURI(AUTHORITY, ALBUMS_PATH, CODE_ALBUMS);
        addURI(AUTHORITY, ALBUMS_PATH + "/#", CODE_ALBUM_ID);
        addURI(AUTHORITY, TRACKS_PATH, CODE_TRACKS);
        addURI(AUTHORITY, TRACKS_PATH + "/#", CODE_TRACK_ID);
      }};

  public TrackProvider() {
  }

  private TrackDatabaseHelper database;

  public TrackDatabaseHelper getDatabaseHelper() {
    return database;
  }

  /**
   * Maps display labels to ORDER BY clauses. LinkedHashMap keeps the labels in this order.
   * "Default" maps to null, so no sort order is passed and the backing store decides the order.
   */
  public static final Map<String, String> ALBUM_SORT_MAP = new LinkedHashMap<String, String>() {{
    put("Default", null);
    put("Album", "album ASC");
    put("Artist, Album", "artist ASC, album ASC");
    put("Artist, Year", "artist ASC, maxyear ASC");
  }};

  @Override public boolean onCreate() {
    // One helper is created here and shared by queryInternal and getDatabaseHelper.
    database = new TrackDatabaseHelper(getContext(), "tracks.db");
    return false;
  }

  @Override public Cursor query(@NonNull Uri uri,
                                String[] projection,
                                String selection,
                                String[] selectionArgs,
                                String sortOrder) {
    // The data source is read again on every query, so a change applies to the next query without
    // recreating the provider.
    switch (ContextExtensionsKt.getDataSource(getContext())) {
      case DATA_SOURCE_EXTERNAL:
        return queryExternal(uri, projection, selection, selectionArgs, sortOrder);
      case DATA_SOURCE_INTERNAL:
      case DATA_SOURCE_YOUTUBE:
      case DATA_SOURCE_SPOTIFY:
        return queryInternal(uri, projection, selection, selectionArgs, sortOrder);
      default:
        return queryNone(uri, projection, selection, selectionArgs, sortOrder);
    }
  }

  /**
   * Returns the same cursor after registering it, so a notifyChange on this uri lets observers
   * know they should requery.
   */
  public Cursor withNotificationUri(Cursor c, Uri uri) {
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  public Cursor queryInternal(Uri uri,
                              String[] projection,
                              String selection,
                              String[] selectionArgs,
                              String sortOrder) {
    switch (URI_MATCHER.match(uri)) {
      case CODE_ALBUM_ID:
        // A single album ANDs the caller's selection with the id. For example, albums/7 with
        // "artist=?" becomes "(artist=?) AND (_id=7)", and a null selection becomes just "_id=7".
        selection = DatabaseUtils.concatenateWhere(selection, "_id=" + ContentUris.parseId(uri));
        // fall through: query the albums table with the id restriction
      case CODE_ALBUMS:
        return withNotificationUri(
            database.getReadableDatabase().query(AlbumTable.INSTANCE.getNAME(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder), uri);

      case CODE_TRACK_ID:
        // This is the same id restriction as for albums, applied here to the tracks table.
        selection = DatabaseUtils.concatenateWhere(selection, "_id=" + ContentUris.parseId(uri));
        // fall through: query the tracks table with the id restriction
      case CODE_TRACKS:
        return withNotificationUri(
            database.getReadableDatabase().query(TrackTable.INSTANCE.getNAME(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder), uri);
    }
    throw new IllegalArgumentException("Invalid Uri!");
  }

  public Cursor queryExternal(Uri uri,
                              String[] projection,
                              String selection,
                              String[] selectionArgs,
                              String sortOrder) {
    switch (URI_MATCHER.match(uri)) {
      case CODE_ALBUMS:
        // Projection, selection and sort go unchanged to MediaStore, so callers must use
        // MediaStore column names. Notifications are still registered on this provider's uri.
        return withNotificationUri(
            getContext().getContentResolver()
                .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder),
            uri);
      case CODE_TRACKS:
        // Only the tracks list adds is_music != 0, which leaves out audio entries not flagged as
        // music. Single track ids skip this filter.
        return withNotificationUri(getContext().getContentResolver()
            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                DatabaseUtils.concatenateWhere(selection, "is_music != 0"),
                selectionArgs,
                sortOrder), uri);
      case CODE_ALBUM_ID:
        // A single-id uri reuses its id as the MediaStore row id, so ids from this path are
        // MediaStore ids.
        return withNotificationUri(getContext().getContentResolver()
            .query(ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ContentUris.parseId(uri)),
                projection,
                selection,
                selectionArgs,
                sortOrder), uri);
      case CODE_TRACK_ID:
        return withNotificationUri(getContext().getContentResolver()
            .query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(uri)),
                projection,
                selection,
                selectionArgs,
                sortOrder), uri);
    }
    throw new IllegalArgumentException("Invalid query uri: " + uri);
  }

  public Cursor queryNone(Uri uri,
                          String[] projection,
                          String selection,
                          String[] selectionArgs,
                          String sortOrder) {
    switch (URI_MATCHER.match(uri)) {
      case CODE_ALBUMS:
      case CODE_ALBUM_ID:
        // The cursor is empty, and its columns are the schema map's values in the map's iteration
        // order. Consumers can still look up columns by name.
        return withNotificationUri(
            new MatrixCursor(AlbumTable.INSTANCE.getSCHEMA().values()
                .toArray(new String[AlbumTable.INSTANCE.getSCHEMA().size()])), uri);
      case CODE_TRACKS:
      case CODE_TRACK_ID:
        return withNotificationUri(
            new MatrixCursor(TrackTable.INSTANCE.getSCHEMA().values()
                .toArray(new String[TrackTable.INSTANCE.getSCHEMA().size()])), uri);
    }
    throw new IllegalArgumentException("Invalid query uri: " + uri);
  }

  @Override public String getType(@NonNull Uri uri) {
    return null;
  }

  /**
   * insert, delete and update store nothing. insert returns null and the other two report zero
   * rows.
   */
  @Override public Uri insert(@NonNull Uri uri, ContentValues values) {
    return null;
  }

  @Override public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override public int update(@NonNull Uri uri,
                              ContentValues values,
                              String selection,
                              String[] selectionArgs) {
    return 0;
  }

  /**
   * callProcessor is assigned when the instance is constructed, so it exists before any call
   * arrives.
   */
  @Override public Bundle call(@NonNull String method, String arg, Bundle extras) {
    return callProcessor.processCall(method, arg, extras);
  }

  /**
   * The processor receives this provider when it is constructed.
   */
  @NonNull public TrackProviderCallProcessor callProcessor = new TrackProviderCallProcessor(this);

  @Override public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) {
    switch (URI_MATCHER.match(uri)) {
      case CODE_TRACK_ID:
        // Only single-track uris can be opened. Album and list uris fall through to the throw.
        int dataSource = ContextExtensionsKt.getDataSource(getContext());
        // This lookup goes through the resolver with this provider's own uri, so it comes back
        // into query and then queryInternal. It reads the track row's URI column and opens
        // whatever uri is stored there.
        if (dataSource == DATA_SOURCE_INTERNAL) {
          // Resolve the stored file uri of the track and open that
          Cursor
              c =
              getContext().getContentResolver().query(uri, new String[] {SharedColumns.Companion.getURI()},
                  null,
                  null,
                  null);
          try {
            // A null cursor or an empty result, such as an unknown id, returns null instead of
            // throwing. The finally block closes the cursor on every path, including the
            // successful return.
            if (c != null && c.moveToFirst()) {
              return getContext().getContentResolver().openFileDescriptor(Uri.parse(c.getString(0)), mode);
            }
          } catch (FileNotFoundException ignore) {
            // A missing target file is logged and turned into a null return.
            Timber.e("FileNotFound opening: %s", uri);
          } finally {
            if (c != null) {
              c.close();
            }
          }
          return null;
        }
        if (dataSource == DATA_SOURCE_EXTERNAL) {
          try {
            // For external storage, the track id is used directly as the MediaStore media id.
            return getContext().getContentResolver()
                .openFileDescriptor(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    ContentUris.parseId(uri)), mode);
          } catch (FileNotFoundException ignore) {
            Timber.e("FileNotFound opening: %s", uri);
          }
          return null;
        }
        // Any other data source, such as YouTube, Spotify or none, breaks out to the same
        // exception as an unmatched uri.
        break;
    }
    throw new IllegalArgumentException("!");
  }
}
