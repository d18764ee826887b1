/*
 * Checks which VideoAd AdsSelector returns for each event. The helper at() sends a
 * TimeChangedEvent with a 120000 ms duration. Every trigger kind must fire once inside its window,
 * which opens 3000 ms before its target, and then stay quiet. PLAYBACK_STARTED events reach only
 * the pre-roll.
 */
package com.syvonex.adsplayer.plugin.selection;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.syvonex.adsplayer.plugin.model.AdAction;
import com.syvonex.adsplayer.plugin.model.AdTriggerEvent;
import com.syvonex.adsplayer.plugin.model.PercentageAdTrigger;
import com.syvonex.adsplayer.plugin.model.PreRollAdTrigger;
import com.syvonex.adsplayer.plugin.model.RepeatedAdTrigger;
import com.syvonex.adsplayer.plugin.model.TimeAdTrigger;
import com.syvonex.adsplayer.plugin.model.TimeChangedEvent;
import com.syvonex.adsplayer.plugin.model.VideoAd;
import com.syvonex.adsplayer.plugin.model.VideoAdTrigger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsSelectorTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty selector.
     */
    private final AdsSelector selector = new AdsSelector();

    private VideoAd<VideoAdTrigger> add(VideoAdTrigger trigger) {
        VideoAd<VideoAdTrigger> ad = new VideoAd<>("ad", trigger);
        selector.add(ad);
        return ad;
    }

    private VideoAd<VideoAdTrigger> at(long time) {
        return selector.selectAd(new TimeChangedEvent(time, 120000));
    }

    @Test
    public void timeAdFiresOnceWithinThreeSecondsOfItsTime() {
        // For a target of 60000, 56999 is too early and 63001 too late, and 63000 fires. Once
        // fired, even 60000 returns null.
        VideoAd<VideoAdTrigger> ad = add(new TimeAdTrigger(60000));
        assertNull(at(56999));
        assertNull(at(63001));
        assertSame(ad, at(63000));
        assertNull(at(60000));
        assertNull(selector.selectAd(new AdTriggerEvent(AdAction.PLAYBACK_STARTED)));
    }

    @Test
    public void percentageAdTargetsItsShareOfTheDuration() {
        // 25% of the 120000 ms duration is 30000. The window opens at 27000, and 30000 is ignored
        // after the ad has fired.
        VideoAd<VideoAdTrigger> ad = add(new PercentageAdTrigger(25.0));
        assertNull(at(26999));
        assertSame(ad, at(27000));
        assertNull(at(30000));
    }

    @Test
    public void repeatedAdFiresOncePerPeriodNearItsBoundary() {
        // 8000 fires ahead of the 10000 boundary, and 9000 does not fire again. 40000 is outside
        // any window. 69000 fires for the boundary at 70000, after which 70000 is null.
        VideoAd<VideoAdTrigger> ad = add(new RepeatedAdTrigger(10000, 60000));
        assertSame(ad, at(8000));
        assertNull(at(9000));
        assertNull(at(40000));
        assertSame(ad, at(69000));
        assertNull(at(70000));
    }

    @Test
    public void preRollFiresOnceOnPlaybackStartedUntilCancelled() {
        // A time event never fires a pre-roll. cancelAd re-arms it, so the same PLAYBACK_STARTED
        // event selects it again.
        VideoAd<VideoAdTrigger> ad = add(new PreRollAdTrigger());
        AdTriggerEvent started = new AdTriggerEvent(AdAction.PLAYBACK_STARTED);
        assertNull(at(0));
        assertSame(ad, selector.selectAd(started));
        assertNull(selector.selectAd(started));
        selector.cancelAd(ad, started);
        assertSame(ad, selector.selectAd(started));
    }

    @Test
    public void firstDueAdIsSelectedAndTheNextOneOnTheFollowingCall() {
        // At 500 both ads are due. Each call returns one, in the order they were added, until none
        // is left.
        VideoAd<VideoAdTrigger> first = add(new TimeAdTrigger(0));
        VideoAd<VideoAdTrigger> second = add(new TimeAdTrigger(1000));
        assertSame(first, at(500));
        assertSame(second, at(500));
        assertNull(at(500));
    }
}
