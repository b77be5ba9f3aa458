package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Picks out the pending requests whose service id and timestamp pair is not yet recorded in the
 * shared seen map.
 */
public class RequestCollector {
	
	private HashMap 	seen;
	private ArrayList	requests;
	private Channel 	channel;
	private DataSource 	source;
	
	/**
	 * 
	 * @param source: the source of pending requests.
	 * @param preFetched: the requests already answered, keyed by service id.
	 * @param channel: the channel to check before collecting.
	 */
	public RequestCollector(DataSource source, HashMap preFetched, Channel channel) {
		super();
		this.source		= source;
		// The map is held without copying, so isUnseen removes entries from the caller's map.
		this.seen 			= preFetched;
		this.channel 		= channel;
	}
	
	/**
	 * Returned a list of requests that pending for response.
	 * @return a list of requests.
	 */
	public final ArrayList getRequests() {
		// Null until collect has filtered at least once, and left unchanged when collect returns
		// early.
		return this.requests;
	}
	
	/**
	 * Start to collect requests from a datasource. The pending requests will be
	 * filtered first.
	 *
	 */
	public final void collect() {
		
		try {
			
			if (channel.isEngaged()) { // if channel is engaged then leave
				return;
			}
			
			filterRequests();
		}
		catch (Exception e) {
			System.out.println("Channel is engaged when collecting request, skip this time");
		}
		
	}

	/**
	 * Filter the pending requests and stored the result in a list repository.
	 *
	 */
	private final void filterRequests() {
		
		this.requests  = new ArrayList();		
		ArrayList pendingRequests = source.getPendingRequests();
		
		if(pendingRequests.isEmpty()){
		    // Nothing to do
		    return;
		}
				
		Iterator iterator = pendingRequests.iterator();
		while (iterator.hasNext()) {
			ServiceRequest request = (ServiceRequest)(iterator.next());
			if (isUnseen(request)) {
				requests.add(request);
			}
		}
	}
	
	/**
	 * Judge if a request has been responded.
	 * @param request: a request object
	 * @return True, if the request is unseen (hasn't been responded). 
	 */
	private final boolean isUnseen(ServiceRequest request) {
		String serviceId = request.getServiceId();
		
		// The seen map goes from service id to an inner map keyed by timestamp text, e.g.
		// 1700000000000L is looked up as "1700000000000".
		if (seen.containsKey(serviceId)) {
			HashMap all = (HashMap)(seen.get(serviceId));

			// A key that maps to null is treated as not seen and is removed from the caller's map.
			if (all == null) { // drop the empty entry
				seen.remove(serviceId);
				return true;
			}
			else {
				String ts = String.valueOf(request.getTimestamp());
				return (!all.containsKey(ts));
			}
		}
		else { // hasn't been seen at all
			return true;
		}		
	}

}
