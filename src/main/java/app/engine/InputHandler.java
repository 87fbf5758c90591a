package app.engine;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Touch and key state fed by GameView on the UI thread and read by the controls on the game thread.
 * Pointers are kept by their MotionEvent id, so a control can hold one id in its activeIndex.
 */
public class InputHandler {
	public static final int POINTERS = 10;
	/** Position of the last touch event, whichever pointer it came from. */
	public float x;
	public float y;
	public boolean[] down = new boolean[POINTERS];
	public float[] pointerX = new float[POINTERS];
	public float[] pointerY = new float[POINTERS];
	/** Back latch: set by the back key, cleared by whoever handles it. */
	public boolean backPressed;
	public boolean menuPressed;
	/** The key held down, so auto-repeat does not set a latch again. */
	public int heldKey = -1;

	public void keyPressed(int keyCode) {
		if (keyCode == heldKey)
			return;
		heldKey = keyCode;
		if (keyCode == KeyEvent.KEYCODE_BACK)
			backPressed = true;
		else if (keyCode == KeyEvent.KEYCODE_MENU)
			menuPressed = true;
	}

	public void keyReleased(int keyCode) {
		if (keyCode == heldKey)
			heldKey = -1;
	}

	public void touched(MotionEvent event) {
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			setPointer(event, index, true);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++)
				setPointer(event, i, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			setPointer(event, index, false);
			break;
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < POINTERS; i++)
				down[i] = false;
			break;
		}
		x = event.getX(index);
		y = event.getY(index);
	}

	public void setPointer(MotionEvent event, int index, boolean isDown) {
		int id = event.getPointerId(index);
		if (id < POINTERS) {
			down[id] = isDown;
			pointerX[id] = event.getX(index);
			pointerY[id] = event.getY(index);
		}
	}

	public boolean isBackPressed() {
		return backPressed;
	}

	public void setBackPressed(boolean backPressed) {
		this.backPressed = backPressed;
	}

	public boolean isMenuPressed() {
		return menuPressed;
	}

	public void setMenuPressed(boolean menuPressed) {
		this.menuPressed = menuPressed;
	}
}
