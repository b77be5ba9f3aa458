/*
 * Gives services a channel file under their folder: prepare() creates its ipc folder and a
 * registry client for the owner id, publish() registers there with the service as handler of
 * requests, and respond() and storeResponse() append answers to the same file. prepare() must run
 * before publish(), which uses the client it makes.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Base of the services on a channel, serviceDir/ipc/xmlchannel: publishes a service in its
 * registry and stores the service's responses there.
 */
public abstract class ServiceBase {

	protected String 	ownerId;
	protected String 	serviceName;
	protected File 		serviceDir;

	private File 			channelFile;
	private RegistryClient 	registry;

	public ServiceBase(String ownerId, String serviceName, File serviceDir) {
		this.ownerId 		= ownerId;
		this.serviceName 	= serviceName;
		this.serviceDir 	= serviceDir;
		this.channelFile 	= new File(serviceDir, "ipc" + File.separator + "xmlchannel");
	}

	protected final void prepare() throws PublishException {
		File dir = channelFile.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new PublishException("Unable to create " + dir);
		}
		registry = new RegistryClient(ownerId, channelFile);
	}

	/**
	 * The handler is set before register(), which starts request rounds only when a handler
	 * exists; any ServiceException, already registered included, comes back as PublishException
	 * with its message.
	 */
	protected final void publish(Registrable service) throws PublishException {
		registry.setHandler(service);
		try {
			registry.register();
		}
		catch (ServiceException e) {
			throw new PublishException(e.getMessage());
		}
	}

	protected final void finish() {
		System.out.println("Service " + serviceName + " is registered as " + ownerId);
	}

	protected final ServiceResponse respond(ServiceRequest request, String targetId) {
		ServiceResponse response = new ServiceResponse();
		response.setTargetId(targetId);
		response.setTimestamp(request.getTimestamp());
		response.setProtocolElement(request.getProtocolElement());
		storeResponse(response);
		return response;
	}

	/**
	 * Owner and service id both get this owner id; a failed write, such as one refused while the
	 * channel is engaged, is printed and dropped, and respond() still returns the response.
	 */
	protected final void storeResponse(ServiceResponse response) {
		response.setOwnerId(ownerId);
		response.setServiceId(ownerId);
		try {
			new Channel(channelFile).addResponse(response);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
