package unnamed;

/**
 * Thrown when a patch can't be applied.
 */
public class InstallException extends ServiceException {

	/**
	 * Raised by Installer.applyPatch for missing patch files and wrapped I/O failures.
	 */
	public InstallException(String message) {
		super(message);
	}
}
