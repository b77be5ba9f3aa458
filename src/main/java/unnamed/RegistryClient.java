package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A client of the registry on one channel file, for one service id. With a handler, it hands the
 * handler the channel's unseen requests in rounds, a second apart, until the id is no longer
 * registered.
 */
public class RegistryClient {

	private String 		serviceId;
	private Channel 	channel;
	private Registrable handler;
	/**
	 * The requests handed on so far: service id to a map keyed by timestamp strings.
	 */
	private HashMap 	seen = new HashMap();

	public RegistryClient(String serviceId, File channelFile) {
		this.serviceId 	= serviceId;
		this.channel 	= new Channel(channelFile);
	}

	public final void setHandler(Registrable handler) {
		this.handler = handler;
	}

	public final void register() throws RegistrationException, AlreadyRegisteredException {
		boolean added;
		try {
			added = channel.addService(serviceId);
		}
		catch (IOException e) {
			throw new RegistrationException("Unable to register " + serviceId + ", reason: " + e.getMessage());
		}
		if (!added) {
			throw new AlreadyRegisteredException("Service " + serviceId + " is already registered");
		}
		if (handler != null) {
			// The rounds start only after the add succeeds. The thread is a daemon, so it doesn't
			// keep the JVM running.
			Thread rounds = new Thread() {
				public void run() {
					handUpdates();
				}
			};
			rounds.setDaemon(true);
			rounds.start();
		}
	}

	/**
	 * @return True, if the id was registered and is removed.
	 */
	public final boolean unregister(String id) throws RegistryException {
		try {
			return channel.removeService(id);
		}
		catch (IOException e) {
			throw new RegistryException("Unable to unregister " + id + ", reason: " + e.getMessage());
		}
	}

	/**
	 * Errors are swallowed, so the id may stay registered after close.
	 */
	public final void close() {
		try {
			channel.removeService(serviceId);
		}
		catch (IOException e) {
			// ignored
		}
	}

	private final void handUpdates() {
		DelayTimer timer = new DelayTimer();
		// The rounds end once the id leaves the registry, e.g. after close.
		while (isRegistered()) {
			// Each round gets a new collector over the shared seen map, so requests handed on
			// before are left out.
			RequestCollector collector = new RequestCollector(channel, seen, channel);
			collector.collect();
			ArrayList requests = collector.getRequests();
			if (requests != null && !requests.isEmpty()) {
				handler.applyUpdates(new ServiceUpdate(requests));
				Iterator request = requests.iterator();
				while (request.hasNext()) {
					ServiceRequest bf = (ServiceRequest)(request.next());
					HashMap all = (HashMap)(seen.get(bf.getServiceId()));
					if (all == null) {
						all = new HashMap();
						seen.put(bf.getServiceId(), all);
					}
					// Keyed by timestamp, so two requests of one service with the same timestamp
					// count as one.
					all.put(String.valueOf(bf.getTimestamp()), bf);
				}
			}
			// The rounds are one second apart.
			timer.sleep(1000);
		}
	}

	private final boolean isRegistered() {
		try {
			return channel.isRegistered(serviceId);
		}
		catch (IOException e) {
			// a channel in the middle of a write; try again next round
			return true;
		}
	}
}
