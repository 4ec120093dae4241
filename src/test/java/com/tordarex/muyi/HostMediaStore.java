/*
 * Serves MediaStore URIs from rows kept in memory, so app code that inserts, queries and opens
 * media works under Robolectric. install registers the provider under the MediaStore authority.
 * insert appends a row whose id is its 1-based position, with a path taken from DATA or built from
 * RELATIVE_PATH and DISPLAY_NAME under external storage. query, openFile and getType find rows
 * again by that id, or by table and path. update and delete change nothing, so ids keep matching
 * positions.
 */
package com.tordarex.muyi;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's MediaStore, which Robolectric lacks: rows of images and videos kept in memory, each
 * a file on the emulated external storage.
 */
public class HostMediaStore extends ContentProvider {
    /**
     * Each row holds a Long id, the table segment, an absolute file path and a MIME type. Rows are
     * only ever appended, so a row's id is its index plus one, which openFile and getType rely on.
     */
    private final List<Object[]> rows = new ArrayList<>(); // id, table, path, mime

    /**
     * Call this before the app touches MediaStore; each call sets up a new provider whose rows
     * start empty.
     */
    public static void install() {
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        // With no DATA the path is built under external storage: RELATIVE_PATH "Movies/muyi" and
        // DISPLAY_NAME "sample.mp4" give <external>/Movies/muyi/sample.mp4. Without those keys it
        // uses Pictures and a .jpg named by nanoTime.
        if (path == null) {
            String dir = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                    ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES;
            String name = values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                    ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : System.nanoTime() + ".jpg";
            path = new File(new File(Environment.getExternalStorageDirectory(), dir), name).getAbsolutePath();
        }
        // The third insert gets id 3 and is stored at index 2.
        long id = rows.size() + 1;
        rows.add(new Object[]{id, table(uri), path, values.getAsString(MediaStore.MediaColumns.MIME_TYPE)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Walks the rows from last to first, so the newest rows come first in the cursor.
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            // A URI with more than three segments carries an id (external/images/media/3 has four)
            // and matches only that row. Otherwise every row of the URI's table matches, narrowed
            // to the path in args[0] whenever any selection is given; the selection text itself is
            // never parsed.
            boolean match = uri.getPathSegments().size() > 3 ? row[0].equals(ContentUris.parseId(uri))
                    : row[1].equals(table(uri)) && (selection == null || row[2].equals(args[0]));
            if (match) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // Every projected column other than _ID gets the file path, whatever column
                    // was asked for.
                    values[c] = MediaStore.MediaColumns._ID.equals(projection[c]) ? row[0] : row[2];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File((String) rows.get((int) ContentUris.parseId(uri) - 1)[2]);
        // insert only records the path, so the folders are made here before the file is opened in
        // the caller's mode.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type given at insert, which is null if the caller gave none.
        return (String) rows.get((int) ContentUris.parseId(uri) - 1)[3];
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one row updated but stores nothing.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Removes nothing, so row ids stay equal to positions.
        return 0;
    }
}
