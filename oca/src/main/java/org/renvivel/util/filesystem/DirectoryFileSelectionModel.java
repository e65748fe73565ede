package org.renvivel.util.filesystem;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Selects the files of one directory (not of its sub-directories), or a
 * given list of files.
 */
public class DirectoryFileSelectionModel implements FileSelectionModel {
    private Vector<String> files = new Vector<String>();

    /**
     * @param dir the directory whose files are selected
     */
    public DirectoryFileSelectionModel(String dir) {
        File[] entries = new File(dir).listFiles();
        if (entries == null)
            return;
        Arrays.sort(entries);
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isFile())
                files.add(entries[i].getPath());
        }
    }

    /**
     * @param files the paths of the selected files
     */
    public DirectoryFileSelectionModel(String[] files) {
        this.files.addAll(Arrays.asList(files));
    }

    public Vector getFileList() {
        return files;
    }
}
