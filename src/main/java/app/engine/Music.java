package app.engine;

import android.content.Context;
import android.media.MediaPlayer;

import app.soccer.R;

/**
 * Background music: one of three tracks at a time on a MediaPlayer. A start or stop may be put off
 * by a number of ms, which update counts down.
 */
public class Music {
	public static final int[] TRACKS = { R.raw.bgm_0, R.raw.bgm_1, R.raw.bgm_2 };
	public Context context;
	public MediaPlayer player;
	/** The track last asked for, kept after a stop; -1 for none. */
	public int currentTrack = -1;
	public boolean loop;
	/** 0..100; the game also passes it on as the sound effects' volume. */
	public int volume = 100;
	/** ms until the pending start (startPending) or stop happens; 0 when nothing is pending. */
	public int delay;
	public boolean startPending;

	public Music(Context context) {
		this.context = context;
	}

	public void play(int track, boolean loop, boolean restart) {
		play(track, loop, restart, 0);
	}

	/** Plays track from its start, after delay ms; without restart a track already playing goes on. */
	public void play(int track, boolean loop, boolean restart, int delay) {
		if (!restart && track == currentTrack && isPlaying())
			return;
		release();
		currentTrack = track;
		this.loop = loop;
		this.delay = delay;
		startPending = true;
		if (delay <= 0)
			begin();
	}

	/** Goes on with track where it stopped, or plays it anew when it is not the one held. */
	public void resume(int track, boolean loop, boolean restart) {
		if (restart || track != currentTrack || player == null) {
			play(track, loop, restart);
		} else {
			this.loop = loop;
			player.setLooping(loop);
			player.start();
		}
	}

	/** Stops the music after delay ms. */
	public void stop(int delay) {
		this.delay = delay;
		startPending = false;
		if (delay <= 0)
			release();
	}

	public void pause() {
		if (isPlaying())
			player.pause();
	}

	public void resume() {
		if (player != null && !player.isPlaying())
			player.start();
	}

	public void update(int ms) {
		if (delay > 0 && (delay -= ms) <= 0) {
			delay = 0;
			if (startPending)
				begin();
			else
				release();
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void setVolume(int volume) {
		this.volume = volume;
		if (player != null)
			player.setVolume(volume / 100f, volume / 100f);
	}

	public void begin() {
		startPending = false;
		// null when the track cannot be opened: the game then runs without music
		player = MediaPlayer.create(context, TRACKS[currentTrack]);
		if (player != null) {
			player.setLooping(loop);
			setVolume(volume);
			player.start();
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
