/*
 * Expects lookups to find English and French greetings for a subclass naming no bundle, a bundle
 * given by name, and the key itself back when it is missing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LocalizedResourcesTest {

	@Test
	public void looksUpTheBundleOfTheClassOrName() {
		assertEquals("Hello", new SampleStrings(Locale.ENGLISH).getLocalizedString("greeting"));
		assertEquals("no.such.key", new SampleStrings().getLocalizedString("no.such.key"));
		assertEquals("Explicit", new LocalizedResources("unnamed.explicit").getLocalizedString("greeting"));
		assertEquals("Bonjour", new SampleStrings(Locale.FRENCH).getLocalizedString("greeting"));
	}
}

class SampleStrings extends LocalizedResources {

	SampleStrings() {
	}

	SampleStrings(Locale locale) {
		super(locale);
	}
}
