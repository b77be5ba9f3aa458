package unnamed;

import java.util.List;

/**
 * The requests handed to a service at once.
 */
public class ServiceUpdate {

	private List requests;

	public ServiceUpdate(List requests) {
		this.requests = requests;
	}

	public final List getRequests() {
		return requests;
	}
}
