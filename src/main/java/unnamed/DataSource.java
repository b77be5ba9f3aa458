package unnamed;

import java.util.ArrayList;

/**
 * The source of the pending requests and responses that the collectors filter.
 */
public interface DataSource {

	/**
	 * Channel implements this by reading its file afresh on each call.
	 */
	public ArrayList getPendingRequests();

	public ArrayList getPendingResponses();
}
