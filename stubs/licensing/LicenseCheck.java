package licensing;

import android.content.Context;

/**
 * Stand-in for the store's licence-check library, which can't be had here: it always refuses.
 */
public class LicenseCheck {

	public LicenseCheck(Context context) {
	}

	public boolean isPassed() {
		return false;
	}

	public void dispose() {
	}
}
