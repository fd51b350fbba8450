package guitools;

import java.nio.charset.Charset;

public class Encoding
{
	/**
	 * The platform's default encoding, used where no resource/JEncoding bundle names one.
	 */
	public static String getEncoding()
	{
		return Charset.defaultCharset().name();
	}
}
