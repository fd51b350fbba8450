package jet.util;

public class BaseX
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	/**
	 * Decodes base-32 text (A-Z, 2-7), five bits a character, into whole bytes; the bits left over
	 * are dropped, so 47 characters give 29 bytes. Returns null for a character outside the
	 * alphabet.
	 */
	public static byte[] decode(byte text[])
	{
		byte result[] = new byte[text.length * 5 / 8];
		int buffer = 0;
		int bits = 0;
		int pos = 0;
		for (int i = 0; i < text.length; i++)
		{
			int value = ALPHABET.indexOf(text[i]);
			if (value < 0)
				return null;
			buffer = (buffer << 5) | value;
			bits += 5;
			if (bits >= 8)
			{
				bits -= 8;
				result[pos++] = (byte) (buffer >> bits);
			}
		}
		return result;
	}
}
