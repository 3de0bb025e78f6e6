/* Replacement for the outside SDK com.secure.comm (not available): file helpers. */
package com.secure.comm.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class SPFileUtil {
    public static byte[] readFile(String path) throws IOException {
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        return Files.readAllBytes(new File(path).toPath());
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** True when the path climbs out of its folder (".." parts), which every caller refuses. */
    public static boolean isFileValid(String path) {
        if (path == null) return false;
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) return true;
        }
        return false;
    }
}
