package unnamed;

/**
 * Thrown when a response element lacks a required attribute or holds a malformed one.
 */
public class InvalidResponseException extends ServiceException {

	public InvalidResponseException(String message) {
		super(message);
	}
}
