/*
 * Checks that AdsHelper makes a hidden banner visible and that it loads a new interstitial after
 * showing each one, by comparing the messages it logs under the Ads tag.
 */
package com.zennomex.addmusic.Utils.ads;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.zennomex.addmusic.AppRun;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class AdsHelperTest extends AppRun {

    @Test
    public void showsTheBannerAndInterstitialsAndLoadsTheNextWhenOneCloses() {
        AdsHelper ads = AdsHelper.create(RuntimeEnvironment.getApplication());
        AdView banner = new AdView(RuntimeEnvironment.getApplication(), null);
        banner.setVisibility(View.GONE);

        ads.showBanner(banner);
        ads.showInterstitial();
        ads.showInterstitial();

        assertEquals(View.VISIBLE, banner.getVisibility());
        String unit = "interstitial test-interstitial-ad-unit ";
        // Expected order: one interstitial loaded when the helper is created, the banner request,
        // then each of the two shows followed by a new load.
        assertEquals(Arrays.asList(unit + "loaded", "banner requested", unit + "shown", unit + "loaded",
                unit + "shown", unit + "loaded"), logged("Ads"));
    }
}
