/*
 * Tests PermissionManager against a bare activity: which names it requests, that an answer under a
 * different key is ignored, how an answer is sorted, and what an empty answer gives.
 */
package com.zennomex.addmusic.Utils.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.zennomex.addmusic.AppRun;
import com.zennomex.addmusic.Utils.permissions.enums.PermissionEnum;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zennomex.addmusic.Utils.permissions.enums.PermissionEnum.CAMERA;
import static com.zennomex.addmusic.Utils.permissions.enums.PermissionEnum.READ_EXTERNAL_STORAGE;
import static com.zennomex.addmusic.Utils.permissions.enums.PermissionEnum.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionManagerTest extends AppRun {
    /**
     * The callback appends its four lists in order, so each answer adds granted, denied, denied
     * for ever and asked, in that order.
     */
    private final List<List<PermissionEnum>> answers = new ArrayList<>();

    private String[] ask(Activity activity) {
        PermissionManager.Builder().key(7).permission(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE)
                .callback((granted, denied, deniedForever, asked) -> answers.addAll(Arrays.asList(granted, denied, deniedForever, asked)))
                .ask(activity);
        // The names as the shadow recorded them, in the order given to permission().
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void sortsTheAnswerToItsKeyIntoGrantedDeniedAndDeniedForEver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] names = ask(activity);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE}, names);
        // Only RECORD_AUDIO will show a rationale, so of the two denials it counts as denied,
        // while READ_EXTERNAL_STORAGE, with no rationale, counts as denied for ever.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Key 8 is not the pending request's 7, so handleResult returns early and keeps that
        // request pending, which is why the call with 7 below is still answered.
        PermissionManager.handleResult(activity, 8, names, results);
        assertTrue(answers.isEmpty());
        PermissionManager.handleResult(activity, 7, names, results);
        assertEquals(Arrays.asList(Collections.singletonList(CAMERA), Collections.singletonList(RECORD_AUDIO),
                Collections.singletonList(READ_EXTERNAL_STORAGE), Arrays.asList(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE)), answers);
    }

    @Test
    public void anInterruptedRequestGrantsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ask(activity);
        // Empty arrays, as Android gives for an interrupted request: the loop never runs, so the
        // three result lists stay empty while asked still names all three permissions.
        PermissionManager.handleResult(activity, 7, new String[0], new int[0]);

        assertEquals(Arrays.asList(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Arrays.asList(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE)), answers);
    }
}
