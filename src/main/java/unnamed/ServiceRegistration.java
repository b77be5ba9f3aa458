package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for services that register themselves and answer the requests
 * passed to them in updates.
 *
 */
public abstract class ServiceRegistration
extends ServiceBase
implements Registrable
{

	private boolean registered 		= false;
	
	public ServiceRegistration(String ownerId, String serviceName, File serviceDir) {
		super(ownerId, serviceName, serviceDir);
	
	}

	public final void register()
	throws RegistrationException, AlreadyRegisteredException
	{
		String errMsg = "Service " + super.serviceName + " is already registered";
        
		// A second successful register on the same instance is rejected. The flag is set only
		// after prepare, publish and finish all succeed.
		if(registered == true){
			throw new AlreadyRegisteredException(errMsg);
		}
		else {
            
            try {
				prepare();
				
				publish(this);
				
				finish();
				registered = true;
                
            }
            catch (PublishException e) {
            	String reason = "Exception raised when registering " + super.serviceName + ", reason: " + e.getMessage();
                throw new RegistrationException(reason);
            }
            
            
		}
	}

	public final void applyUpdates(ServiceUpdate update) {
		ArrayList requests = (ArrayList)(update.getRequests());
		Iterator iterator = requests.iterator();
		
		// The iterator is already created above, so requests must not be null even when empty.
		if(requests.size() == 0){
		    // Nothing to do - simply return 
		    return;
		}
		
		while(iterator.hasNext()){
			ServiceRequest request = (ServiceRequest)(iterator.next());
			String serviceId    = request.getServiceId();

			// Requests whose service id equals this owner's id are skipped, so a service never
			// answers itself.
			if(serviceId.equals(super.ownerId)) {
				// skip own messages
				continue;
			}

			ProtocolElement pe  = request.getProtocolElement();
			try {
				ProtocolElement result = this.buildElement(serviceDir, serviceId, pe);
				// The response targets the requesting service id and reuses the request timestamp,
				// which lets collectors match it against their seen maps.
				addResponse(request.getServiceId(), request.getTimestamp(), result);
			}
			catch(ServiceException se){
				System.out.println(se.getMessage());
			}
		}
	}
	
	protected abstract ProtocolElement buildElement(File workDir, String serviceId, ProtocolElement requestElement)
	throws ServiceException;

	/**
	 * Wrap an element in a request and respond to it for the given target.
	 * @param targetId, the target of the response
	 * @param request, the element to be wrapped
	 * @return the response
	 */
	protected final ServiceResponse createResponse(String targetId, ProtocolElement request){

		// now create the message response
		ServiceRequest requestWrapper 	= new ServiceRequest();
		requestWrapper.setProtocolElement(request);

		// The wrapper is new, so the response has no service id or timestamp from any real
		// request.
		return respond(requestWrapper, targetId);
	}
	
	protected final void addResponse(String targetId, long timestamp, ProtocolElement dataElement) {
		ServiceResponse response = new ServiceResponse();
		response.setTimestamp(timestamp);
		response.setTargetId(targetId);
		response.setProtocolElement(dataElement);
		super.storeResponse(response);
	}
}
