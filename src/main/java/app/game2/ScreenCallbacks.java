/*
 * Screen lifecycle hooks that do nothing; isExitAllowed always returns true.
 */
package app.game2;

import app.engine.DialogActivity;

public class ScreenCallbacks {
	
	public ScreenCallbacks(DialogActivity activity) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public boolean isExitAllowed() {
		return true;
	}
	
	public void onReset() {
	}
}
