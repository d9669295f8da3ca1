package com.zennomex.addmusic.models;

import android.view.View;

/**
 * One walkthrough step: the view it points at, with its title and description.
 */
public class TapTarget {
    private final String title;
    private final String desc;
    private final View view;

    public TapTarget(String title, String desc, View view) {
        this.title = title;
        this.desc = desc;
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public View getView() {
        return view;
    }
}
