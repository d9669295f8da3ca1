/*
 * Starts the app as Android would and prints the application's and launcher activity's class
 * names, then every non-empty text on the visible home screen, one per line. It asserts nothing;
 * it is run to look at the output.
 */
package com.zennomex.addmusic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn test -Dtest=StartApp`. Robolectric creates the manifest's application class;
 * this opens its LAUNCHER activity, lets the delayed start-up run and prints the home screen's
 * words.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is read from the launch intent's component, so whichever activity the
        // manifest marks as LAUNCHER is the one built.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Two seconds of main-looper time, so that tasks the start-up posts with a delay have run
        // before anything is printed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started "
                + home.getClass().getSimpleName() + ", which shows:");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text, buttons included, is printed and not searched further; a TextView
        // without text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
