/*
 * Tests ReportEnv's licence checks against a temporary install home. home creates bin/, points
 * ReportEnv at the directory with readAppName, installs an empty table with setDataFileHash and
 * stores each key and value pair with setp. ReportEnv keeps its state in statics, such as the data
 * table, the last decoded licence, productid and Env.firstCat, so each test sets up what it reads.
 * A refusal comes back as an array holding -1 and then the message.
 */
package jet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportEnvTest
{
	// A 48-digit hex key and a 47-character base-32 key that decode but do not validate.
	private static final String HEX_KEY = "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF";
	// Its licence bits are 0x41092012305c8444: CPU rating 4 nibble, product 16, 9.2, 0x123
	// reports, 5 users, type 12, restricted id, 8 CPUs, queue id and text files.
	private static final String TEXT_KEY = "AAAAAAAAAAAAAQIJEAJDAXEEIQAAAAAAAAAAAAAAAAAAAAA";
	// Decodes to all-zero licence bits.
	private static final String ZERO_KEY = "000000000000000000000000000000000000000000000000";
	private static final String MISSING = " is missing or corrupted and the system initialization is failed.";

	@TempDir
	File dir;

	/** Writes the install home's bin/jslc.dat through ReportEnv's own setp. */
	private String home(String... pairs)
	{
		new File(dir, "bin").mkdirs();
		// Ends with the separator, the form that Env.checkEnv stores as the home path.
		String home = dir.getPath() + File.separator;
		ReportEnv.readAppName(home);
		// A fresh table keeps values saved by an earlier test out of this home.
		ReportEnv.setDataFileHash(new Hashtable());
		for (int i = 0; i < pairs.length; i += 2)
			ReportEnv.setp(pairs[i], pairs[i + 1]);
		return home;
	}

	private static String refusal(Object[] result)
	{
		assertEquals(Integer.valueOf(-1), result[0]);
		return (String) result[1];
	}

	@Test
	void checkEnvRefusesABadHomeDataFileOrKey() throws Exception
	{
		Object owner = new Object();
		String none = new File(dir, "none").getPath();
		// Refusals come in order: a home that is not a directory, then a missing bin/jslc.dat,
		// then one that exists but cannot be read as a data file, the last two with the same
		// message.
		assertEquals("The install home " + none + " is not a directory.",
			refusal(ReportEnv.checkEnv(owner, none, ReportEnv.DESIGNER)));
		String dat = dir.getPath() + File.separator + "bin" + File.separator + "jslc.dat";
		assertEquals("The " + dat + MISSING, refusal(ReportEnv.checkEnv(owner, dir.getPath(), ReportEnv.DESIGNER)));
		new File(dir, "bin").mkdirs();
		Files.write(new File(dat).toPath(), "not a data file".getBytes());
		assertEquals("The " + dat + MISSING, refusal(ReportEnv.checkEnv(owner, dir.getPath(), ReportEnv.DESIGNER)));

		String home = home("appname", "Demo");
		// With no uid, the API product is refused for lacking a key while DESIGNER reports the
		// missing uid or password; once a uid is set, the API product asks for a valid key.
		assertTrue(refusal(ReportEnv.checkEnv(owner, home, ReportEnv.DESIGNER_API)).startsWith(
			"Beginning with Version 4.5, users must have a valid UID and installation key in order to call Example Report Designer API.  Contact sales@vendor.example"));
		assertEquals("Neither uid nor password can be null.", refusal(ReportEnv.checkEnv(owner, home, ReportEnv.DESIGNER)));
		ReportEnv.setp("uid", "alice");
		assertTrue(refusal(ReportEnv.checkEnv(owner, home, ReportEnv.DESIGNER_API)).startsWith(
			"Set valid key for Example Report Designer API. Further information, refer to http://www.vendor.example/manualpro/userguide/designapi.htm document"));
		ReportEnv.setp("password", HEX_KEY);
		// A hex key that does not validate ends in the evaluation refusal, and the base-32 key
		// gets the identical message for SERVER.
		String expired = refusal(ReportEnv.checkEnv(owner, home, ReportEnv.DESIGNER));
		assertTrue(expired.contains("Contact Example Vendor at sales@vendor.example to extend your evaluation."));
		ReportEnv.setp("password", TEXT_KEY);
		assertEquals(expired, refusal(ReportEnv.checkEnv(owner, home, ReportEnv.SERVER)));
	}

	@Test
	void checksWithoutExpiryAndRechecksRefuseWithTheirOwnMessages()
	{
		Object owner = new Object();
		assertTrue(refusal(ReportEnv.checkEnvWithoutExpired(owner, dir.getPath(), ReportEnv.DESIGNER)).endsWith(MISSING));
		assertTrue(refusal(ReportEnv.checkWithoutExpired(owner, "alice", " ", ReportEnv.SERV_DESIGNER_API)).startsWith(
			"Set valid key for Example Report Server Designer API. Further information, refer to http://www.vendor.example/manualsrv/en/userguide/srvapi.htm"));
		String home = home("uid", "alice", "password", HEX_KEY);
		// Without the expiry check, the same hex key is reported as a wrong UID or password
		// instead.
		String wrong = refusal(ReportEnv.checkEnvWithoutExpired(owner, home, ReportEnv.DESIGNER));
		assertTrue(wrong.startsWith("Sorry, your UID or Password is wrong."));
		assertTrue(wrong.endsWith("Contact Example Vendor at support@vendor.example."));
		assertTrue(refusal(ReportEnv.checkpassword(owner, ReportEnv.DESIGNER)).contains("to extend your evaluation."));
		ReportEnv.buildLicense("alice", ZERO_KEY);
		assertTrue(ReportEnv.checkExpired().contains("to extend your evaluation."));
	}

	@Test
	void dataFileReadsSavesAndClears()
	{
		// With no bin/jslc.dat, getKey returns null and readAppName returns the missing-file
		// message.
		String missing = dir.getPath() + File.separator;
		assertNull(ReportEnv.getKey(missing));
		assertTrue(ReportEnv.readAppName(missing).endsWith(MISSING));
		String home = home("appname", "Demo", "uid", "alice", "password", HEX_KEY, "firstCat", "yes");
		assertEquals("Demo", ReportEnv.readAppName(home));
		assertArrayEquals(new String[] {"alice", HEX_KEY}, ReportEnv.getKey(home));
		ReportEnv.setp("appname", "Other");
		assertEquals("Other", ReportEnv.readAppName(home));
		assertEquals("alice", ReportEnv.getp("uid"));

		ReportEnv.checkEnv(new Object(), home, ReportEnv.DESIGNER);
		assertEquals("yes", Env.firstCat);
		// checkEnv copies firstCat into Env.firstCat; after clear and a reload through getKey,
		// firstCat is gone but appname remains, so clear removes that entry rather than the whole
		// file.
		ReportEnv.clear();
		ReportEnv.getKey(home);
		assertNull(ReportEnv.getp("firstCat"));
		assertEquals("Other", ReportEnv.getp("appname"));
	}

	@Test
	void buildLicenseDecodesBothKeyForms()
	{
		// buildLicense returns the decoded bits and keeps them for the getters below, which read
		// the last key built.
		assertEquals(0x41092012305c8444L, ReportEnv.buildLicense("alice", TEXT_KEY));
		assertEquals(16, ReportEnv.getPN());
		assertEquals("Example Report Designer", ReportEnv.getProdNameFromKey());
		assertEquals(9, ReportEnv.getMJ());
		assertEquals(2, ReportEnv.getMN());
		assertEquals(0x123, ReportEnv.getR());
		assertEquals(5, ReportEnv.getUsers());
		assertEquals(8, ReportEnv.getCPU());
		assertEquals("USER", ReportEnv.ltype());
		assertTrue(ReportEnv.rid() && ReportEnv.bQueueID() && ReportEnv.getTextFile());
		assertFalse(ReportEnv.isFlexCPU() || ReportEnv.isRegisterRequired() || ReportEnv.isWebAdHoc());

		// -1L has every bit set; the product, user and report fields read their maxima, while
		// getCPU gives 1.
		assertEquals(-1L, ReportEnv.buildLicense("alice", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
		assertEquals(255, ReportEnv.getPN());
		assertEquals("Invalid Product Name", ReportEnv.getProdNameFromKey());
		assertEquals(255, ReportEnv.getUsers());
		assertEquals(0xffff, ReportEnv.getR());
		assertEquals(1, ReportEnv.getCPU());

		assertEquals(0L, ReportEnv.buildLicense("alice", ZERO_KEY));
		assertEquals("Evaluation", ReportEnv.ltype());
		assertEquals(1, ReportEnv.getUsers());
		assertEquals(9, ReportEnv.getR());
		assertFalse(ReportEnv.bQueueID());
	}

	@Test
	void buildLicenseRejectsKeysItCannotDecode()
	{
		// A lower-case key falls outside BaseX's alphabet; it, a three-character key and a null
		// uid each return 0.
		assertEquals(0L, ReportEnv.buildLicense("alice", TEXT_KEY.toLowerCase()));
		assertEquals(0L, ReportEnv.buildLicense("alice", "ABC"));
		assertEquals(0L, ReportEnv.buildLicense(null, TEXT_KEY));
	}

	@Test
	void versionsAndProductNames()
	{
		// productid is static and picks the product that getVersion names; 900 is
		// BuildEnv.internalBuildLable.
		ReportEnv.productid = 1;
		assertEquals("Example Report Designer V9 900 Service Pack 1 Update 2.", ReportEnv.getVersion());
		assertTrue(ReportEnv.getVersionNumber().endsWith(" 9 Service Pack 1 Update 2"));
		String[] names = {null, "Example Report Designer", "Example Report Server",
			"Example Report Server Engine", "Example Report Quick View", "Example Report Client Viewer",
			"Example Report Designer Bean", "Example Report Enterprise Server", "Example Report Client Viewer",
			"Example Report Express", "Example Report Catalog Bean", "Example Report Team Designer"};
		for (int id = 1; id < names.length; id++)
			assertEquals(names[id], ReportEnv.getProductionName(id));
		// Id 0 throws an Error rather than returning a name, and ids 5 and 8 share one name.
		assertThrows(Error.class, () -> ReportEnv.getProductionName(0));
	}
}
