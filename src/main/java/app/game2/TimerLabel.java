/*
 * A choice dialog whose title gains an mm:ss countdown to the next regenerated life and whose
 * extra drawing is the lives bar. prepare rebuilds the countdown and advances the bar's animation
 * by scrollStep ticks. getTitle appends whatever text prepare last built.
 */
package app.game2;

import android.graphics.Canvas;

import app.game.ChoiceDialog;

/**
 * Dialog that shows the lives bar and the countdown until the next life
 * is regained.
 *
 */
public class TimerLabel extends ChoiceDialog {
	public LivesBar livesBar;
	/**
	 * The field is static, so every TimerLabel shares the last countdown text.
	 */
	public static String timeText = "";

	public TimerLabel(LivesBar livesBar, String title, String subtitle, String detail,
                      int state, int column, int row,
                      int width, int height, boolean centered, int scrollStep) {
		super(title, subtitle, detail, state, column, row, width, height, centered,
				scrollStep);
		this.livesBar = livesBar;
	}

	@Override
	public void prepare() {
		if (livesBar.getMillisToRegen() > 0) {
			// Minutes and seconds are zero-padded to two digits; 125000 ms left gives "02:05".
			timeText = String.format("%1$02d:", livesBar.getMillisToRegen() / 1000 / 60) + String.format("%1$02d", (livesBar.getMillisToRegen() / 1000) % 60);
			livesBar.advance(scrollStep);
		} else {
			timeText = "";
		}	
	}

	@Override
	public void drawExtra(Canvas canvas) {
		livesBar.draw(canvas);
	}

	@Override
	public String getTitle() {
		return title + timeText;
	}
}
