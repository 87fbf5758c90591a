package app.engine;

/**
 * Eight-way stick. The knob (anchorX/anchorY) follows the held pointer up to outerRadius from the
 * centre; within deadZone of the centre it gives no direction.
 */
public class TowerIcon extends ButtonSlot {
	public float outerRadius;
	public float deadZone;
	public float anchorX;
	public float anchorY;

	public TowerIcon(InputHandler input, int mode, float x, float y, float radius, float outerRadius, float deadZone, int delay) {
		super(input, mode, x, y, radius, delay);
		anchorX = x;
		anchorY = y;
		this.outerRadius = outerRadius;
		this.deadZone = deadZone;
	}

	public void follow(float px, float py) {
		float dx = px - x;
		float dy = py - y;
		float d = (float) Math.sqrt(dx * dx + dy * dy);
		if (d > outerRadius) {
			dx = dx * outerRadius / d;
			dy = dy * outerRadius / d;
		}
		anchorX = x + dx;
		anchorY = y + dy;
	}

	/** Angle of the knob from the centre, 1280 to a turn, 0 to the right and 320 down; -1 in the dead zone. */
	public int getAngle() {
		float dx = anchorX - x;
		float dy = anchorY - y;
		if (dx * dx + dy * dy < deadZone * deadZone)
			return -1;
		return MathUtil.directionAngle((int) x, (int) y, (int) anchorX, (int) anchorY, 1280);
	}

	/** Direction in eighths: 0 right, 2 down, 4 left, 6 up; -1 in the dead zone. */
	public int getDirection() {
		int angle = getAngle();
		return angle < 0 ? -1 : (angle + 80) / 160 % 8;
	}
}
