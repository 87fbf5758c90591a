package app.engine;

/**
 * Frame pacing for the scene loops. It runs while its view runs: once the view stops (surface
 * gone or game thread interrupted) isRunning turns false and every loop ends.
 */
public class FrameClock {
	public GameView view;
	/** Start of the current frame, in ms. */
	public long frameStart;

	/** The loops test the scene state themselves beside isRunning; pacing needs only the view. */
	public FrameClock(RecentValues scene, GameView view) {
		this.view = view;
	}

	public void attach(GameView view) {
		this.view = view;
	}

	/** Starts timing a loop from now. */
	public void start() {
		frameStart = System.currentTimeMillis();
	}

	public boolean isRunning() {
		return !view.isStopped();
	}

	/** Sleeps out the rest of a frame of ms, counted from the previous frame's end. */
	public void waitFrame(int ms) {
		long wait = frameStart + ms - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				// kept, so that isStopped sees it
				Thread.currentThread().interrupt();
			}
		}
		frameStart = System.currentTimeMillis();
	}
}
