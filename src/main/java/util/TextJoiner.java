/*
 * Uses java.io.File so the platform's separator is put between folder and name.
 */
package util;

import java.io.File;

/**
 * Joins a folder and a file name into a path.
 */
public final class TextJoiner {

    public static String join(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
