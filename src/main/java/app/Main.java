package app;

public class Main {
	/** Fails loudly when an internal assumption does not hold. */
	public static void debugAssert(boolean ok) {
		if (!ok) throw new IllegalStateException("assertion failed");
	}
}
