/*
 * Loads five typefaces from the app's assets/fonts folder and keeps them in public static fields
 * for reuse. The fields stay null until init runs, and each getter reads its file from assets anew
 * on every call, while the fields hold the instances made by the last init.
 */
package com.zennomex.addmusic.Utils.ui;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    private FontUtils(){}
    public static Typeface fontAlbas;
    public static Typeface fontAlba;
    public static Typeface fontAlbam;
    public static Typeface fonthiruko;
    public static Typeface fonthirukoLight;

    public static void init(Context context){
       fontAlbas = getAlbasFont(context);
       fontAlba = getAlbaFont(context);
       fontAlbam = getAlbamFont(context);
       fonthiruko = getHirukoFont(context);
       fonthirukoLight = getHirukoLightFont(context);
    }
    /**
     * Typeface.createFromAsset throws if the asset is missing, so these paths must match the asset
     * file names exactly, including case.
     */
    public static Typeface getAlbasFont(Context context){
        return Typeface.createFromAsset(context.getAssets(),"fonts/ALBAS.TTF");
    }
    public static Typeface getAlbaFont(Context context){
        return Typeface.createFromAsset(context.getAssets(),"fonts/ALBA.TTF");
    }
    public static Typeface getAlbamFont(Context context){
        return Typeface.createFromAsset(context.getAssets(),"fonts/ALBAM.TTF");
    }
    public static Typeface getHirukoFont(Context context){
        return Typeface.createFromAsset(context.getAssets(),"fonts/HirukoBlackAlternate.ttf");
    }
    public static Typeface getHirukoLightFont(Context context){
        return Typeface.createFromAsset(context.getAssets(),"fonts/HirukoPro-Light.otf");
    }


}
