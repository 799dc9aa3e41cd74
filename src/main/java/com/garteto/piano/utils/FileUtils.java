package com.garteto.piano.utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * The files in dir, or null when dir is not a directory.
     */
    public static List<File> listFilesInDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Fails when the source is missing or the target already exists.
     */
    public static boolean renameFile(String filePath, String newPath) {
        File file = new File(filePath);
        File newFile = new File(newPath);
        if (!file.exists() || newFile.exists()) {
            return false;
        }
        return file.renameTo(newFile);
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time into epoch milliseconds; -1 when it does not parse.
     */
    public static long string2Milliseconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
