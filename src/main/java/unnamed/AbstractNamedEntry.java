package unnamed;

/**
 * An abstract ServiceException subtype that adds only constructors.
 */
public abstract class AbstractNamedEntry extends ServiceException {

	/**
	 * Constructs an AbstractNamedEntry instance
	 */
	public AbstractNamedEntry() {
		super();
	}

	/**
	 * Constructs an AbstractNamedEntry instance with a specific Message
	 *
	 * @param message the Message to be set
	 */
	public AbstractNamedEntry(String message) {
		super(message);
	}

}
