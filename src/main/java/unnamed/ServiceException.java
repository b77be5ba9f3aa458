package unnamed;

/**
 * The root of the package's checked exceptions.
 */
public class ServiceException extends Exception {

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}
}
