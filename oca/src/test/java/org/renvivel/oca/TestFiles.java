package org.renvivel.oca;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the small header files the tests read.
 */
public class TestFiles {
    /**
     * Writes an .hdr text header: one FITS card a line, then END.
     * A card "DPR.CATG='SCIENCE'" is written as the HIERARCH ESO card.
     */
    public static File hdr(File dir, String name, String... cards) throws IOException {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        for (String card : cards) {
            int eq = card.indexOf('=');
            String key = card.substring(0, eq);
            if (key.indexOf('.') > 0)
                key = "HIERARCH ESO " + key.replace('.', ' ');
            w.write(String.format("%-8s= %s%n", key, card.substring(eq + 1)));
        }
        w.write("END\n");
        w.close();
        return f;
    }
}
