/*
 * Tests LivesBar with a cap of five lives and a regeneration period of 60 seconds, on a store
 * opened from a Robolectric activity. Each successful regainLife call takes one life once
 * advance(0) runs. regenStartMs is static, so tests move it back to fake elapsed time. A bar built
 * from a reopened store checks that the start persists, and the rewarded-ad case depends on
 * RewardedAd.viewsComplete.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdControls;
import app.engine.DialogActivity;
import app.engine.ExecuteTask;
import app.engine.GameView;
import app.engine.Palette;

import com.google.android.gms.ads.rewarded.RewardedAd;

@RunWith(RobolectricTestRunner.class)
public class LivesBarTest {
	static final long PERIOD = 60000;
	GameView view;
	Palette store;
	LivesBar bar;

	@Before
	public void bar() {
		view = Robolectric.buildActivity(DialogActivity.class).setup().get().surface;
		store = new Palette(view.context);
		store.open();
		store.load();
		bar = new LivesBar(view, store, 5, PERIOD);
		bar.loadState();
	}

	@After
	public void viewsCompleteAgain() {
		RewardedAd.viewsComplete = true;
	}

	void useAll() {
		// Five calls spend all five lives; advance(0) then applies them.
		for (int i = 0; i < 5; i++)
			assertTrue(bar.regainLife());
		bar.advance(0);
	}

	@Test
	public void aLifeIsUsedPerMatchAndRegainedEachPeriod() {
		assertTrue(bar.regainLife());
		bar.advance(0);
		assertEquals(4, bar.getLives());
		long wait = bar.getMillisToRegen();
		assertTrue(wait > 0 && wait <= PERIOD);
		assertTrue(bar.regainLife());
		bar.advance(0);
		assertEquals(3, bar.getLives());

		// two periods later both are back, and the full bar stores no pending start
		LivesBar.regenStartMs -= 2 * PERIOD;
		bar.advance(0);
		assertEquals(5, bar.getLives());
		assertEquals(0, LivesBar.regenStartMs);
		assertEquals(0, store.getValue(0, 60));
		assertEquals(0, bar.getMillisToRegen());
	}

	@Test
	public void withNoLifeLeftNoneIsUsedAndTheStartSurvivesARestart() {
		useAll();
		assertEquals(0, bar.getLives());
		assertFalse(bar.regainLife());
		long start = LivesBar.regenStartMs;

		// A second store read from the files, and a bar loaded from it, must restore the same
		// start time; since regenStartMs is static, the first bar sees it too.
		Palette again = new Palette(view.context);
		again.open();
		again.load();
		new LivesBar(view, again, 5, PERIOD).loadState();
		assertEquals(start, LivesBar.regenStartMs);
		bar.advance(0);
		assertEquals(0, bar.getLives());
	}

	@Test
	public void aRewardedViewRefillsOnlyWhenItCompletes() {
		// Running the main looper's pending tasks lets ad setup finish before the listener is
		// attached.
		shadowOf(Looper.getMainLooper()).idle();
		AdControls.setRewardedListener(view, new ExecuteTask(view, bar));
		useAll();
		RewardedAd.viewsComplete = false;
		AdControls.showRewarded(view);
		shadowOf(Looper.getMainLooper()).idle();
		bar.advance(0);
		assertEquals(0, bar.getLives());

		// the ad seen is gone: a new one is loaded, and a completed view earns the reward
		DialogActivity.adsManager.loadRewarded();
		shadowOf(Looper.getMainLooper()).idle();
		RewardedAd.viewsComplete = true;
		AdControls.showRewarded(view);
		shadowOf(Looper.getMainLooper()).idle();
		bar.advance(0);
		assertEquals(5, bar.getLives());
	}
}
