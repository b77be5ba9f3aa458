/*
 * Pins how ProductVersion pads versions to four parts with x, splits an undotted one by digit, and
 * keeps longer ones whole.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductVersionTest {

	@Test
	public void padsAndSplitsVersions() {
		assertEquals("2.1.x.x", new ProductVersion("2.1").getVersion());
		assertEquals("1.2.3.x", new ProductVersion("123").getVersion());
		assertEquals("x.x.x.x", new ProductVersion(null).getVersion());
		assertEquals("1.2.3.4.5", new ProductVersion("1.2.3.4.5").getVersion());
	}
}
