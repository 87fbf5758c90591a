package app.engine;

/** Round vertical slider: extent is the held pointer's offset below the centre, within radius. */
public class UnitSlot extends KeyRepeater {
	public float x;
	public float y;
	public float radius;
	public float extent;

	public UnitSlot(InputHandler input, int mode, float x, float y, float radius, int delay) {
		super(input, mode, delay);
		this.x = x;
		this.y = y;
		this.radius = radius;
	}

	public boolean contains(float px, float py) {
		return (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius;
	}

	public void follow(float px, float py) {
		extent = Math.max(-radius, Math.min(radius, py - y));
	}
}
