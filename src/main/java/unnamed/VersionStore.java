/*
 * Keeps the product version and upgrade history in version.xml, resolved against the process's
 * working directory. load() must come first, as the getters and setters work on the parsed
 * document and only save() writes it back; reset() writes a fresh empty store without touching a
 * loaded one.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * version.xml in the working directory: <version current="..."> with a <record .../> for each
 * upgrade.
 */
public class VersionStore {

	private static final File versionFile = new File("version.xml");

	private Document document;

	public final void load() throws IOException {
		if (!versionFile.isFile()) {
			throw new FileNotFoundException(versionFile.getAbsolutePath());
		}
		try {
			document = new SAXBuilder().build(versionFile);
		}
		catch (JDOMException e) {
			throw new IOException(versionFile + " can't be parsed: " + e.getMessage());
		}
	}

	/**
	 * Writes a store with no current version and no records.
	 */
	public static void reset() throws IOException {
		write(new Document(new Element("version")));
	}

	/**
	 * With no current attribute, as after reset(), ProductVersion gets null, which it renders as
	 * x.x.x.x.
	 */
	public final ProductVersion getCurrentVersion() {
		return new ProductVersion(document.getRootElement().getAttributeValue("current"));
	}

	public final void setVersion(String version) {
		document.getRootElement().setAttribute("current", version);
	}

	public final void addRecord(VersionRecord record) {
		document.getRootElement().addContent(record.toXml());
	}

	public final void save() throws IOException {
		write(document);
	}

	/**
	 * The whole document replaces the file's contents.
	 */
	private static void write(Document document) throws IOException {
		Files.writeString(versionFile.toPath(), new XMLOutputter().outputString(document));
	}
}
