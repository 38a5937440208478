package com.lordavia.commonapi.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import logging.AppLogger;
import util.PrefUtil;

/**
 * Keeps objects (the logged-in user, cached discount and config, cloud tokens) as Java-serialized
 * files. A name is either an absolute path or a key, which names a file in the "objects" folder
 * of the app's storage. The objects must be Serializable.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static File getStorageDir(String name) {
        File dir = new File(PrefUtil.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static File fileOf(String keyOrPath) {
        return keyOrPath.startsWith(File.separator) ? new File(keyOrPath) : new File(getStorageDir("objects"), keyOrPath);
    }

    /**
     * The stored object, or null when nothing (readable) is stored under the name.
     */
    public static Object readObject(String keyOrPath) {
        File file = fileOf(keyOrPath);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            AppLogger.warn("readObject " + keyOrPath, e);
            return null;
        }
    }

    /**
     * As readObject(name), and null when the stored object is not of the class asked for.
     */
    public static <T> T readObject(String key, Class<T> cls) {
        Object object = readObject(key);
        return cls.isInstance(object) ? cls.cast(object) : null;
    }

    public static <T> T loadObject(String key, Class<T> cls) {
        return readObject(key, cls);
    }

    /**
     * Stores the object under the name; null removes what is stored there.
     */
    public static void writeObject(Object object, String keyOrPath) {
        File file = fileOf(keyOrPath);
        if (object == null) {
            file.delete();
            return;
        }
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            AppLogger.warn("writeObject " + keyOrPath, e);
            file.delete();
        }
    }

    public static void saveObject(Object object, String keyOrPath) {
        writeObject(object, keyOrPath);
    }

    public static void saveValue(String value, String key) {
        writeObject(value, key);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static boolean copyUriToFile(Uri uri, File file) {
        try (InputStream in = PrefUtil.getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            AppLogger.warn("copyUriToFile " + uri, e);
            return false;
        }
    }
}
