package guitools.toolkit;

public class Unit
{
	private static int resolution = 60;

	/**
	 * The resolution that drawing units are measured in; PSGraphics scales clips by it over 60.
	 */
	public static int getResolution()
	{
		return resolution;
	}
}
