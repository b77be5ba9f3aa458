package unnamed;

/**
 * Thrown when the registry on a channel can't be read or written.
 */
public class RegistryException extends ServiceException {

	public RegistryException(String message) {
		super(message);
	}
}
