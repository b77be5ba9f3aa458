package unnamed;

/**
 * Thrown when a service can't be registered.
 */
public class RegistrationException extends ServiceException {

	public RegistrationException(String message) {
		super(message);
	}
}
