package unnamed;

/**
 * Waits a given time on the calling thread.
 */
public class DelayTimer {

	public final void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag, so an interrupted sleep returns early and callers can
			// see it.
			Thread.currentThread().interrupt();
		}
	}
}
