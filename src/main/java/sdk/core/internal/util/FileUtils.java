/*
 * Reads licence text from a given path. It also writes, locates and checks the downloaded copy,
 * which lives under the fixed name qn_config_file in the app's private files directory.
 */
package sdk.core.internal.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads licence files from plain paths and keeps the downloaded copy in the app's files folder.
 */
public class FileUtils {
    private static final String LOCAL_FILE = "qn_config_file";

    public static boolean isFileValid(Context context, String path) {
        // An empty or null path is false, and so is a directory, because isFile is true only for
        // regular files.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The file's text, or "" when it can't be read.
     */
    public static String readFile(Context context, String path) {
        try {
            // Decodes the whole file as UTF-8.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure gives "", which callers cannot tell apart from an empty file.
            return "";
        }
    }

    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), LOCAL_FILE).getAbsolutePath();
    }

    public static boolean writeLocalFile(Context context, String content) {
        try {
            // Files.write creates the file or overwrites it completely; any IOException gives
            // false.
            Files.write(new File(getLocalFilePath(context)).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasLocalFile(Context context) {
        return new File(getLocalFilePath(context)).isFile();
    }
}
