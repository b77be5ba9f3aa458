/*
 * Turns a version string into four dot-separated fields (major, minor, revision and build) and
 * uses "x" for any field the input lacks; getVersion joins them with dots, so a null input gives
 * "x.x.x.x".
 */
package unnamed;

import java.util.StringTokenizer;

public class ProductVersion {
	
	private String major = "x";
	private String minor = "x";
	private String revision = "x";
	private String build = "x";
	
	public ProductVersion(String version) {
		parse(normalize(version));
	}
	public final String getVersion() {
		return major + "." + minor + "." + revision + "." + build;
	}
	private final String normalize(String version) {
		if (version == null) {
			return "";
		}
		int i = 0;
		String result = "";
		if (version.indexOf(".") == -1) {
			if (version.length() < 4) {
				for (i = 0; i < version.length(); i++) {
					result += String.valueOf(version.charAt(i)) + ".";
				}
				for (i = version.length(); i < 4; i++) {
					result += "x.";
				}
				return result.substring(0, result.lastIndexOf("."));
			}
			else {
				for (i = 0; i < 4; i++) {
					result += String.valueOf(version.charAt(i)) + ".";
				}
				return result.substring(0, result.lastIndexOf("."));
			}
		}
		else {
			StringTokenizer tokenizer = new StringTokenizer(version.toLowerCase(), ".");
			int count = 0;
			while (tokenizer.hasMoreTokens()) {
				result += tokenizer.nextToken() + ".";
				count++;
			}
			for (i = count; i < 4; i++) {
				result += "x.";
			}
			return result.substring(0, result.lastIndexOf("."));
		}
	}
	private final void parse(String version) {
		// normalize() returns the empty literal for a null version
		if (version != "") {
			this.major 			= version.substring(0, version.indexOf("."));
			version 	= version.substring(version.indexOf(".") + 1);
			this.minor 			= version.substring(0, version.indexOf("."));
			version 	= version.substring(version.indexOf(".") + 1);
			this.revision 		= version.substring(0, version.indexOf("."));
			// Build takes all the text after the third dot, so "1.2.3.4.5" leaves build as "4.5".
			this.build 			= version.substring(version.indexOf(".") + 1);
		}
	}	
}
