package sound;

import app.soccer.R;

/** Raw sound effect ids: SoundPlayer loads baseId + i, so se_00..se_18 must keep consecutive ids. */
public class SoundIds {
	public static final int baseId = R.raw.se_00;
}
