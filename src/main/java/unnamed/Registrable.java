package unnamed;

/**
 * A service that is handed the requests of its channel as updates.
 */
public interface Registrable {

	public void applyUpdates(ServiceUpdate update);
}
