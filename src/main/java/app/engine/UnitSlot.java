package app.engine;

/** Round vertical slider: extent is the held pointer's offset below the centre, within radius. */
public class UnitSlot extends ButtonSlot {
	public float extent;

	public UnitSlot(InputHandler input, int mode, float x, float y, float radius, int delay) {
		super(input, mode, x, y, radius, delay);
	}

	public void follow(float px, float py) {
		extent = Math.max(-radius, Math.min(radius, py - y));
	}
}
