/*
 * Holds the vendor and product names used in product messages.
 */
package jet;

public class logoResource
{
	public static final String CompanyName = "Example Vendor";
	public static final String ProductName = "Example Report";
}
