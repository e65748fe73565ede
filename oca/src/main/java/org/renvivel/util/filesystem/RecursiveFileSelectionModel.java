/*
 * Gathers the path of every non-directory entry below a root directory, descending depth-first
 * into sub-directories in path order; the list is built once by the constructor and getFileList
 * returns it.
 */
package org.renvivel.util.filesystem;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Selects all the files below a directory, sub-directories included.
 */
public class RecursiveFileSelectionModel implements FileSelectionModel {
    private Vector<String> files = new Vector<String>();

    public RecursiveFileSelectionModel(String rootDir) {
        add(new File(rootDir));
    }

    private void add(File dir) {
        File[] entries = dir.listFiles();
        // listFiles gives null for a non-directory or an I/O error, so such a root yields an empty
        // list.
        if (entries == null)
            return;
        Arrays.sort(entries);
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isDirectory())
                add(entries[i]);
            else
                files.add(entries[i].getPath());
        }
    }

    public Vector getFileList() {
        return files;
    }
}
