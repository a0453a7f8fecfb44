/*
 * Replacement for the zip_file library's APKExpansionSupport (not served by any registry): finds
 * main.<version>.<package>.obb and patch.<version>.<package>.obb under
 * <external storage>/Android/obb/<package>/ and opens them as one ZipResourceFile, the patch's
 * entries winning.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile zip = null;
        String[] files = {
                mainVersion > 0 ? "main." + mainVersion + "." + packageName + ".obb" : null,
                patchVersion > 0 ? "patch." + patchVersion + "." + packageName + ".obb" : null};
        for (String name : files) {
            File file = name == null ? null : new File(dir, name);
            if (file == null || !file.isFile()) continue;
            if (zip == null) zip = new ZipResourceFile(file.getPath());
            else zip.addPatchFile(file.getPath());
        }
        if (zip == null) throw new IOException("No expansion file in " + dir);
        return zip;
    }
}
