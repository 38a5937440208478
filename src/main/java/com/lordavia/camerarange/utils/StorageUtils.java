/*
 * Static helpers for file storage: a lookup table from file extensions to MIME types, saving a
 * Bitmap as a JPEG in a new image file from CropFileManager, deleting the regular files under a
 * path recursively, and mapping the strings "image", "video" and "audio" to a PathType. The only
 * shared state is the MIME table, which is filled once when the class loads.
 */
package com.lordavia.camerarange.utils;

import android.content.Context;
import android.graphics.Bitmap;

import logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import storage.CropFileManager;

public abstract class StorageUtils {
    /**
     * Keys are bare lower-case extensions without the dot, and lookups are exact, so "jpg" is
     * found but "JPG" or "jpeg" are not. Some keys share a type; for example, "mp3" and "mpga"
     * both give audio/mpeg. The map is public and mutable, so callers can add entries at runtime.
     */
    public static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("mpga", "audio/mpeg");
        MIME_TYPES.put("pbm", "image/x-portable-bitmap");
        MIME_TYPES.put("pcm", "audio/x-pcm");
        MIME_TYPES.put("pgm", "image/x-portable-graymap");
        MIME_TYPES.put("pict", "image/pict");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("pnm", "image/x-portable-anymap");
        MIME_TYPES.put("pntg", "image/x-macpaint");
        MIME_TYPES.put("ppm", "image/x-portable-pixmap");
        MIME_TYPES.put("qt", "video/quicktime");
        MIME_TYPES.put("ra", "audio/x-pn-realaudio");
        MIME_TYPES.put("ras", "image/x-cmu-raster");
        MIME_TYPES.put("snd", "audio/basic");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("tiff", "image/tiff");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("wbmp", "image/vnd.wap.wbmp");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("3gp", "video/3gpp");

        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("zip", "application/zip");
    }

    /**
     * Writes the bitmap at full JPEG quality (100) and returns the new file's absolute path. If
     * creating, writing or flushing fails, it logs the error and returns null instead of throwing.
     * The finally block closes the stream on both paths after the return value has been computed.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            File file = CropFileManager.createFile(CropFileManager.TYPE_IMAGE);

            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

            return file.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.error("saveImageToGallery compress error!", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    AppLogger.error("saveImageToGallery compress error!", e);
                }
            }
        }
        return null;
    }

    /**
     * 递归删除文件及其子目录下所有文件
     */
    public static void delete(File file) {
        // Only regular files are removed; directories are walked but left in place, so a deleted
        // tree keeps its empty folders. A path that does not exist is neither a file nor a
        // directory and is ignored.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int j = 0; j < files.length; j++) {
                delete(files[j]);
            }
        }
    }

    /**
     * 递归删除文件及其子目录下所有文件
     *
     * @param path 文件/文件夹路径
     */
    public static void delete(String path) {
        File file = new File(path);
        delete(file);
    }

    public enum PathType {
        Image, Video, Audio;

        /**
         * Matching is exact and case-sensitive: "image" gives Image, but "Image", any other
         * string, or null gives null.
         */
        public static PathType getType(String path) {
            if ("image".equals(path)) {
                return Image;
            } else if ("video".equals(path)) {
                return Video;
            } else if ("audio".equals(path)) {
                return Audio;
            }
            return null;
        }
    }
}
