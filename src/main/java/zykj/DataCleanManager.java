/*
 * Recursively empties a directory tree, deleting each entry only after its own contents are gone.
 */
package zykj;

import java.io.File;

public class DataCleanManager {
    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void cleanCustomCache(String dirPath) {
        deleteContents(new File(dirPath));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // A null listing, as for a plain file, ends the recursion.
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
