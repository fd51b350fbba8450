/*
 * Reports how many processors the Java virtual machine can use.
 */
package jet.util;

public class SystemTools
{
	public static int getCPUs()
	{
		return Runtime.getRuntime().availableProcessors();
	}
}
