/*
 * Replacement for the zip_file library's ZipResourceFile (Google's APK expansion library, not
 * served by any registry): reads the entries of one or more expansion zips, a later (patch) file's
 * entries replacing an earlier (main) file's entries of the same path. A stored entry can be handed
 * out as an AssetFileDescriptor pointing at its bytes inside the zip; a missing entry gives null.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    /** Where one entry's bytes lie inside its zip. */
    static class Entry {
        File zip;
        String name;
        int method;
        long offset;
        long length;
    }

    private final HashMap<String, Entry> entries = new HashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Adds the entries of another zip; they replace earlier ones with the same path. */
    public void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long eocd = findEndOfCentralDirectory(raf);
            raf.seek(eocd + 10);
            int count = readShort(raf);
            raf.seek(eocd + 16);
            long pos = readInt(raf);
            for (int i = 0; i < count; i++) {
                raf.seek(pos);
                if (readInt(raf) != 0x02014b50) throw new IOException("Bad central directory in " + zipFileName);
                raf.seek(pos + 10);
                Entry e = new Entry();
                e.zip = file;
                e.method = readShort(raf);
                raf.seek(pos + 20);
                e.length = readInt(raf);
                raf.seek(pos + 28);
                int nameLen = readShort(raf);
                int extraLen = readShort(raf);
                int commentLen = readShort(raf);
                raf.seek(pos + 42);
                long localHeader = readInt(raf);
                byte[] name = new byte[nameLen];
                raf.readFully(name);
                e.name = new String(name, "UTF-8");
                raf.seek(localHeader + 26);
                e.offset = localHeader + 30 + readShort(raf) + readShort(raf);
                entries.put(e.name, e);
                pos += 46 + nameLen + extraLen + commentLen;
            }
        }
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        Entry e = entries.get(assetPath);
        if (e == null) return null;
        final ZipFile zip = new ZipFile(e.zip);
        ZipEntry entry = zip.getEntry(assetPath);
        return new java.io.FilterInputStream(zip.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                super.close();
                zip.close();
            }
        };
    }

    /** Only an uncompressed (stored) entry can be read through a file descriptor. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry e = entries.get(assetPath);
        if (e == null || e.method != ZipEntry.STORED) return null;
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.zip, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, e.offset, e.length);
        } catch (IOException ex) {
            return null;
        }
    }

    private static long findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
        for (long pos = raf.length() - 22; pos >= Math.max(0, raf.length() - 65557); pos--) {
            raf.seek(pos);
            if (readInt(raf) == 0x06054b50) return pos;
        }
        throw new IOException("Not a zip file");
    }

    private static int readShort(RandomAccessFile raf) throws IOException {
        return raf.read() | raf.read() << 8;
    }

    private static long readInt(RandomAccessFile raf) throws IOException {
        return (readShort(raf) | (long) readShort(raf) << 16) & 0xffffffffL;
    }
}
