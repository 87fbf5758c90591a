package app.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.engine.DialogActivity;
import app.engine.GameView;
import app.engine.RecentValues;
import app.game.Assets;

/**
 * The play driver: starts the real Activity behind the licence gate, gives the view a surface that
 * draws into a bitmap, and plays a script (-Dplay.script=FILE). See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PlayDriver {
	private Bitmap frame;
	private Bitmap posted;
	private int lastScene = -1;

	/** A holder whose canvas draws on a frame bitmap; each post keeps a copy of the frame. */
	private class FrameHolder implements SurfaceHolder {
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
			synchronized (PlayDriver.this) {
				posted = frame.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
		public Rect getSurfaceFrame() { return new Rect(0, 0, frame.getWidth(), frame.getHeight()); }
		public Surface getSurface() { return null; }
	}

	@Test
	public void play() throws Exception {
		List<String> script = Files.readAllLines(Paths.get(System.getProperty("play.script")));
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
		// the try begins behind the licence gate: the state a pass would set
		DialogActivity.state = 1;
		Assets view = activity.surface;
		view.holder = new FrameHolder();
		view.updateScreenSize();
		view.surfaceCreated(view.holder);
		for (String line : script) {
			String[] w = line.trim().split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			String[] n = arg.split("\\s+");
			switch (w[0]) {
			case "wait":
				run(Integer.parseInt(arg));
				break;
			case "tap":
				touch(view, MotionEvent.ACTION_DOWN, n[0], n[1]);
				run(100);
				touch(view, MotionEvent.ACTION_UP, n[0], n[1]);
				break;
			case "drag":
				touch(view, MotionEvent.ACTION_DOWN, n[0], n[1]);
				for (int i = 1; i <= 5; i++) {
					run(40);
					float x = Float.parseFloat(n[0]) + (Float.parseFloat(n[2]) - Float.parseFloat(n[0])) * i / 5;
					float y = Float.parseFloat(n[1]) + (Float.parseFloat(n[3]) - Float.parseFloat(n[1])) * i / 5;
					touch(view, MotionEvent.ACTION_MOVE, "" + x, "" + y);
				}
				touch(view, MotionEvent.ACTION_UP, n[2], n[3]);
				break;
			case "key":
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
				view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
				run(100);
				view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "text":
				activity.dialogBuilder.inputField.setText(arg);
				break;
			case "button":
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(-Integer.parseInt(arg)).performClick();
				break;
			case "shot":
				shot(arg);
				break;
			}
			run(0);
		}
		view.surfaceDestroyed(view.holder);
		run(1000);
	}

	private void touch(GameView view, int action, String x, String y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0));
	}

	/** Runs the main looper for ms milliseconds of real time while the game thread plays. */
	private void run(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (RecentValues.current != lastScene) {
				lastScene = RecentValues.current;
				System.out.println("scene " + lastScene);
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	private void shot(String name) throws Exception {
		File dir = new File("target/play");
		dir.mkdirs();
		synchronized (this) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				posted.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("shot target/play/" + name + ".png");
	}
}
