/*
 * Reads the agent's settings from config.properties in a home folder and hands them out as two
 * value holders, the agent id and the two folders. Calls go load, then validate, then the getters,
 * since the getters trim values that only validate() checks are set.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The agent's configuration, config.properties in its home folder: agent.id, dir.current and
 * dir.work, the two folders relative to the home folder unless absolute.
 */
public class Config {

	private static final String[] requiredKeys = { "agent.id", "dir.current", "dir.work" };

	private File 		home;
	private Properties 	properties = new Properties();

	/**
	 * The home folder is recorded before the file is opened, so resolve() has it; a missing file
	 * makes the FileInputStream constructor throw FileNotFoundException.
	 */
	public final void load(String path) throws IOException {
		this.home = new File(path);
		InputStream in = new FileInputStream(new File(home, "config.properties"));
		try {
			properties.load(in);
		}
		finally {
			in.close();
		}
	}

	public final void validate() throws IOException {
		for (int i = 0; i < requiredKeys.length; i++) {
			String value = properties.getProperty(requiredKeys[i]);
			// A value of only spaces counts as unset, matching the trim() the getters apply.
			if (value == null || value.trim().equals("")) {
				throw new IOException(requiredKeys[i] + " is not set in config.properties");
			}
		}
	}

	public final AgentInfo getAgentInfo() {
		return new AgentInfo(properties.getProperty("agent.id").trim());
	}

	public final Paths getPaths() {
		return new Paths(resolve("dir.current"), resolve("dir.work"));
	}

	/**
	 * A relative value is joined to the home folder, then made absolute and normalized: with home
	 * /opt/agent and dir.work set to ../work, the result is /opt/work.
	 */
	private final File resolve(String key) {
		File dir = new File(properties.getProperty(key).trim());
		if (!dir.isAbsolute()) {
			dir = new File(home, dir.getPath());
		}
		return dir.toPath().toAbsolutePath().normalize().toFile();
	}

	public static class AgentInfo {

		private String agentId;

		AgentInfo(String agentId) {
			this.agentId = agentId;
		}

		public final String getAgentId() {
			return agentId;
		}
	}

	public static class Paths {

		private File currentDir;
		private File workDir;

		Paths(File currentDir, File workDir) {
			this.currentDir = currentDir;
			this.workDir 	= workDir;
		}

		public final File getCurrentDir() {
			return currentDir;
		}

		public final File getWorkDir() {
			return workDir;
		}
	}
}
