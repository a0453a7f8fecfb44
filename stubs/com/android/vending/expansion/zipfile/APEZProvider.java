/*
 * Replacement for the zip_file library's APEZProvider (not served by any registry): a
 * ContentProvider that serves the expansion files' entries by the path of the URI,
 * content://<authority>/<entry path>, under the authority its subclass returns. The versions come
 * from the app's integer resources main_version and patch_version.
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class APEZProvider extends ContentProvider {

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    private ZipResourceFile zipFile() throws IOException {
        Context c = getContext();
        int main = c.getResources().getInteger(c.getResources().getIdentifier("main_version", "integer", c.getPackageName()));
        int patch = c.getResources().getInteger(c.getResources().getIdentifier("patch_version", "integer", c.getPackageName()));
        return APKExpansionSupport.getAPKExpansionZipFile(c, main, patch);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        if (path.startsWith("/")) path = path.substring(1);
        AssetFileDescriptor afd;
        try {
            afd = zipFile().getAssetFileDescriptor(path);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        if (afd == null) throw new FileNotFoundException(path);
        return afd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openAssetFile(uri, mode).getParcelFileDescriptor();
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/asset";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query returns null in this stub, unlike the library's APEZProvider, which answers
        // with a cursor describing the expansion files' entries.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
