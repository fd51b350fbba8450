package jet;

import java.io.File;

public class Env
{
	// The install home, ending with the file separator.
	public static String homePath;
	public static String firstCat;

	/**
	 * Takes the install home. Returns null for a directory, else a message naming the path.
	 */
	public static String checkEnv(String home)
	{
		File dir = new File(home);
		if (!dir.isDirectory())
			return new StringBuffer()
				.append("The install home ")
				.append(home)
				.append(" is not a directory.")
				.toString();
		homePath = dir.getAbsolutePath();
		if (!homePath.endsWith(File.separator))
			homePath = new StringBuffer().append(homePath).append(File.separator).toString();
		return null;
	}
}
