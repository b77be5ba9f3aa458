package unnamed;

/**
 * Thrown when a service can't be published on its channel.
 */
public class PublishException extends ServiceException {

	public PublishException(String message) {
		super(message);
	}
}
