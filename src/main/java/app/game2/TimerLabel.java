package app.game2;

import android.graphics.Canvas;

import app.game.ChoiceDialog;

/**
 * Dialog that shows the lives bar and the countdown until the next life
 * is regained.
 *
 */
public class TimerLabel extends ChoiceDialog {
	public LivesBar timer;
	/**
	 * Static, so every TimerLabel shares one countdown text.
	 */
	public static String timeText = "";

	public TimerLabel(LivesBar timer, String title, String text, String additional,
                      int cfgNegative, int cfgPositive, int maxSkipStepCount,
                      int maxSkipStep, int defaultSkipPrecision, boolean canBeSkipped, int startingId) {
		super(title, text, additional, cfgNegative, cfgPositive, maxSkipStepCount, maxSkipStep, defaultSkipPrecision, canBeSkipped,
				startingId);
		this.timer = timer;
	}

	@Override
	public void prepare() {
		if (timer.getMillisToRegen() > 0) {
			// Formats the wait as MM:SS, e.g. 125000 ms gives "02:05". Minutes are not wrapped at
			// 60.
			timeText = String.format("%1$02d:", timer.getMillisToRegen() / 1000 / 60) + String.format("%1$02d", (timer.getMillisToRegen() / 1000) % 60);
			// The bar is advanced only while a countdown is running.
			timer.advance(scrollStep);
		} else {
			timeText = "";
		}	
	}

	@Override
	public void drawExtra(Canvas canvas) {
		timer.draw(canvas);
	}

	@Override
	public String getTitle() {
		return title + timeText;
	}
}
