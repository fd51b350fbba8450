/*
 * Loads localized strings and images from classpath properties files, caching bundles by base name
 * and locale and images in a 30-entry most-recently-used list. String lookups go through
 * getResourceString, which picks an encoding (the one read at class init for the default locale,
 * otherwise the one in that locale's resource/JEncoding file), gets the bundle through
 * loadCachedBundle and findBundle, then re-decodes the value in that encoding. The message, error,
 * label and debug helpers pass the looked-up text through MessageFormat. Images are named by
 * bundle entries, loaded from resource/images/ and awaited with a MediaTracker; a daemon thread
 * started by loadImage trims the image cache and shares the Resource.class lock with it.
 */
package jet;

import com.mirevo.util.JRLog;

import guitools.Encoding;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class Resource
{
	/**
	 * Its class loader is the one findBundle and loadImage search; when that loader is null, the
	 * system class loader methods are used instead.
	 */
	protected final static ResourceLoader resLoader = new ResourceLoader();
	/**
	 * Keys are baseName + "*" + locale, e.g. "resource/msg*en_US". Failed lookups are not stored,
	 * so they are searched for again on every call.
	 */
	private static Hashtable bundleCache = new Hashtable();
	private static Hashtable productCache = new Hashtable();
	protected final static String strImgHome = "resource/images/";

	/**
	 * imageKeys and imageCache are parallel lists: index i of one matches index i of the other,
	 * and index 0 is the most recently used. Every change must touch both at the same index while
	 * holding the Resource.class lock.
	 */
	private static Vector imageKeys;
	private static Vector imageCache;
	private static Image blankImage = null;
	private static MediaTracker mediaTracker = null;
	/**
	 * Read by getResourceString for the default locale; lookupMessage skips re-decoding when it is
	 * null.
	 */
	public static String ENCONDING = null;

	// the constants of the product.
	static String companyName;
	static String productName;
	private static String contactMessage;

	/**
	 * companyName is set before findBundle runs below, because findBundle's exception message
	 * includes it.
	 */
	static
	{
		imageKeys = new Vector(30);
		imageCache = new Vector(30);

		// initialize the product information
		companyName = logoResource.CompanyName;
		productName = logoResource.ProductName;
		contactMessage =
			"Please contact with " + companyName + ". You can use " + productName + " continuously.\n";
	
	// initialize the encoding
		try
		{
			ENCONDING = findBundle("resource/JEncoding", Locale.getDefault())
				.getString("encoding");
		}
		catch (MissingResourceException e)
		{
			// fall back to the encoding supplied by guitools
			ENCONDING = Encoding.getEncoding();
		}
	}
	/**
	 * While true, the discard thread's loop ends and any running thread is interrupted by
	 * setSingleThread.
	 */
	private static boolean singleThread = false;

	public static void setSingleThread(boolean one)
	{
		singleThread = one;
		// Setting it back to false starts nothing here; the next loadImage call starts a thread,
		// because killDiscardThread cleared the field.
		if (singleThread)
			killDiscardThread();
	}

	private static Thread discardThread = null;

	private static void startDiscardThread()
	{
		// drops the least recently used cached image every 30 seconds
		discardThread = new Thread("Discard Image")
		{
			public void run()
			{
				while (!singleThread)
				{
					try
					{
						// The thread ends once singleThread is true or killDiscardThread
						// interrupts it. It locks Resource.class, as loadImage does.
						sleep(30 * 1000);
						synchronized (Resource.class)
						{
							int len = imageKeys.size();
							if (len > 0)
							{
								// The last index is the oldest entry, because loadImage moves hits
								// and new images to index 0.
								imageKeys.removeElementAt(len - 1);
								imageCache.removeElementAt(len - 1);
							}
						}
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
		};
		// As a daemon, the thread does not keep the JVM running at exit.
		discardThread.setDaemon(true);
		discardThread.start();
	}

	public static void killDiscardThread()
	{
		// Interrupting ends the thread. Clearing the field lets loadImage start a new thread later.
		if (discardThread != null && discardThread.isAlive())
		{
			discardThread.interrupt();
			discardThread = null;
		}
	}

	/** 
	 * Looks up the properties file for the locale, falling back to ever
	 * shorter locale suffixes and finally to the base name alone.
	 */
	private static PropertyResourceBundle findBundle(String baseName, Locale locale)
		throws MissingResourceException
	{
		String prefix = (locale == null) ? Locale.getDefault().toString() : locale.toString();
		String origPrefix = prefix;
		StringBuffer origResName = new StringBuffer().append(baseName).append(".properties");

		InputStream stream = null;

		ClassLoader cl = resLoader.getClass().getClassLoader();
		// Each pass drops the last "_" segment. For baseName "resource/msg" and locale de_CH it
		// tries resource/msg_de_CH.properties, then resource/msg_de.properties, then
		// resource/msg.properties (the empty prefix adds no underscore). After that prefix becomes
		// null and the loop ends.
		while (prefix != null)
		{
			stream =
				openStream(
					cl,
					new StringBuffer()
						.append(baseName)
						.append(prefix != "" ? "_" : "")
						.append(prefix)
						.append(".properties")
						.toString());

			if (stream != null)
			{
				BufferedInputStream bis = new BufferedInputStream(stream);
				try
				{
					// PropertyResourceBundle reads the whole stream in its constructor, so the
					// finally block can close it even on return. An IOException moves on to the
					// next shorter suffix.
					return new PropertyResourceBundle(bis);
				}
				catch (IOException e)
				{
				}
				finally
				{
					try
					{
						bis.close();
					}
					catch (Exception e) {}
				}
			}
			if (prefix != "")
			{
				int i = prefix.lastIndexOf("_");
				prefix = (i != -1) ? prefix.substring(0, i) : "";
			}
			else
			{
				prefix = null;
			}
		}
		throw new MissingResourceException(
			new StringBuffer()
				.append("Can't find resource for base name ")
				.append(baseName)
				.append(", locale ")
				.append(origPrefix)
				.append(". Please contact with ")
				.append(companyName)
				.append(".")
				.toString(),
			new StringBuffer().append(baseName).append("_").append(locale).toString(),
			"");
	}

	/**
	 * Returns null when no file is found; silent only decides whether that failure is logged.
	 * locale must be non-null, since its toString builds the key.
	 */
	private final static ResourceBundle loadCachedBundle(
		String baseName,
		Locale locale,
		boolean silent)
	{
		ResourceBundle result =
			(ResourceBundle) bundleCache.get(
				new StringBuffer().append(baseName).append("*").append(locale.toString()).toString());

		if (result == null)
		{
			try
			{
				result = findBundle(baseName, locale);
				bundleCache.put(
					new StringBuffer().append(baseName).append("*").append(locale.toString()).toString(),
					result);
			}
			catch (MissingResourceException e)
			{
				if (!silent)
				{
					JRLog.error(2, "Missing Resource Error\n", e);
				}
			}
		}
		return result;
	}

	protected final static String getResourceString(
		String baseName,
		String key,
		Locale locale)
	{
		return getResourceString(baseName, key, locale, false);
	}

	/**
	 * Non-default locales read their encoding from their own JEncoding file on every call; that
	 * value is not cached. If decoding throws UnsupportedEncodingException, the raw bundle value
	 * is returned without re-decoding, and there a missing key gives null rather than the key.
	 */
	protected final static String getResourceString(
		String baseName,
		String key,
		Locale locale,
		boolean silent,
		boolean isError)
	{
		String result = null;

		try
		{
			if (!locale.equals(Locale.getDefault()))
			{
				result =
					lookupMessage(
						baseName,
						key,
						findBundle("resource/JEncoding", locale).getString("encoding"),
						locale,
						silent,
						isError);
			}
			else
			{
				result =
					lookupMessage(
						baseName,
						key,
						ENCONDING,
						locale,
						silent,
						isError);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			ResourceBundle bundle = loadCachedBundle(baseName, locale, silent);

			if (bundle != null)
			{
				try
				{
					result = bundle.getString(key);
				}
				catch (MissingResourceException e2)
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2,
							new StringBuffer()
								.append("Missing Resource Error! ")
								.append(contactMessage)
								.append(key)
								.append(" in ")
								.append(baseName)
								.append(", locale ")
								.append(locale.toString())
								.append("\n")
								.toString(),
							e);
					}
					result = null;
				}
			}
		}
		return result;
	}

	protected final static String getResourceString(String baseName, String key)
	{
		return getResourceString(baseName, key, Locale.getDefault());
	}

	protected final static String getResourceString(
		String baseName,
		String key,
		boolean silent)
	{
		return getResourceString(baseName, key, Locale.getDefault(), silent);
	}

	protected final static String getResourceString(
		String baseName,
		String key,
		boolean silent,
		boolean isError)
	{
		return getResourceString(baseName, key, Locale.getDefault(), silent, isError);
	}

	protected final static String getResourceString(
		String baseName,
		String key,
		Locale locale,
		boolean silent)
	{
		return getResourceString(baseName, key, locale, silent, true);
	}

	private final static String lookupMessage(
		String baseName,
		String tag,
		String encodingString,
		Locale locale,
		boolean silent,
		boolean isError)
		throws UnsupportedEncodingException
	{
		String result = null;

		ResourceBundle bundle = loadCachedBundle(baseName, locale, silent);

		if (bundle != null)
		{
			try
			{
				result = bundle.getString(tag);
			}
			catch (MissingResourceException e)
			{
				// When not silent, the key itself is returned as visible placeholder text, so
				// callers get null only when no bundle loaded.
				result = silent ? null : tag;

				if (isError && JRLog.isError(2))
				{
					StackTraceElement frames[] = e.getStackTrace();
					// Frame 7 of the exception's stack trace is logged as the location, or the
					// last frame when the trace is shorter.
					StackTraceElement frame = frames.length > 7 ? frames[7] : frames[frames.length-1];

					JRLog.error(2,
						new StringBuffer()
							.append("Missing Resource at ")
							.append(frame)
							.append("\t\"")
							.append(tag)
							.append("\" in ")
							.append(baseName)
							.append(", locale ")
							.append(locale.toString())
							.append("\t")
							.append(contactMessage)
							.toString());
				}
			}
			if (result != null && encodingString != null)
			{
				// Properties files are read as ISO-8859-1, one char per byte, so
				// getBytes("8859_1") gives back the file's raw bytes, which are then decoded in
				// the real encoding. For UTF-8, the bytes C3 A9 read as "Ã©" become "é".
				result =
					new String(
						result.getBytes("8859_1"),
						encodingString);
			}
		}
		return result;
	}

	private final static String formatMessage(String message, Object[] args)
	{
		boolean doFormat = true;
		// On JDK 1.1 any null argument skips formatting, so the raw pattern with its {n}
		// placeholders is returned. A null message is returned as null.
		if (isJDK11())
		{
			for(int i = 0; i < args.length; i++)
			{
				if (args[i] == null)
				{
					doFormat = false;
					break;
				}
			}
		}
		if ((message != null) && doFormat)
			message = MessageFormat.format(message, args);

		return message;
	}

	final protected static String getMessage(String key, String baseName)
	{
		return getResourceString(baseName, key);
	}

	final protected static String getMessage(String code, Object[] args, String baseName)
	{
		String str = getResourceString(baseName, code, false, true);
		// When the lookup yields null, the code itself is returned unformatted.
		str = str == null ? code : formatMessage(str, args);
		return str;
	}

	// error codes are looked up as seven digit, zero padded keys
	final protected static String getError(int code, Object args[], String baseName)
	{
		// Pads with leading zeros to seven characters: code 42 becomes "0000042", and codes of
		// seven or more digits are left unchanged.
		String codestr = Integer.toString(code);
		while (codestr.length() < 7)
			codestr = new StringBuffer().append("0").append(codestr).toString();

		String str = getResourceString(baseName, codestr, false, true);

		// With null args the looked-up string is returned as is, even null, unlike the formatted
		// branch, which falls back to the padded code.
		if (args == null)
			return str;
		return str == null ? codestr : formatMessage(str, args);
	}
	
    final protected static String getDebug(int code, Object args[], String baseName)
    {
        // Debug keys are not padded: code 42 looks up "42".
        String str = getResourceString(baseName, code+"", false, true);
        str = str == null ? code+"" : formatMessage(str, args);
        return str;
    }

    final protected static String getDebug(int code, String baseName)
    {
        return getResourceString(baseName, code+"");
    }
    
	public final static ResourceBundle getResourceBundle(String baseName)
	{
		return loadCachedBundle(baseName, Locale.getDefault(), false);
	}

	final protected static Image getImage(String key, String baseName)
	{
		// Never returns null; a blank image stands in for a null key or a failed load.
		Image image =
			key == null ? null : loadImage(key, baseName);
		return image != null ? image : getBlankImage();
	}

	/**
	 * As a static synchronized method it locks Resource.class, the same monitor the discard thread
	 * uses.
	 */
	private static synchronized Image loadImage(String key, String baseName)
	{
		Image image = null;
		String cacheKey = new StringBuffer().append(baseName).append("/").append(key).toString();
		int idx = imageKeys.indexOf(cacheKey);

		// A cache hit moves the entry to the front in both lists, so it becomes the last one
		// dropped.
		if (idx >= 0)
		{
			image = (Image) imageCache.elementAt(idx);
			imageKeys.removeElementAt(idx);
			imageCache.removeElementAt(idx);
			imageKeys.insertElementAt(cacheKey, 0);
			imageCache.insertElementAt(image, 0);
		}
		else
		{
			String fileName = lookupImageName(key, baseName);
			if (fileName != null)
			{
				URL url;
				ClassLoader cl = resLoader.getClass().getClassLoader();
				if (cl != null)
				{
					// The file name comes from the bundle entry, e.g. "open.gif" is loaded from
					// "resource/images/open.gif".
					url = cl.getResource(new StringBuffer().append(strImgHome).append(fileName).toString());
				}
				else
				{
					url = ClassLoader.getSystemResource(new StringBuffer().append(strImgHome).append(fileName).toString());
				}

				if (url != null)
				{
					image = Toolkit.getDefaultToolkit().getImage(url);
					if (mediaTracker == null)
					{
						// MediaTracker needs a Component, so an empty anonymous subclass is
						// created once and reused; every load uses ID 0 and waits synchronously.
						mediaTracker =
							new MediaTracker(new Component() {
						});
					}
					mediaTracker.addImage(image, 0);
					try
					{
						// An interrupt is ignored; the error check below still runs.
						mediaTracker.waitForID(0);
					}
					catch (InterruptedException iex)
					{
					}
					// A failed image is not cached, and the null result makes getImage return the
					// blank image.
					if (mediaTracker.isErrorID(0))
					{
						mediaTracker.removeImage(image);
						image = null;
					}
					else
					{
						mediaTracker.removeImage(image);
						// At 30 entries, the oldest at index 29 is removed before the new image
						// goes to index 0.
						if (imageKeys.size() == 30)
						{
							imageKeys.removeElementAt(29);
							imageCache.removeElementAt(29);
						}
						imageKeys.insertElementAt(cacheKey, 0);
						imageCache.insertElementAt(image, 0);
					}
				}
				else
				{
					if (JRLog.isError(2))
					{
						JRLog.error(2,
							new StringBuffer()
								.append("Missing Resource Error \n")
								.append(contactMessage)
								.append(key)
								.append(":")
								.append(strImgHome)
								.append(fileName)
								.append(" not found!")
								.toString());
					}
				}
			}
		}
		// Runs after hits, misses and failures alike. When singleThread is true, a thread started
		// here ends at once because its loop condition is false.
		if (discardThread == null)
		{
			startDiscardThread();
		}
		return image;
	}

	private static String lookupImageName(String tag, String baseName)
	{
		// silent makes a missing key yield null rather than the key text, so no file is tried. The
		// miss is still logged, since isError is true on this path.
		return getResourceString(baseName, tag, true);
	}

	private static Image getBlankImage()
	{
		if (blankImage == null)
		{
			// A 16x16 pixel array of zeros, which is fully transparent in the default ARGB color
			// model; it is created once and shared.
			blankImage =
				Toolkit.getDefaultToolkit().createImage(
					new MemoryImageSource(16, 16, new int[16 * 16], 0, 16));
		}
		return blankImage;
	}

	private static String lookupString(String key, String baseName)
	{
		return getResourceString(baseName, key);
	}

	final protected static String getLabel(String key, String baseName)
	{
		return lookupString(key, baseName);
	}

	final protected static String getLabel(String key, String baseName, Object obj)
	{
		String str = getResourceString(baseName, key, false, true);
		// obj is substituted for {0}; without a string, the key is returned.
		return str == null ? key : formatMessage(str, new Object[] {obj});
	}

	final protected static String[] getButtonInfo(String key, String baseName)
	{
		// A value such as "Open:open.gif:O" yields {"Open", "open.gif", "O"}. StringTokenizer
		// skips empty tokens, so "a::b" gives two tokens, and a null string gives null.
		return tokenize(lookupString(key, baseName), ":");
	}

	private static String[] tokenize(String tokenString, String delimiter)
	{
		String tokens[] = null;
		if (tokenString != null)
		{
			StringTokenizer st = new StringTokenizer(tokenString, delimiter);
			Vector vTokens = new Vector();
			while (st.hasMoreTokens())
			{
				vTokens.addElement(st.nextToken());
			}
			tokens = new String[vTokens.size()];
			for (int i = 0; i < tokens.length; i++)
			{
				tokens[i] = (String) vTokens.elementAt(i);
			}
		}

		return tokens;
	}

	protected static final char keyDelim = '.';

	final protected static String getDlgText(
		String prefix,
		String name,
		String baseName)
	{
		// prefix "login" and name "title" look up "login.title". A null result, which comes only
		// when no bundle loads, becomes "".
		String retStr =
			getResourceString(
				baseName,
				new StringBuffer().append(prefix).append(keyDelim).append(name).toString());
		if (retStr == null)
			return "";
		else
			return retStr;
	}

	private static InputStream openStream(ClassLoader loader, String resourceName)
	{
		InputStream stream = null;

		if (loader == null)
			stream = ClassLoader.getSystemResourceAsStream(resourceName);
		else
		{
			SecurityManager sm = System.getSecurityManager();

			// Under a security manager whose class name contains "netscape", a ".jdl" resource is
			// requested with ".txt" appended, e.g. "report.jdl" becomes "report.jdl.txt".
			if (sm != null
				&& sm.getClass().getName().indexOf("netscape") >= 0
				&& resourceName.lastIndexOf('.') >= 0
				&& resourceName.substring(resourceName.lastIndexOf('.')).equals(".jdl"))
			{
				resourceName = new StringBuffer().append(resourceName).append(".txt").toString();
			}

			stream = loader.getResourceAsStream(resourceName);
		}
		return stream;
	}

	/**
	 * The class has no members; its instance is used for getClass().getClassLoader().
	 */
	public static class ResourceLoader
	{
	}

	private static boolean jdk12Compatible;

	/**
	 * This block runs after the one above, so jdk12Compatible is still false while that block runs.
	 */
	static
	{
		// The comparison is lexical: "1.8.0" and "11" both compare at or above "1.2", "1.1.8" does
		// not, and the one named Borland build string counts as 1.1.
		String version = System.getProperty("java.version");
		jdk12Compatible = version.equals("JDK1.1.6_Borland") ? false : version.compareTo("1.2") >= 0;

	}

	/**
	 * formatMessage relies on this to decide whether null arguments skip formatting.
	 */
	public static final boolean isJDK11()
	{
		return !jdk12Compatible;
	}
}
