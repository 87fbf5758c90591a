/*
 * Holds numeric drawable resource identifiers as mutable static fields; LivesBar passes lives to
 * BitmapFactory.decodeResource.
 */
package app.resources;

public abstract class DrawableIds {
	public static int hudIcons = 2131427330;
	public static int buttons = 2131427331;
	public static int editIcons = 2131427332;
	public static int labels = 2131427333;
	public static int troopIcons = 2131427334;
	public static int cursorIcons = 2131427335;
	/**
	 * Heart sprite sheet, which LivesBar cuts into 22-pixel frames.
	 */
	public static int lives = 2131427336;
	public static int drawableId8 = 2131427337;
	public static int drawableId9 = 2131427339;
	public static int drawableId10 = 2131427340;
	public static int drawableId11 = 2131427341;
	public static int drawableId12 = 2131427342;
	public static int drawableId13 = 2131427343;
	public static int drawableId14 = 2131427344;
	public static int drawableId15 = 2131427345;

	public DrawableIds() {
	}
}
