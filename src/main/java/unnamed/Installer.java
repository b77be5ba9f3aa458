package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Applies a patch, an XML file of steps: <copy from="..." to="..."/> steps in order and one
 * <restart command="..."/>. Each ${name} in a step is filled from the patch properties. The files
 * that the copies replace are kept in a cache that mirrors ${dir.current}.
 */
public class Installer {

	private File 	cacheDir;
	private File 	installDir;
	private File 	currentDir;
	private Element patch;

	/**
	 * @param cacheDir: where the replaced files are kept; null means ${dir.work}${fs}${dir.cache}.
	 */
	public Installer(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * Reads the patch. Relative paths in it resolve against installDir.
	 */
	public final void install(String patchFile, String installDir) throws IOException {
		try {
			this.patch = new SAXBuilder().build(new File(patchFile)).getRootElement();
		}
		catch (JDOMException e) {
			throw new IOException("Patch " + patchFile + " can't be parsed: " + e.getMessage());
		}
		// Set only after the patch parses, so a parse failure keeps the previous folder.
		this.installDir = new File(installDir);
	}

	public final void applyPatch(String currentVersion, String latestVersion, HashMap properties)
	throws InstallException {
		// Works on a copy, so the caller's map is untouched. The two version keys override
		// same-named properties.
		HashMap values = new HashMap(properties);
		values.put("version.current", currentVersion);
		values.put("version.latest", latestVersion);
		// A placeholder with no value stays as literal text.
		currentDir = new File(fill("${dir.current}", values));
		if (cacheDir == null) {
			// E.g. dir.work=/w, fs=/ and dir.cache=cache give /w/cache.
			cacheDir = new File(fill("${dir.work}${fs}${dir.cache}", values));
		}

		Iterator step = patch.getChildren("copy").iterator();
		try {
			// The cache is emptied before the first copy, so it holds only the files this patch
			// replaces.
			delete(cacheDir);
			while (step.hasNext()) {
				Element copy = (Element)(step.next());
				File from = resolve(fill(copy.getAttributeValue("from"), values));
				File to = resolve(fill(copy.getAttributeValue("to"), values));
				// Checked before anything of this step is kept. The copies of earlier steps stay
				// applied.
				if (!from.isFile()) {
					throw new InstallException("Patch file " + from + " is missing");
				}
				if (to.exists()) {
					// The kept file mirrors its place below currentDir, e.g. /app/lib/a.jar with
					// currentDir /app is kept as lib/a.jar.
					copy(to, new File(cacheDir, currentDir.toPath().relativize(to.toPath()).toString()));
				}
				copy(from, to);
			}
		}
		catch (IOException e) {
			// the exception names the file that failed
			throw new InstallException("Unable to install the patch, reason: " + e);
		}
	}

	/**
	 * Copies the kept files back over ${dir.current}.
	 * @param cacheDir: the cache; null means this installer's cache.
	 */
	public final void restore(File cacheDir) throws IOException {
		// Copies into currentDir, which only applyPatch sets, so applyPatch must run first on this
		// instance.
		Path cache = (cacheDir == null ? this.cacheDir : cacheDir).toPath();
		Iterator kept = walk(cache).iterator();
		while (kept.hasNext()) {
			Path file = (Path)(kept.next());
			if (Files.isRegularFile(file)) {
				copy(file.toFile(), new File(currentDir, cache.relativize(file).toString()));
			}
		}
	}

	/**
	 * Starts the patch's restart command in the working directory and does not wait for it.
	 */
	public final void restart() throws IOException {
		Element restart = patch.getChild("restart");
		if (restart == null) {
			throw new IOException("The patch has no restart command");
		}
		// The command is split on whitespace with no quoting, so an argument can't contain a
		// space. Output is discarded, so the child never blocks on a full pipe.
		new ProcessBuilder(restart.getAttributeValue("command").trim().split("\\s+"))
			.redirectOutput(Redirect.DISCARD)
			.redirectError(Redirect.DISCARD)
			.start();
	}

	private final String fill(String text, HashMap values) {
		Iterator entry = values.entrySet().iterator();
		while (entry.hasNext()) {
			Map.Entry value = (Map.Entry)(entry.next());
			// The replacement is literal, not a regex. Values are filled in map order, so a value
			// that holds another ${...} may or may not be filled.
			text = text.replace("${" + value.getKey() + "}", String.valueOf(value.getValue()));
		}
		return text;
	}

	private final File resolve(String path) {
		File file = new File(path);
		// normalize drops "." and ".." segments.
		return (file.isAbsolute() ? file : new File(installDir, path)).toPath().normalize().toFile();
	}

	private static void copy(File from, File to) throws IOException {
		// The result of mkdirs is ignored; if a folder can't be made, Files.copy fails instead.
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static void delete(File dir) throws IOException {
		List paths = walk(dir.toPath());
		// walk lists each folder before its contents, so deleting backwards empties folders before
		// removing them, the top one last.
		for (int i = paths.size() - 1; i >= 0; i--) {
			Files.delete((Path)(paths.get(i)));
		}
	}

	/**
	 * @return the folder and all below it, each folder before what it holds; none if it is missing.
	 */
	private static List walk(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return new ArrayList();
		}
		// The walk stream holds open directory handles, so it is closed in finally.
		Stream paths = Files.walk(dir);
		try {
			return (List)(paths.collect(Collectors.toList()));
		}
		finally {
			paths.close();
		}
	}
}
