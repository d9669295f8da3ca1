package com.zennomex.addmusic.constants;

public class Constants {
    /**
     * The folder the merged videos go to, and the first part of their file names.
     */
    public static final String GALLERY_NAME = "AddMusic";
}
