package jet;

public class JResource extends Resource
{
	private static final String baseName = "resource/JResource";

	/**
	 * The product's message for the key, or null where the bundle lacks it.
	 */
	public static String getMessage(String key)
	{
		return getResourceString(baseName, key, true, false);
	}
}
