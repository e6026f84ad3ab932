package com.galsadex.emergency;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store under Robolectric (which has none): the scanner that a camera intent's
 * output file is handed to (Android turns file:// outputs of apps targeting SDK < 30 into the
 * media uri the scanner gives, which the camera then writes), and the pictures on the device,
 * listed with their folder as the album screen reads them. Register with
 * {@code Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY)}.
 */
public class MediaStoreStandIn extends ContentProvider {
    /** Picture files on the device, newest first. */
    public static final List<File> pictures = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "scan_file" of a path: its media uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        pictures.add(0, new File(arg));
        out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(pictures.size())).build());
        return out;
    }

    /** The file behind a media uri (what a camera writes to). */
    public static File file(Uri uri) {
        return pictures.get(pictures.size() - Integer.parseInt(uri.getLastPathSegment()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < pictures.size(); i++) {
            File f = pictures.get(i);
            Object[] row = new Object[projection.length];
            int id = pictures.size() - i;
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                row[c] = column.equals(MediaStore.Images.Media._ID) ? (Object) id
                        : column.equals(MediaStore.Images.Media.DATA) ? f.getAbsolutePath()
                        : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? f.getParentFile().getName() : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
