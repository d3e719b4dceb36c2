/*
 * Checks Config's static storage paths for the two app types and its external path lookup.
 * initPath fills the path arrays from TYPE_APP under the external Android/data folder, and for the
 * normal type it roots them in an existing older folder under its package. The second test repeats
 * the mount-table parse on the host machine and expects getExterPath to give the same answer.
 */
package com.fennotia.readerkids;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** The storage paths of both app types, and the external path read from the mount list. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Test
    public void pathsFollowTheAppTypeAndKeepAnOldFolder() {
        String data = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
        try {
            // TYPE_APP is static, so the finally block resets it to normal for later tests.
            Config.TYPE_APP = Config.TYPE_APP_SS;
            Config.initPath(RuntimeEnvironment.getApplication());
            assertEquals("babyclub", Config.sdcardName);
            assertEquals(data + "com.babyfunclab.gl/cache", Config.ROOT_PATH[Config.MAIN_INDEX]);
            assertEquals(data + "com.babyfunclab.gl/cache/cover/", Config.COVER_PATH[0]);
            assertEquals(data + "com.babyfunclab.gl/cache/keys.properties", Config.PROPERTIES_PATH[0]);

            Config.TYPE_APP = Config.TYPE_APP_NORMAL;
            // The folder must exist before initPath runs for the normal type to root its paths
            // there; mkdirs returning true also shows it was not left over from earlier.
            assertTrue(new File(data + "com.renrilia.gl/daishutiaotiao").mkdirs());
            Config.initPath(RuntimeEnvironment.getApplication());
            assertEquals(data + "com.renrilia.gl/daishutiaotiao", Config.ROOT_PATH[0]);
            assertEquals(data + "com.renrilia.gl/daishutiaotiao/book/", Config.BOOK_PATH[0]);
            assertEquals(data + "com.renrilia.gl/daishutiaotiao/splash.jpg", Config.SPLASH2_IMG);
        } finally {
            Config.TYPE_APP = Config.TYPE_APP_NORMAL;
        }
    }

    @Test
    public void externalPathIsTheLastFatOrFuseMountOfThisMachine() throws Exception {
        String expected = "";
        Process mount = Runtime.getRuntime().exec("mount");
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(mount.getInputStream()))) {
            // Every match overwrites expected, so the last fat or fuse line wins.
            for (String line; (line = lines.readLine()) != null;) {
                String[] columns = line.split(" ");
                if (line.contains("secure") || line.contains("asec") || columns.length < 2) {
                    continue;
                }
                // For a fat line, "/dev/sda on /mnt/usb type vfat" has "on" in the second column,
                // so the path is the third column, /mnt/usb; otherwise it is the second column, as
                // for fuse lines.
                if (line.contains("fat")) {
                    expected = columns[1].equals("on") ? columns[2] : columns[1];
                } else if (line.contains("fuse")) {
                    expected = columns[1];
                }
            }
        }
        assertEquals(expected, Config.getExterPath());
    }
}
