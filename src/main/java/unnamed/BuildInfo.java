package unnamed;

/**
 * The name and id of this build, written into each version record.
 */
public class BuildInfo {

	/**
	 * Constants, so every record from this build carries the same name and id.
	 */
	private static final String NAME 	= "update-agent-spawner";
	private static final String ID 		= "1.0";

	public static String getName() {
		return NAME;
	}

	public static String getId() {
		return ID;
	}
}
