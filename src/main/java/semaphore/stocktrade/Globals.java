package semaphore.stocktrade;

/** Module-wide settings the host package sets. */
public class Globals {
	public static String packageID;
	public static boolean numkeysetEnabled = true;

	public static void setPackageID(String id) { packageID = id; }
	public static void disableNumkeyset() { numkeysetEnabled = false; }
}
