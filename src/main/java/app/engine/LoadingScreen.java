package app.engine;

import android.graphics.Color;

/**
 * Shows a text with running dots on the target while the game thread is busy loading: start()
 * draws frames from a thread of its own, finish() stops it and waits for it.
 */
public class LoadingScreen implements Runnable {
	public GameView view;
	public RenderTarget target;
	public Graphics graphics;
	public int frameDelta;
	public String text;
	public volatile boolean running;
	public Thread thread;

	public LoadingScreen(GameView view, RenderTarget target, int frameDelta, String text) {
		this.view = view;
		this.target = target;
		this.frameDelta = frameDelta;
		this.text = text;
		this.graphics = target.createGraphics();
		// the text is drawn into the small bitmap, so it takes its size in bitmap pixels
		this.graphics.textStyle.setTextSize(10);
	}

	public void start() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public void finish() {
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	public void run() {
		int frame = 0;
		while (running && !view.isStopped()) {
			String shown = text + "....".substring(0, frame / 4 % 4);
			graphics.canvas.drawColor(Color.BLACK);
			graphics.setColor(Graphics.WHITE);
			graphics.drawText(shown, (int) (target.width - graphics.textStyle.measureWidth(text)) / 2, target.height / 2);
			graphics.drawToBackBuffer();
			graphics.relockCanvas();
			graphics.present();
			graphics.unlockCanvas(true);
			frame++;
			MiscUtils.sleepMillis(frameDelta);
		}
	}
}
