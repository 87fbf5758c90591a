package app.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import ads.AdsManager;
import app.game.Assets;
import app.game.SoccerGame;
import app.game2.ScreenCallbacks;
import licensing.LicenseCheck;

/**
 * The one Activity. It holds the game view in a RelativeLayout with the ad banner, answers the
 * game's managed dialogs and keeps the statics that outlive its instances.
 */
public class DialogActivity extends Activity {
	public static AdsManager adsManager;
	public static DisplayController display;
	/** 0 until the startup check passes, then 1; saved under key 56 of block 0. */
	public static int state;
	public static LicenseCheck startupCheck;
	public static Palette lib;
	public static Music music;
	/** Whether onPause paused the music, so that onResume goes on with it. */
	public static boolean musicPaused;
	public static SoundPlayer sounds;

	public Handler handler;
	public DialogBuilder dialogBuilder;
	public SoccerGame game;
	public Assets surface;
	public ScreenCallbacks callbacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.init(this);
		AppException.loadVersion(this);
		if (lib == null) {
			lib = new Palette(this);
			lib.open();
			lib.load();
			state = lib.getValue(0, 56);
			sounds = new SoundPlayer(this, 19);
			sounds.loadAll();
			music = new Music(this);
		}
		if (state == 0 && startupCheck == null) {
			startupCheck = new LicenseCheck(this);
		}
		handler = new Handler(getMainLooper());
		if (display == null) {
			display = new DisplayController(this);
		} else {
			display.setActivity(this);
		}
		surface = new Assets(this);
		surface.setFocusable(true);
		surface.setFocusableInTouchMode(true);
		surface.updateScreenSize();
		dialogBuilder = new DialogBuilder(surface);
		RelativeLayout root = new RelativeLayout(this);
		root.addView(surface);
		setContentView(root);
		surface.requestFocus();
		adsManager = new AdsManager(this, root);
		adsManager.loadAds();
		callbacks = new ScreenCallbacks(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		callbacks.onStart();
	}

	@Override
	protected void onStop() {
		callbacks.onStop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		sounds.pausePool();
		musicPaused = music.isPlaying();
		music.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sounds.resumePool();
		if (musicPaused)
			music.resume();
	}

	@Override
	protected void onDestroy() {
		adsManager.destroy();
		// once finished, the next Activity starts a new session; a re-created one resumes it
		if (isFinishing())
			game.releaseResources();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		surface.updateScreenSize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		surface.updateScreenSize();
	}

	/** BACK never finishes the Activity: the game reads the key and asks before quitting. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
	}

	/** Each dialog is removed once dismissed, so the next showDialog builds it with fresh text. */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = dialogBuilder.createDialog(id);
		dialog.setOnDismissListener(d -> removeDialog(id));
		return dialog;
	}
}
