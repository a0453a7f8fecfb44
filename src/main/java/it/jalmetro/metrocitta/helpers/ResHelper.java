/*
 * Finds and reads the app's APK expansion (OBB) files. getAPKExpansionFiles only lists which main
 * and patch files exist on external storage, while the other methods open the main and patch files
 * together as one ZipResourceFile, with version numbers taken from integer resources, and read
 * entries from it by path. Drawables are looked up under res/drawable and audio under res/raw,
 * with an Italian variant tried first. Failures are logged and returned as null, so callers must
 * check for null.
 */
package it.jalmetro.metrocitta.helpers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import it.jalmetro.metrocitta.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

/**
 * A class designed to read files from an expansion file (zip)
 */
public class ResHelper {

    private static final String TAG = "ResHelper";
    /**
     * Joined to the external storage root and the package name to give the folder that holds the
     * expansion files.
     */
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * @param mainVersion main version number
     * @param patchVersion patch version number
     * @return an Array of Strings containing the paths of all relevant APK expansions
     */
    public static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {

        String packageName = ctx.getPackageName();
        Vector<String> ret = new Vector<String>();
        // When external storage is not mounted, or the folder does not exist, nothing is added and
        // an empty array is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);

            // Check that expansion file path exists
            if (expPath.exists()) {
                if (mainVersion > 0) {
                    // Names follow main.<version>.<package>.obb, e.g. main version 3 for package p
                    // gives <root>/Android/obb/p/main.3.p.obb; a version of 0 or below skips the
                    // file.
                    String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    File main = new File(strMainPath);
                    // Only paths that exist as regular files are kept, so the result holds 0, 1 or
                    // 2 entries, main before patch.
                    if (main.isFile()) {
                        ret.add(strMainPath);
                    }
                }
                if (patchVersion > 0) {
                    String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    File main = new File(strPatchPath);
                    if (main.isFile()) {
                        ret.add(strPatchPath);
                    }
                }
            }
        }
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }

    public static InputStream readFromMergedExpFile(Context context, String file) {
        try {
            // The versions used to locate the main and patch files come from the integer resources
            // main_version and patch_version.
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, context.getResources().getInteger(R.integer.main_version),
                    context.getResources().getInteger(R.integer.patch_version));
            Hell.d("fileName = " + file);
            // An IOException while opening the expansion files is logged and turns into a null
            // return.
            return expansionFile.getInputStream(file);
        } catch (IOException e) {
            Hell.e(TAG, "Error while getting merged expansion file");
            e.printStackTrace();
        }
        return null;
    }


    public static AssetFileDescriptor getZipAssetFileDescriptor(Context context, String file) {
        try {
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, context.getResources().getInteger(R.integer.main_version),
                    context.getResources().getInteger(R.integer.patch_version));
            Hell.d("fileName = " + file);
            // Gives a descriptor with a start offset and length into the zip rather than a stream,
            // which is the form MediaPlayer.setDataSource takes below.
            return expansionFile.getAssetFileDescriptor(file);
        } catch (IOException e) {
            Hell.e(TAG, "Error while getting merged expansion file");
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getDrawable(Context context, String fileName) {
        // Entries live under res/drawable/ in the zip; the stream is closed once the drawable is
        // decoded, and a failing close is ignored because the drawable is already built.
        InputStream inputStream = readFromMergedExpFile(context, "res/drawable/" + fileName);
        if (inputStream != null) {
            Drawable drawable = Drawable.createFromStream(inputStream, fileName);
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            return drawable;
        }
        return null;
    }

    /**
     * Tries res/raw-it/<name> first when the default locale's language is "it", then
     * res/raw/<name>; for any other language both lookups use res/raw/<name>. The returned player
     * is already prepared and is not released here, so the caller must release it.
     */
    public static MediaPlayer getMediaPlayer(Context context, String fileName) {
        // localized media first, if defined
        AssetFileDescriptor afd = getZipAssetFileDescriptor(context, "res/raw"
                + (Locale.getDefault().getLanguage().equals("it") ? "-it" : "") + "/" + fileName);
        if (afd != null) {
            MediaPlayer player = new MediaPlayer();
            try {
                // The descriptor is closed right after setDataSource and before prepare(); if
                // either step throws, the player is released, the descriptor is closed again and
                // null is returned.
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                player.prepare();
            } catch (IOException e) {
                Hell.e(TAG, "Error while setting data source for " + fileName);
                e.printStackTrace();
                player.release();
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
                return null;
            }
            return player;
        }
        else {
            // Same steps as above, for the path without a language suffix.
            afd = getZipAssetFileDescriptor(context, "res/raw/" + fileName);
            if (afd != null) {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    player.prepare();
                } catch (IOException e) {
                    Hell.e(TAG, "Error while setting data source for " + fileName);
                    e.printStackTrace();
                    player.release();
                    try {
                        afd.close();
                    } catch (IOException ignored) {
                    }
                    return null;
                }
                return player;
            }
            else {
                // Reached only when neither lookup gives a descriptor.
                Hell.e("Error while getting media, returning null.");
                return null;
            }
        }
    }

}
