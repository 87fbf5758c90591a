/*
 * Feeds InputHandler synthetic key and multi-touch events and checks the on-screen controls that
 * read from it: key latches, a ButtonSlot that holds its pointer, repeat timing, and a TowerIcon
 * and a StatusPanel that each track a separate pointer. The controls read the shared handler only
 * when queried, so the tests call isActive or poll after events.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputHandlerTest {

	/** An event of pointers 0..n-1 at the given x, y pairs; index is the pointer the action is about. */
	private static MotionEvent event(int action, int index, float... xy) {
		// Each x, y pair is one pointer, so four floats make two pointers, with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The pointer index is packed into the action above ACTION_POINTER_INDEX_SHIFT, as
		// ACTION_POINTER_DOWN needs; for index 0 the action is unchanged. Both precisions are 1
		// and the remaining fields are 0.
		return MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void backAndMenuLatchOncePerPress() {
		InputHandler input = new InputHandler();
		input.keyPressed(KeyEvent.KEYCODE_BACK);
		assertTrue(input.isBackPressed());
		// The latch is cleared by hand, as a consumer of the key would clear it.
		input.setBackPressed(false);
		// auto-repeat of the held key does not latch again
		input.keyPressed(KeyEvent.KEYCODE_BACK);
		assertFalse(input.isBackPressed());
		// A press can latch again only after the release, and the menu press latches without
		// touching the back latch.
		input.keyReleased(KeyEvent.KEYCODE_BACK);
		input.keyPressed(KeyEvent.KEYCODE_MENU);
		assertTrue(input.isMenuPressed());
		assertFalse(input.isBackPressed());
	}

	@Test
	public void aButtonHoldsItsPointerAndReportsTheReleaseOnce() {
		InputHandler input = new InputHandler();
		ButtonSlot button = new ButtonSlot(input, 0, 100, 100, 20, 25);
		input.touched(event(MotionEvent.ACTION_DOWN, 0, 30, 30));
		// The press at 30, 30 misses the button.
		assertFalse(button.isActive());
		input.touched(event(MotionEvent.ACTION_UP, 0, 30, 30));
		// The new press at 105, 95 lands on the button, which records pointer index 0.
		input.touched(event(MotionEvent.ACTION_DOWN, 0, 105, 95));
		assertTrue(button.isActive());
		assertEquals(0, button.activeIndex);
		// moved off the button, still held
		input.touched(event(MotionEvent.ACTION_MOVE, 0, 300, 310));
		assertTrue(button.isActive());
		assertFalse(button.isReleased());
		input.touched(event(MotionEvent.ACTION_UP, 0, 300, 310));
		// isReleased is true once for the lift and false on the next call, and activeIndex returns
		// to -1.
		assertTrue(button.isReleased());
		assertFalse(button.isReleased());
		assertEquals(-1, button.activeIndex);
		// The handler's x and y keep the last touch position after the lift.
		assertEquals(300f, input.x, 0f);
		assertEquals(310f, input.y, 0f);
	}

	@Test
	public void aHeldRepeaterFiresEveryFourthPollAndAnIdleOneNever() {
		InputHandler input = new InputHandler();
		ButtonSlot idle = new ButtonSlot(input, 2, 300, 300, 20, 25);
		ButtonSlot held = new ButtonSlot(input, 1, 100, 100, 20, 25);
		input.touched(event(MotionEvent.ACTION_DOWN, 0, 100, 100));
		int fired = 0;
		// a frame polls, then updates
		for (int i = 0; i < 9; i++) {
			assertFalse(idle.poll());
			idle.update();
			// Nine polls give three fires. With a period of four, that means the first, fifth and
			// ninth polls fire. The idle slot is never touched and fires on none.
			fired += held.poll() ? 1 : 0;
			held.update();
		}
		assertEquals(3, fired);
	}

	@Test
	public void stickAndPanelFollowTheirOwnPointers() {
		InputHandler input = new InputHandler();
		TowerIcon stick = new TowerIcon(input, 0, 50, 200, 40, 45, 5, 25);
		StatusPanel panel = new StatusPanel(input, 0, 400, 0, 100, 50, 25);
		input.touched(event(MotionEvent.ACTION_DOWN, 0, 60, 200));
		// Pointer 0 stays on the stick while pointer 1 goes down on the panel.
		input.touched(event(MotionEvent.ACTION_POINTER_DOWN, 1, 60, 200, 430, 20));
		assertTrue(stick.isActive());
		assertTrue(panel.isActive());
		// 60, 200 lies 10 to the right of the 50, 200 given to the stick, and it gives direction
		// 0.
		assertEquals(0, stick.getDirection());
		assertEquals(1, panel.activeIndex);
		// 30 and 20 are the touch at 430, 20 minus the 400 and 0 given to the panel.
		assertEquals(30f, panel.offsetX, 0f);
		assertEquals(20f, panel.offsetY, 0f);

		// down, left, up in screen terms are 2, 4, 6; the knob stops at the outer radius
		int[][] moves = { { 50, 230, 2 }, { 10, 200, 4 }, { 50, 170, 6 }, { 51, 201, -1 } };
		for (int[] m : moves) {
			// Pointer 1 moves to 470, 40 together with each stick move.
			input.touched(event(MotionEvent.ACTION_MOVE, 0, m[0], m[1], 470, 40));
			// isActive must run before getDirection, or the stick does not read the new position.
			stick.isActive();
			assertEquals(m[2], stick.getDirection());
		}
		input.touched(event(MotionEvent.ACTION_MOVE, 0, 200, 200, 470, 40));
		stick.isActive();
		panel.isActive();
		// The touch is 150 to the right of the stick, but it is clamped to the stick's 45, so
		// anchorX is 50 + 45 = 95 and the angle, straight to the right, is 0.
		assertEquals(95f, stick.anchorX, 0.01f);
		assertEquals(0, stick.getAngle());
		// 470 minus the panel's 400 gives 70, so the offset follows the moving pointer.
		assertEquals(70f, panel.offsetX, 0f);
	}
}
