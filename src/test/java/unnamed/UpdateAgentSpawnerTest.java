/*
 * Runs UpdateAgentSpawner as a separate JVM inside a temporary copy of stubs/agent-home and checks
 * the files it leaves behind. copyAgentHome runs before each test: it fills the folder and records
 * the starting version.xml, which the rollback and not-registered tests compare against
 * afterwards. A test may rewrite inputs, such as the IPC channel file or the patch script, before
 * calling upgrade. That method waits for the process to exit with status 0 and then for the
 * restart script's log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as its users do, in a copy of the stand-in agent home.
 */
public class UpdateAgentSpawnerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File home;
	private String version;

	@Before
	public void copyAgentHome() throws Exception {
		home = folder.getRoot();
		Path source = new File("stubs/agent-home").toPath();
		// Only regular files are copied and their parent directories created, so empty directories
		// in the source are not reproduced.
		List paths = (List)(Files.walk(source).collect(Collectors.toList()));
		for (Iterator path = paths.iterator(); path.hasNext();) {
			Path from = (Path)(path.next());
			if (Files.isRegularFile(from)) {
				Path to = home.toPath().resolve(source.relativize(from));
				Files.createDirectories(to.getParent());
				Files.copy(from, to);
			}
		}
		// Kept so that failed or skipped upgrades can be shown to leave version.xml exactly as it
		// was.
		version = read("version.xml");
	}

	@Test
	public void upgradesTheAgent() throws Exception {
		upgrade();
		assertEquals(read("work/builds/1.1.0.0/agent.properties"), read("bin/agent.properties"));
		// The previous agent.properties must survive in the cache with its old version.
		assertTrue(read("work/cache/bin/agent.properties").contains("version=1.0.0.0"));
		assertTrue(read("version.xml").contains("current=\"1.1.0.0\"><record name=\"" + BuildInfo.getName()
			+ "\" id=\"" + BuildInfo.getId() + "\" from=\"1.0.0.0\" to=\"1.1.0.0\""));
		assertFalse(read("work/ipc/xmlchannel").contains("aua1\""));
	}

	@Test
	public void onlyRestartsAnAgentThatIsNotRegistered() throws Exception {
		String agent = read("bin/agent.properties");
		// An empty channel lists no registration; upgrade() still requires restarted.log, so a
		// restart is expected even though files stay untouched.
		write("work/ipc/xmlchannel", "<xmlchannel/>");
		upgrade();
		assertEquals(agent, read("bin/agent.properties"));
		assertEquals(version, read("version.xml"));
		assertFalse(read("work/ipc/xmlchannel").contains("aua1\""));
	}

	@Test
	public void rollsBackAFailedPatch() throws Exception {
		String agent = read("bin/agent.properties");
		// The second copy names a file the build lacks, so the patch fails after agent.properties
		// was already replaced; the asserts require that replacement undone.
		write("work/builds/aua-core-update-spawn.xml", "<patch>"
			+ "<copy from=\"builds/1.1.0.0/agent.properties\" to=\"${dir.current}/bin/agent.properties\"/>"
			+ "<copy from=\"builds/1.1.0.0/missing\" to=\"${dir.current}/bin/missing\"/>"
			+ "<restart command=\"sh bin/start.sh\"/></patch>");
		upgrade();
		assertEquals(agent, read("bin/agent.properties"));
		assertEquals(version, read("version.xml"));
	}

	@Test
	public void resetsAMissingVersionStore() throws Exception {
		new File(home, "version.xml").delete();
		upgrade();
		assertTrue(read("version.xml").contains("current=\"1.1.0.0\""));
		// With no version store, the record starts from the placeholder version x.x.x.x.
		assertTrue(read("version.xml").contains("from=\"x.x.x.x\" to=\"1.1.0.0\""));
	}

	/** Runs the upgrade to 1.1.0.0 and waits until the restart script has run. */
	private void upgrade() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The child uses the test's own classpath and the copied home as its working directory, so
		// "." points at that copy; all output goes to spawner.log.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
			"unnamed.UpdateAgentSpawner", ".", "1.1.0.0").directory(home).redirectErrorStream(true).redirectOutput(new File(home, "spawner.log")).start();
		assertEquals(0, process.waitFor());
		File restarted = new File(home, "restarted.log");
		// Polls at most 50 times at 100 ms, about five seconds, because the restart script may
		// finish after the spawner exits.
		for (int i = 0; i < 50 && !restarted.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue("the restart script ran", restarted.exists());
	}

	private String read(String path) throws Exception {
		return Files.readString(new File(home, path).toPath());
	}

	private void write(String path, String text) throws Exception {
		Files.writeString(new File(home, path).toPath(), text);
	}
}
