/*
 * Tests Resource's lookups against the resource/Test bundles and the absent resource/None base.
 * Strings are read as UTF-8 and follow the locale chain: de_CH uses its own entry, de_AT falls
 * back to de, and French falls back to the base. A missing key returns the key itself unless null
 * is asked for. Images are cached under the base and the name.
 */
package jet;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ResourceTest
{
	private static final String BASE = "resource/Test";
	private static final String NONE = "resource/None";

	@Test
	void stringsFollowTheLocaleChainAndDecodeUtf8()
	{
		assertEquals("Hello", Resource.getResourceString(BASE, "greeting"));
		assertEquals("Größe", Resource.getResourceString(BASE, "size"));
		assertEquals("Grüezi", Resource.getResourceString(BASE, "greeting", new Locale("de", "CH")));
		assertEquals("Hallo", Resource.getResourceString(BASE, "greeting", new Locale("de", "AT")));
		assertEquals("Größe", Resource.getResourceString(BASE, "size", Locale.GERMAN, false));
		assertEquals("Hello", Resource.getResourceString(BASE, "greeting", Locale.FRENCH));
		// Bundles are cached, so both calls return one instance.
		assertSame(Resource.getResourceBundle(BASE), Resource.getResourceBundle(BASE));
	}

	@Test
	void missingKeysAndBundles()
	{
		assertEquals("nokey", Resource.getResourceString(BASE, "nokey"));
		// The true flag turns a missing key into null.
		assertNull(Resource.getResourceString(BASE, "nokey", true));
		assertNull(Resource.getResourceString(NONE, "greeting"));
		assertNull(Resource.getResourceBundle(NONE));
		assertEquals("greeting", Resource.getMessage("greeting", null, NONE));
		assertNull(Resource.getError(42, null, NONE));
		// Error 43 with no arguments gives its number padded to seven digits.
		assertEquals("0000043", Resource.getError(43, new Object[] {}, BASE));
		assertEquals("", Resource.getDlgText("dlg", "title", NONE));
	}

	@Test
	void messagesFormatTheirArguments()
	{
		assertEquals("Hello", Resource.getMessage("greeting", BASE));
		assertEquals("Hello Ann, you have 3 items", Resource.getMessage("count", new Object[] {"Ann", 3}, BASE));
		assertEquals("Error disk in copy", Resource.getError(42, new Object[] {"disk", "copy"}, BASE));
		assertEquals("Debug step one", Resource.getDebug(7, new Object[] {"one"}, BASE));
		assertEquals("Debug plain", Resource.getDebug(7000, BASE));
		assertEquals("Label of x", Resource.getLabel("label", BASE, "x"));
		assertEquals("Hello", Resource.getLabel("greeting", BASE));
		assertArrayEquals(new String[] {"OK", "Cancel", "Help"}, Resource.getButtonInfo("buttons", BASE));
		assertEquals("Dialog title", Resource.getDlgText("dlg", "title", BASE));
	}

	@Test
	void imagesLoadFromTheBundleOrFallBackToBlank()
	{
		Image dot = Resource.getImage("dot", BASE);
		assertEquals(3, dot.getWidth(null));
		assertEquals(2, dot.getHeight(null));
		Image blank = Resource.getImage("lost", BASE);
		assertEquals(16, blank.getWidth(null));
		// An unknown or null name returns the same 16-wide blank image.
		assertSame(blank, Resource.getImage("nokey", BASE));
		assertSame(blank, Resource.getImage(null, BASE));
	}

	@Test
	void imageCacheKeepsTheThirtyMostRecent() throws Exception
	{
		// Loads 31 names, img0 to img30, then touches img1 again; the cache keeps 30 keys with the
		// most recent first, so img1 leads and img0, the oldest, is gone.
		for (int i = 0; i <= 30; i++)
			Resource.getImage("img" + i, BASE);
		Resource.getImage("img1", BASE);
		java.lang.reflect.Field field = Resource.class.getDeclaredField("imageKeys");
		field.setAccessible(true);
		Vector keys = (Vector) field.get(null);
		assertEquals(30, keys.size());
		assertEquals(BASE + "/img1", keys.elementAt(0));
		assertFalse(keys.contains(BASE + "/img0"));
	}

	@Test
	void singleThreadStopsTheDiscardThread() throws Exception
	{
		Resource.getImage("dot", BASE);
		Thread discard = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Discard Image"))
				discard = t;
		assertNotNull(discard);
		Resource.setSingleThread(true);
		try
		{
			discard.join(5000);
			assertFalse(discard.isAlive());
		}
		finally
		{
			// Restores the flag even when the assertion fails.
			Resource.setSingleThread(false);
		}
	}

	@Test
	void productMessagesComeFromJResource()
	{
		assertEquals("Example Report Designer", JResource.getMessage("PROName"));
		// JResource asks for null on a missing key, so RPT_0 gives null.
		assertNull(JResource.getMessage("RPT_0"));
	}
}
