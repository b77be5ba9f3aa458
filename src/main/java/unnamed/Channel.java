package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The channel file, one XML document: <xmlchannel> holding <registry> (a <service id="..."/> for
 * each registered service), <requests> and <responses>. A missing file reads as an empty channel.
 * A write holds the lock file beside it, and the channel is engaged while that file exists.
 */
public class Channel implements DataSource {

	private static final String REGISTRY	= "registry";
	private static final String REQUESTS	= "requests";
	private static final String RESPONSES	= "responses";

	private File file;
	private File lockFile;

	public Channel(File file) {
		this.file 		= file;
		// The lock is the channel path plus ".lock", e.g. ipc/xmlchannel.lock, and isEngaged
		// reports only whether it exists.
		this.lockFile 	= new File(file.getPath() + ".lock");
	}

	public final boolean isEngaged() {
		return lockFile.exists();
	}

	public final ArrayList getPendingRequests() {
		return getMessages(REQUESTS);
	}

	public final ArrayList getPendingResponses() {
		return getMessages(RESPONSES);
	}

	/**
	 * @return True, if the id is in the registry.
	 */
	public final boolean isRegistered(String id) throws IOException {
		return findService(read().getRootElement().getChild(REGISTRY), id) != null;
	}

	/**
	 * Adds the id to the registry.
	 * @return False, if it was there already.
	 */
	public final boolean addService(String id) throws IOException {
		return update(REGISTRY, id, new Element("service").setAttribute("id", id));
	}

	/**
	 * Removes the id from the registry.
	 * @return True, if it was there.
	 */
	public final boolean removeService(String id) throws IOException {
		return update(REGISTRY, id, null);
	}

	public final void addResponse(ServiceResponse response) throws IOException {
		update(RESPONSES, null, response.toXml());
	}

	/**
	 * Under the lock, adds an element to a section, or removes the registered service id when
	 * no element is given. An id that is already registered is not added again.
	 * @return True, if the channel was changed.
	 */
	private final boolean update(String section, String id, Element added) throws IOException {
		// createNewFile is atomic, so at most one writer holds the lock. A second writer fails at
		// once instead of waiting.
		if (!lockFile.createNewFile()) {
			throw new IOException("Channel " + file + " is engaged");
		}
		try {
			Document document = read();
			Element parent = document.getRootElement().getChild(section);
			Element found = findService(parent, id);
			// With no element, a missing id means there is nothing to remove. With an element, an
			// id already present blocks the add. For requests and responses the id is null, so
			// findService finds nothing and the add always goes through.
			if (added == null ? found == null : found != null) {
				return false;
			}
			if (added == null) {
				parent.removeContent(found);
			}
			else {
				parent.addContent(added);
			}
			// Rewrites the whole file. read() does not take the lock.
			Files.writeString(file.toPath(), new XMLOutputter().outputString(document));
			return true;
		}
		finally {
			// Freed in finally, so a failed parse or write leaves the channel free again.
			lockFile.delete();
		}
	}

	private final Element findService(Element registry, String id) {
		Iterator service = registry.getChildren().iterator();
		// A null id matches no element.
		while (id != null && service.hasNext()) {
			Element element = (Element)(service.next());
			if (id.equals(element.getAttributeValue("id"))) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Every request or response in the file; one that can't be read or parsed throws.
	 */
	private final ArrayList getMessages(String section) {
		Iterator element;
		try {
			element = read().getRootElement().getChild(section).getChildren().iterator();
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ArrayList messages = new ArrayList();
		while (element.hasNext()) {
			// This is an identity comparison, so only the REQUESTS constant itself selects
			// requests.
			ServiceMessage message = (section == REQUESTS) ? (ServiceMessage)(new ServiceRequest()) : new ServiceResponse();
			// A malformed element throws out of here, and no partial list is returned.
			message.parseXml((Element)(element.next()));
			messages.add(message);
		}
		return messages;
	}

	private final Document read() throws IOException {
		Document document;
		if (file.exists()) {
			try {
				document = new SAXBuilder().build(file);
			}
			catch (JDOMException e) {
				// Parse errors become IOException, so callers handle them like read failures.
				throw new IOException("Channel " + file + " can't be parsed: " + e.getMessage());
			}
		}
		else {
			document = new Document(new Element("xmlchannel"));
		}
		// Missing sections are added, so callers can use getChild without null checks. A missing
		// file reads as three empty sections.
		String[] sections = { REGISTRY, REQUESTS, RESPONSES };
		for (int i = 0; i < sections.length; i++) {
			if (document.getRootElement().getChild(sections[i]) == null) {
				document.getRootElement().addContent(new Element(sections[i]));
			}
		}
		return document;
	}
}
