/*
 * Checks GetFolderPath with external storage not mounted, where the folder is under the app's
 * cache folder, and mounted, where it is under external storage. In both cases the path ends in
 * the gallery name and a slash, and the folder already exists as a directory.
 */
package com.zennomex.addmusic.Utils.storage;

import android.content.Context;
import android.os.Environment;

import com.zennomex.addmusic.AppRun;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GetFolderPathTest extends AppRun {

    @Test
    public void bothStoragesGiveTheGalleryFolderEndingInASeparator() {
        Context context = RuntimeEnvironment.getApplication();
        String cache = GetFolderPath.getFolderPath(context);
        assertEquals(context.getCacheDir() + "/AddMusic/", cache);
        assertTrue(new File(cache).isDirectory());

        // Mounting external storage between the two calls is what moves the second result out of
        // the cache folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String external = GetFolderPath.getFolderPath(context);
        assertEquals(Environment.getExternalStorageDirectory() + "/AddMusic/", external);
        assertTrue(new File(external).isDirectory());
    }
}
