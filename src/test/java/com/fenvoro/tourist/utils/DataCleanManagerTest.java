/*
 * Checks DataCleanManager on real files in a JUnit temporary folder. getCacheSize should sum file
 * lengths through sub-folders and print the total with a unit. deleteFolderFile should empty a
 * folder, and remove the path itself only when its flag is true.
 */
package com.fenvoro.tourist.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataCleanManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Makes a file of the given length by setting a RandomAccessFile's length, so no bytes have to
     * be written; the try block closes the file.
     */
    private static File file(File dir, String name, long length) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        return f;
    }

    @Test
    public void sizesCountNestedFilesWithUnits() throws Exception {
        File cache = tmp.newFolder("cache");
        assertEquals("0Byte", DataCleanManager.getCacheSize(cache));
        file(cache, "a", 500);
        assertEquals("500Byte", DataCleanManager.getCacheSize(cache));
        File sub = new File(cache, "img");
        sub.mkdir();
        file(sub, "b", 1036);
        // 500 + 1036 = 1536 bytes, and 1536 / 1024 = 1.5, which is shown with two decimals.
        assertEquals("1.50KB", DataCleanManager.getCacheSize(cache));
        file(sub, "c", 3 * 1024 * 1024);
        // 1536 bytes plus 3 × 1048576 is 3147264 bytes, about 3.0015 MiB, which rounds to
        // "3.00MB".
        assertEquals("3.00MB", DataCleanManager.getCacheSize(cache));
    }

    @Test
    public void deletesContentsAndThePathOnlyWhenAsked() throws Exception {
        File cache = tmp.newFolder("cache");
        File sub = new File(cache, "img");
        sub.mkdir();
        file(sub, "b", 10);
        file(cache, "a", 10);
        DataCleanManager.deleteFolderFile("" + cache, false);
        assertTrue(cache.isDirectory());
        assertEquals(0, cache.list().length);

        File prefs = file(tmp.getRoot(), "locate.xml", 10);
        DataCleanManager.deleteFolderFile(prefs.getPath(), true);
        assertFalse(prefs.exists());

        file(cache, "a", 10);
        DataCleanManager.deleteFolderFile(cache.getPath(), true);
        assertFalse(cache.exists());
    }
}
