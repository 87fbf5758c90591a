package billing;

/**
 * Stand-in for the app store's record of the full-edition purchase: unpaid (0) unless a test's own
 * call sets it (1 = paid).
 */
public class Store {
	public static int state = 0;
}
