package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class HudOverlayTest {
	GameView view;
	HudOverlay hud;

	@Before
	public void overlay() {
		view = Robolectric.buildActivity(DialogActivity.class).setup().get().surface;
		hud = new HudOverlay(view.input, view, 25);
	}

	/** A press held for a frame, then lifted: the flags of the frame after the lift. */
	int tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.input.touched(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		hud.computeFlags();
		hud.resetAll();
		view.input.touched(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		return hud.computeFlags();
	}

	@Test
	public void aShownButtonReportsAloneAndOnce() {
		// the settings' back button (512) lies where the hidden quit button (256) is laid out
		hud.setFlags(512 | 32);
		hud.setSlot(512, 1, 0, 0);
		assertEquals(0x10000, tap(hud.backButton.x, hud.backButton.y));
		hud.resetAll();
		// the release is not also a tap on the screen behind it
		assertEquals(0, hud.computeFlags());
	}

	@Test
	public void aHiddenButtonIsATapOnTheScreen() {
		hud.setFlags(32);
		assertEquals(Integer.MIN_VALUE, tap(hud.backButton.x, hud.backButton.y));
		// shown later, it has no release left over
		hud.resetAll();
		hud.addFlags(512);
		assertEquals(0, hud.computeFlags());
	}

	@Test
	public void theSliderLiesOnTheScreen() {
		assertTrue(hud.slider.x - hud.slider.radius >= 0);
		assertTrue(hud.slider.x + hud.slider.radius <= hud.screenWidth);
	}
}
