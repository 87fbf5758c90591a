package app.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.engine.ButtonSlot;
import app.engine.DialogActivity;
import app.engine.GameView;
import app.engine.PickerModel;
import app.engine.RecentValues;
import app.game.Assets;
import app.game.SoccerGame;

/**
 * Runs the real Activity under Robolectric: a surface that draws into a bitmap, the main looper
 * idled while the game thread plays, touches and keys fed to the view.
 */
public class Harness {
	public ActivityController<DialogActivity> controller;
	public DialogActivity activity;
	public Assets view;
	public Bitmap frame;
	/** A copy of the last frame the game posted. */
	public Bitmap posted;
	public int lastScene = -1;
	public boolean printScenes;

	/** A holder whose canvas draws on the frame bitmap; each post keeps a copy of the frame. */
	class FrameHolder implements SurfaceHolder {
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {
			if (frame == null || frame.getWidth() != width || frame.getHeight() != height)
				frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Canvas lockCanvas() { return new Canvas(frame); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (Harness.this) {
				posted = frame.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
		public Rect getSurfaceFrame() { return new Rect(0, 0, frame.getWidth(), frame.getHeight()); }
		public Surface getSurface() { return null; }
	}

	/** Creates the Activity; with pass set, the session begins behind the licence gate. */
	public Harness start(boolean pass) {
		controller = Robolectric.buildActivity(DialogActivity.class).setup();
		activity = controller.get();
		if (pass)
			DialogActivity.state = 1;
		view = activity.surface;
		view.holder = new FrameHolder();
		view.updateScreenSize();
		view.surfaceCreated(view.holder);
		return this;
	}

	/** Runs the main looper for ms milliseconds of real time while the game thread plays. */
	public void run(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (RecentValues.current != lastScene) {
				lastScene = RecentValues.current;
				if (printScenes)
					System.out.println("scene " + lastScene);
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the scene is current or ms have passed; true when it is. */
	public boolean runUntilScene(int scene, int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (RecentValues.current != scene && System.currentTimeMillis() < end)
			run(50);
		return RecentValues.current == scene;
	}

	/** Runs until a dialog is showing or ms have passed; true when one is. */
	public boolean runUntilDialog(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!dialogShowing() && System.currentTimeMillis() < end)
			run(50);
		return dialogShowing();
	}

	public boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	/** Answers the open dialog: 1 positive, 2 negative. */
	public void button(int which) throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(-which).performClick();
		run(100);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A press moved in ten steps from one point to another, then released. */
	public void drag(float x0, float y0, float x1, float y1) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			run(50);
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		run(50);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** A press held for a few frames, then released. */
	public void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(150);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of a row of a shown menu. */
	public void tapRow(PickerModel menu, int row) throws InterruptedException {
		float rowHeight = (menu.boxHeight - 20.0f * menu.graphics.scaleY) / menu.items.length;
		tap(menu.left + menu.boxWidth / 2, menu.top + 10.0f * menu.graphics.scaleY + (row + 0.5f) * rowHeight);
		run(100);
	}

	public void tap(ButtonSlot button) throws InterruptedException {
		tap(button.x, button.y);
		run(200);
	}

	/** The game's own dialogs leave only the touch panel (32) on while they run. */
	public boolean runUntilGameDialog(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (SoccerGame.input.getFlags() != 32 && System.currentTimeMillis() < end)
			run(50);
		return SoccerGame.input.getFlags() == 32;
	}

	public void key(int code) throws InterruptedException {
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(150);
		view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Takes the surface away; the game thread ends its session. */
	public void stop() throws InterruptedException {
		Thread thread = GameView.gameThread;
		view.surfaceDestroyed(view.holder);
		for (int i = 0; i < 500 && thread != null && thread.isAlive(); i++)
			run(10);
	}
}
