package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Same filtering as RequestCollector, but the seen map is keyed by owner id instead of service id.
 */
public class ResponseCollector {
	
	private HashMap 	seen;
	private ArrayList	responses;
	private Channel 	channel;
	private DataSource 	source;
	
	/**
	 * 
	 * @param source: the source of pending responses.
	 * @param preFetched: the responses already processed, keyed by owner id.
	 * @param channel: the channel to check before collecting.
	 */
	public ResponseCollector(DataSource source, HashMap preFetched, Channel channel) {
		super();
		this.source			= source;
		// The map is held without copying, so isUnseen removes entries from the caller's map.
		this.seen 			= preFetched;
		this.channel 		= channel;
	}
	
	/**
	 * Returned a list of responses that pending for response.
	 * @return a list of responses.
	 */
	public final ArrayList getResponses() {
		return this.responses;
	}
	
	/**
	 * Start to collect responses from a datasource. The pending responses will be
	 * filtered first.
	 *
	 */
	public final void collect() {
		
		try {
			
			if (channel.isEngaged()) { // if channel is engaged then leave
				return;
			}
			filterResponses();
			// This check is made after filtering, and nothing follows it, so returning here or
			// falling through gives the same result.
			if (channel.isEngaged()) { // if channel is engaged then leave
				return;
			}
		}
		catch (Exception e) {
			System.out.println("Channel is engaged when collecting Response, skip this time");
		}
		
	}

	/**
	 * Filter the pending responses and stored the result in a list repository.
	 *
	 */
	private final void filterResponses() {
		
		this.responses  = new ArrayList();		
		// Unlike RequestCollector, there is no early return on an empty list. The loop simply
		// leaves responses empty.
		ArrayList pendingResponses = source.getPendingResponses();	
		Iterator iterator = pendingResponses.iterator();
		
		while (iterator.hasNext()) {
			ServiceResponse response = (ServiceResponse)(iterator.next());
			if (isUnseen(response)) {
				responses.add(response);
			}
		}
	}
	
	/**
	 * Judge if a responsehas been processed.
	 * @param response: a response object
	 * @return True, if the response is unprocessed. 
	 */
	private final boolean isUnseen(ServiceResponse response) {
		String serviceOwnerId = response.getOwnerId();
		
		if (seen.containsKey(serviceOwnerId)) {
			HashMap all = (HashMap)(seen.get(serviceOwnerId));

			// A null inner map counts as not seen and is removed from the shared map.
			if (all == null) { // drop the empty entry
				seen.remove(serviceOwnerId);
				return true;
			}
			else {
				// The timestamp is compared as decimal text against the inner map's keys.
				String ts = String.valueOf(response.getTimestamp());
				return (!all.containsKey(ts));
			}
		}
		else { // hasn't been seen at all
			return true;
		}		
	}
}
