/*
 * Picks a folder named by Constants.GALLERY_NAME, on external storage when it is mounted and in
 * the app cache directory otherwise, creating it if absent. The result is kept in a static field,
 * which is what gets returned.
 */
package com.zennomex.addmusic.Utils.storage;

import android.content.Context;
import android.os.Environment;

import com.zennomex.addmusic.constants.Constants;

import java.io.File;

public class GetFolderPath {

    static String folderPath;

    public static String getFolderPath(Context context) {
        if (isSdPresent()) {
                    try{
                        File galleryFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ Constants.GALLERY_NAME);
                        if (!galleryFolder.exists()) {
                            galleryFolder.mkdirs();
                            folderPath = galleryFolder.getAbsolutePath();
                        } else if (galleryFolder.exists()) {
                            folderPath = galleryFolder.getAbsolutePath();
                        }
                    }catch (Exception ex)
                    {
                    }
                // This runs after the try block and overwrites what it set, so the mounted case
                // returns the external path with a trailing slash even if mkdirs failed.
                folderPath= Environment.getExternalStorageDirectory().getPath()+"/"+Constants.GALLERY_NAME+"/";

        } else {
            // If this block throws, folderPath keeps its previous value, which is null before any
            // earlier successful call.
            try{
                // Cache-directory fallback; like the external path, it ends in a slash.
                File cacheFolder= new File(context.getCacheDir(), Constants.GALLERY_NAME + "/");
                if (!cacheFolder.exists()) {
                    cacheFolder.mkdirs();
                    folderPath=cacheFolder.getAbsolutePath()+"/";
                }else if(cacheFolder.exists()){
                    folderPath=cacheFolder.getAbsolutePath()+"/";
                }
            }catch (Exception ex){

            }
        }
        return folderPath;
    }

    public static boolean isSdPresent() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
}
