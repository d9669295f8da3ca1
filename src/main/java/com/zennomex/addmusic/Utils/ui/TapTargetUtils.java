/*
 * Builds walkthrough overlays from the app's TapTarget models with the TapTargetView library,
 * either as a sequence or as a single target. getTapTargets converts each model through
 * getTapTarget, giving id 0 or 1 by matching its title against two string resources and -1
 * otherwise. The sequence listener uses those ids to mark walkthrough steps in PreferencesHelper
 * and call into VideoPlayerActivity or AddMusicActivity. The Context must be an Activity, and for
 * ids 0 and 1 it must be the matching activity class.
 */
package com.zennomex.addmusic.Utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.zennomex.addmusic.ApplicationController;
import com.zennomex.addmusic.R;
import com.zennomex.addmusic.Utils.pref.PreferencesHelper;
import com.zennomex.addmusic.activities.AddMusicActivity;
import com.zennomex.addmusic.activities.VideoPlayerActivity;
import com.zennomex.addmusic.models.TapTarget;

import java.util.ArrayList;
import java.util.List;

public class TapTargetUtils {
    /**
     * Casting the Context to Activity throws ClassCastException for a non-Activity Context; for a
     * null or empty list getTapTargets yields null, which is passed straight to targets.
     */
    public void startTapTargetSequence(final Context context, ArrayList<TapTarget> tapTargetList) {
        new TapTargetSequence((Activity) context)
                .targets(getTapTargets(context, tapTargetList))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        ApplicationController.isWalkthroughShowing = false;
                        // Finish and cancel take the same path, so a skipped walkthrough is
                        // recorded as done just like a completed one.
                        PreferencesHelper.getInstance().setBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_DONE, true);
                    }

                    @Override
                    public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget lastTarget, boolean targetClicked) {
                        // Id 0 marks the add-audio title and id 1 the add-music title; the
                        // preference is written before the activity cast, so it is saved even if
                        // the cast throws because the sequence was started from another activity.
                        if (lastTarget.id() == 0) {
                            PreferencesHelper.getInstance().setBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_RECORD_AUDIO_DONE, true);
                            ((VideoPlayerActivity) context).onRecordClick();
                        } else if (lastTarget.id() == 1) {
                            PreferencesHelper.getInstance().setBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_ADD_MUSIC_DONE, true);
                            ((AddMusicActivity) context).selectAudio();
                        }
                    }

                    @Override
                    public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget lastTarget) {
                        ApplicationController.isWalkthroughShowing = false;
                        PreferencesHelper.getInstance().setBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_DONE, true);
                    }
                }).start();
    }

    public void startTapTarget(Context context, TapTarget tapTarget) {
        // Single targets use id -1 and are tinted, so the id checks of the sequence listener never
        // apply here.
        TapTargetView.showFor((Activity) context, getTapTarget(context, tapTarget, true, -1), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
            }
        });
    }

    private com.getkeepsafe.taptargetview.TapTarget getTapTarget(Context context, TapTarget tapTarget, boolean isTargetTransparent, int id) {
        // Pixel dimensions are divided by screen density to get dp for the library, e.g. 30px at
        // density 1.5 gives 20; the inner cast truncates the pixels first and the outer one
        // truncates the quotient. isTargetTransparent drives only tintTarget, while
        // transparentTarget stays false.
        return com.getkeepsafe.taptargetview.TapTarget.forView(tapTarget.getView(), tapTarget.getTitle(), tapTarget.getDesc())
                .id(id)
                .outerCircleColor(R.color.outer_circle_color_1)      // Specify a color for the outer circle
                .outerCircleAlpha(0.99f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.text_color)   // Specify a color for the target circle
                .titleTextSize((int) ((int) context.getResources().getDimension(R.dimen.title_size) / context.getResources().getDisplayMetrics().density))                  // Specify the size (in dp) of the title text
                .titleTextColor(R.color.text_color)      // Specify the color of the title text
                .descriptionTextSize((int) ((int) context.getResources().getDimension(R.dimen.desc_size) / context.getResources().getDisplayMetrics().density))            // Specify the size (in dp) of the description text
                .descriptionTextColor(R.color.text_color)  // Specify the color of the description text
                .textColor(R.color.text_color)            // Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)        // Specify a typeface for the text
                .dimColor(R.color.color_black)            // Dim behind the view with the given color
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                .tintTarget(isTargetTransparent)                   // Whether to tint the target view's color
                .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                // Specify the target radius (in dp)
                .targetRadius((int) ((int) context.getResources().getDimension(R.dimen.outer_circle_radius) / context.getResources().getDisplayMetrics().density));
    }

    private List<com.getkeepsafe.taptargetview.TapTarget> getTapTargets(Context context, ArrayList<TapTarget> tapTargetModels) {
        // Stays null when the input is null or empty, so callers get null rather than an empty
        // list.
        ArrayList<com.getkeepsafe.taptargetview.TapTarget> tapTargetArrayList = null;
        if (tapTargetModels != null && tapTargetModels.size() > 0) {
            tapTargetArrayList = new ArrayList<>();
            for (int i = 0; i < tapTargetModels.size(); i++) {

                // Matching compares the title with localized string resources in the current
                // locale, and a null title throws NullPointerException; the two matched targets
                // are left untinted while all others are tinted.
                if (tapTargetModels.get(i).getTitle().equals(context.getString(R.string.add_audio_title))) {
                    tapTargetArrayList.add(getTapTarget(context, tapTargetModels.get(i), false, 0));
                } else if (tapTargetModels.get(i).getTitle().equals(context.getString(R.string.add_music_title))) {
                    tapTargetArrayList.add(getTapTarget(context, tapTargetModels.get(i), false, 1));
                } else {
                    tapTargetArrayList.add(getTapTarget(context, tapTargetModels.get(i), true, -1));
                }


            }
        }
        return tapTargetArrayList;
    }

    /**
     * Scans the toolbar's direct children for an ImageButton whose drawable is the very same
     * object as the navigation icon, comparing by reference, and returns null when no child
     * matches.
     */
    private ImageButton getToolbarNavigationButton(Toolbar toolbar) {
        int childCount = toolbar.getChildCount();
        for (int position = 0; position < childCount; position++) {
            View child = toolbar.getChildAt(position);
            if (child instanceof ImageButton) {
                ImageButton button = (ImageButton) child;
                if (button.getDrawable() == toolbar.getNavigationIcon()) {
                    return button;
                }
            }
        }
        return null;
    }
}
