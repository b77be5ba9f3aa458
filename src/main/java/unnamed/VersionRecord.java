/*
 * Holds one upgrade, the build's name and id with the versions moved from and to, and renders it
 * as a <record> element with those four attributes for the version store to append.
 */
package unnamed;

import org.jdom.Element;

/**
 * One upgrade, from one version to another, by a named build.
 */
public class VersionRecord {

	private String name;
	private String id;
	private String fromVersion;
	private String toVersion;

	public VersionRecord(String name, String id, String fromVersion, String toVersion) {
		this.name 			= name;
		this.id 			= id;
		this.fromVersion 	= fromVersion;
		this.toVersion 		= toVersion;
	}

	public final Element toXml() {
		return new Element("record")
			.setAttribute("name", name)
			.setAttribute("id", id)
			.setAttribute("from", fromVersion)
			.setAttribute("to", toVersion);
	}
}
