/*
 * Rectangular touch control on KeyRepeater: it hit-tests points against its box and records where
 * the held pointer sits in it.
 */
package app.engine;

/** Rectangular touch panel; offsetX/offsetY hold the held pointer's place within it. */
public class StatusPanel extends KeyRepeater {
	public float x;
	public float y;
	public float width;
	public float height;

	public StatusPanel(InputHandler input, int mode, float x, float y, float width, float height, int delay) {
		super(input, mode, delay);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Half-open box: the right and bottom edges lie outside, so panels that touch never both claim
	 * a point.
	 */
	public boolean contains(float px, float py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/**
	 * Offsets run from the top-left corner and are not clamped, so a pointer dragged outside gives
	 * negative or over-size values.
	 */
	public void follow(float px, float py) {
		offsetX = px - x;
		offsetY = py - y;
	}
}
