package org.renvivel.util.filesystem;

import java.util.Vector;

/**
 * A way of choosing the files to read.
 */
public interface FileSelectionModel {
    /**
     * @return the paths of the selected files, as Strings
     */
    public Vector getFileList();
}
