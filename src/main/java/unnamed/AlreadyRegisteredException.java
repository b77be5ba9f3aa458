package unnamed;

/**
 * Thrown when a service id is registered already.
 */
public class AlreadyRegisteredException extends ServiceException {

	/**
	 * Raised by RegistryClient.register when the channel registry already holds the id.
	 */
	public AlreadyRegisteredException(String message) {
		super(message);
	}
}
