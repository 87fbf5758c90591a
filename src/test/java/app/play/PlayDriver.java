/*
 * Reads a play script line by line and turns each line into a Harness action on the running game,
 * idling the main looper after every line. When the script ends it takes the surface away so the
 * game thread ends.
 */
package app.play;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The play driver (not a test): starts the game behind the licence gate and plays the script named
 * by -Dplay.script; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PlayDriver {

	@Test
	public void play() throws Exception {
		Harness game = new Harness();
		game.printScenes = true;
		game.start(true);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script")))) {
			// The first word picks the command, and the rest, split again on spaces, gives its
			// numbers; a blank line leaves w[0] empty, and like any unknown word it only idles the
			// looper.
			String[] w = line.trim().split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			String[] n = arg.split("\\s+");
			switch (w[0]) {
			case "wait":
				game.run(Integer.parseInt(arg));
				break;
			case "tap":
				game.tap(Float.parseFloat(n[0]), Float.parseFloat(n[1]));
				break;
			case "drag":
				float x0 = Float.parseFloat(n[0]), y0 = Float.parseFloat(n[1]);
				float x1 = Float.parseFloat(n[2]), y1 = Float.parseFloat(n[3]);
				game.drag(x0, y0, x1, y1);
				break;
			case "key":
				// Script key names drop the KEYCODE_ prefix, so "key BACK" sends KEYCODE_BACK.
				game.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
				break;
			case "text":
				game.activity.dialogBuilder.inputField.setText(arg);
				break;
			case "button":
				game.button(Integer.parseInt(arg));
				break;
			case "shot":
				File file = new File("target/play/" + arg + ".png");
				file.getParentFile().mkdirs();
				// Holding the harness's lock keeps the game thread from replacing posted while the
				// shot is written, since unlockCanvasAndPost takes the same lock.
				synchronized (game) {
					try (FileOutputStream out = new FileOutputStream(file)) {
						game.posted.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				}
				System.out.println("shot " + file);
				break;
			}
			// run(0) still idles once, because its loop tests the clock only after the first pass.
			game.run(0);
		}
		game.stop();
	}
}
