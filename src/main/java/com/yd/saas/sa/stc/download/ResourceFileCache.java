/*
 * Maps a creative url to a fixed file path by hashing it, so the same url always finds the same
 * file on disk. The constructor reads the context from StarsCoreSdk and builds the folder tree, so
 * that context must exist before getInstance is first called. readCachedBytes chooses the folder
 * by ResourceType and loads the whole file into memory.
 */
package com.yd.saas.sa.stc.download;

import android.content.Context;
import android.text.TextUtils;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.open.logging.StarsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Creative files under cacheDir/com.yd.saas.opensdk, one folder per kind, each file named by the
 * MD5 of its url. Red-packet icons sit directly in cacheDir.
 */
public class ResourceFileCache {

    public static final class InstanceHolder {
        public static final ResourceFileCache INSTANCE = new ResourceFileCache();
    }

    public File cacheDir;
    public File imageDir;
    public File videoDir;
    public File iconDir;
    public File tempDir;

    public static ResourceFileCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ResourceFileCache() {
        Context context = StarsCoreSdk.getInstance().getContext();
        cacheDir = new File(context.getCacheDir(), "com.yd.saas.opensdk");
        imageDir = new File(cacheDir, "image");
        videoDir = new File(cacheDir, "video");
        iconDir = new File(cacheDir, "icon");
        tempDir = new File(cacheDir, "temp");
        createDirs();
    }

    public void createDirs() {
        for (File dir : new File[]{cacheDir, imageDir, videoDir, iconDir, tempDir}) {
            // The mkdirs result is not checked. If a folder cannot be made, lookups in it find no
            // file and readCachedBytes returns null.
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public File getImageFile(String url) {
        return new File(imageDir, digestHex(url, "MD5"));
    }

    public File getVideoFile(String url) {
        return new File(videoDir, digestHex(url, "MD5"));
    }

    public File getIconFile(String url) {
        return new File(iconDir, digestHex(url, "MD5"));
    }

    /**
     * The bytes of a cached file, or null when the url is empty or the file is not there.
     */
    public byte[] readCachedBytes(String url, ResourceType type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file;
        switch (type) {
            case ICON:
                file = getIconFile(url);
                break;
            case VIDEO:
                file = getVideoFile(url);
                break;
            case RED_PACKET:
                file = new File(cacheDir, digestHex(url, "MD5"));
                break;
            // Any type other than ICON, VIDEO and RED_PACKET reads from the image folder.
            default:
                file = getImageFile(url);
                break;
        }
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            // A single read may return fewer bytes than asked, so it loops until the buffer is
            // full or the stream ends.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            return bytes;
        } catch (Exception e) {
            // A read error is logged and gives null, the same result as a missing file.
            StarsLog.e(e);
            return null;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file, which ends the recursion. Children go first
        // because File.delete removes only an empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Lower-case hex digest of text with the given algorithm ("MD5").
     */
    public String digestHex(String text, String algorithm) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // For a byte, %02x prints the unsigned value as two digits, so a negative byte
                // gives no sign. MD5's 16 bytes therefore give a 32-character name.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            StarsLog.e(e);
            // If hashing fails, the decimal hashCode of the text becomes the name, which is still
            // the same for the same url.
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }
}
