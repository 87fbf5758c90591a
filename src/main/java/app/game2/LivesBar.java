/*
 * Tracks lives as a count that refills over time and draws one heart per life slot. All state is
 * static, so every instance shares it. The constructor sets the limits and the heart size.
 * loadState reads the regeneration start time from prefs and loads the heart bitmap, which draw
 * needs. regainLife spends a life and shifts the start time, and advance recomputes lives from the
 * time elapsed since then. saveRegenStart writes the start time back as two ints.
 */
package app.game2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.engine.GameView;
import app.engine.Graphics;
import app.engine.MiscUtils;
import app.engine.Palette;
import app.resources.DrawableIds;

/**
 * Draws the lives bar and regenerates lives over time
 *
 */
public class LivesBar {
	public static Bitmap heartBitmap;
	public static GameView view;
	public static Palette prefs;
	public static int maxLives;
	public static long regenPeriodMs;
	public static long regenStartMs;
	public static int lives;
	public static int heartWidth;
	public static int heartHeight;

	public static int animOffset;

	public LivesBar(GameView view, Palette prefs, int maxLives,
                    long regenPeriodMs) {
		super();
		LivesBar.view = view;
		LivesBar.prefs = prefs;
		LivesBar.maxLives = maxLives;
		LivesBar.regenPeriodMs = regenPeriodMs;
		LivesBar.lives = maxLives;

		float sWidth = view.screenWidth;
		float sHeight = view.screenHeight;

		// The heart's side is a twentieth of the shorter screen edge; for example, a 1080x1920
		// screen gives 54 pixels.
		heartWidth = heartHeight = (sWidth > sHeight ? (int) sHeight : (int) sWidth) / 20;
	}

	public void advance(int elapsedTicks) {
		// A zero start time means no regeneration is pending, so lives stay at the maximum.
		if (regenStartMs == 0) {
			lives = maxLives;
		} else {
			// Lives equal the whole periods elapsed since the start time; with a 60000 ms period
			// and 150000 ms elapsed, lives is 2.
			lives = (int) ((System.currentTimeMillis() - regenStartMs) / regenPeriodMs);

			// Once lives reach the maximum, the start time is cleared and persisted, so later
			// calls take the zero branch.
			if (lives >= maxLives) {
				lives = maxLives;
				regenStartMs = 0;
				saveRegenStart(regenStartMs);
			}
		}

		animOffset += elapsedTicks;

		// Keeps the animation counter from going negative when a negative tick count is passed in.
		if (animOffset < 0)
			animOffset = 0;
	}

	public void draw(Canvas canvas) {

		for (int i = 0; i < maxLives; i++) {
			// Slots 0 through lives-1 are bright; with 3 lives and 5 slots, slots 0 to 2 are drawn
			// at full alpha and slots 3 and 4 at 0x30.
			boolean brighterHeart = (i < (lives - (i == lives - 1 ? 0 : 1)));

			// Only the last filled heart animates. It steps through eight 22-pixel frames of the
			// sheet, advancing one frame every 100 ticks, with a start frame offset by twice its
			// index.
			Graphics
					.drawBitmapRectsAlpha(
							canvas,
							heartBitmap,
							i * (heartWidth + 1) ,
							0,
							heartWidth,
							heartHeight,
							((i == lives - 1 ? (animOffset / 100 + i * 2) % 8 : 0)) * 22,
							0, 22, 22, (brighterHeart ? 0xff : 0x30));
		}
	}

	public int getLives() {
		return lives;
	}

	public long getMillisToRegen() {
		// Returns the time left in the current period; with a 60000 ms period and 150000 ms
		// elapsed, 30000 ms remain.
		return (regenStartMs == 0 || (lives >= maxLives) ? 0
				: regenPeriodMs
						- ((System.currentTimeMillis() - regenStartMs) % regenPeriodMs));
	}

	public void loadState() {
		try {
			// the regeneration start time is stored as two int halves (keys 59 and 60)
			byte[] tempArray1=MiscUtils.intToBytes(prefs.getValue(0, 59));
			byte[] tempArray2=MiscUtils.intToBytes(prefs.getValue(0, 60));		
			byte[] tempArray3=new byte[8];
			System.arraycopy(tempArray1, 0, tempArray3, 0, 4);
			System.arraycopy(tempArray2, 0, tempArray3, 4, 4);
			regenStartMs = MiscUtils.readLong(tempArray3, 0);
		} catch (Exception e) {
			regenStartMs = 0;
		}
		if (heartBitmap == null)
			
			heartBitmap = BitmapFactory.decodeResource(
					view.context.getResources(), DrawableIds.lives);
	}

	public void reset() {
		lives = maxLives;
		regenStartMs = 0;
		saveRegenStart(regenStartMs);
	}
	
	public void releaseBitmap()
	{
		if(heartBitmap!=null&&!heartBitmap.isRecycled())
		{
			heartBitmap.recycle();
			heartBitmap=null;
		}
	}

	public void saveRegenStart(long regenStartMs) {		
		try {
			// The shift keeps the high 32 bits for key 59, and the plain cast keeps the low 32
			// bits for key 60.
			prefs.setValue(0, 59,
					(int) (((long) regenStartMs) >> 32));
			prefs.setValue(0, 60,
					(int) ((long) regenStartMs));
		} catch (Exception e) {
		}
	}

	public boolean regainLife() {
		if (lives > 0) {
			lives--;

			// Backdates the start so that the elapsed whole periods equal the remaining lives;
			// with 2 lives left and a 60000 ms period, the start lands 120000 ms ago, so advance
			// computes 2.
			if (regenStartMs == 0) {
				regenStartMs = System.currentTimeMillis() - regenPeriodMs
						* (lives);
			} else {
				// Moving the start one period later lowers the count that advance derives by one.
				regenStartMs += regenPeriodMs;
			}

			saveRegenStart(regenStartMs);
			return true;
		}

		return false;
	}
}
