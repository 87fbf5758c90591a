/*
 * Round touch control: a KeyRepeater with a centre and radius that hit-tests touch points.
 */
package app.engine;

/** Round touch button of the HUD. */
public class ButtonSlot extends KeyRepeater {
	public float x;
	public float y;
	public float radius;

	public ButtonSlot(InputHandler input, int mode, float x, float y, float radius, int delay) {
		super(input, mode, delay);
		this.x = x;
		this.y = y;
		this.radius = radius;
	}

	/**
	 * Squared distances avoid a square root; a point exactly on the rim counts as inside.
	 */
	public boolean contains(float px, float py) {
		return (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
