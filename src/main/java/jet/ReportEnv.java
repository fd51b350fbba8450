/*
 * Decodes an installation key and keeps the result in static fields, so every part of the process
 * shares one license state. checkEnv and checkEnvWithoutExpired load a masked key/value data file
 * from the home path. They pass its uid and password to check or checkWithoutExpired. Those
 * methods turn the password into bytes and run verifyLicense or verifyLicenseKey, which fill
 * licenseBits, expiryMillis, licenseBytes and the flags. The public getters read those fields
 * afterward, so their answers describe whichever key was decoded last. Callers get a two-element
 * array: a positive Integer with a null message on success, or -1 with a message.
 */
package jet;

import com.mirevo.reg.RegisterAPI;
import com.mirevo.util.JRLog;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import jet.util.BaseX;
import jet.util.SystemTools;

public class ReportEnv extends Env
{

    public static String internalBuildLable = BuildEnv.internalBuildLable;
    /**
     * Legacy Java name for ISO-8859-1. It maps each char to exactly one byte, so key and file
     * strings convert byte for byte in both directions.
     */
    protected static String ENCODING1 = "8859_1";
    /**
     * getVersion and getProductLicense print major, minor and BuildNumber. checkAfter tests the
     * decoded major nibble against the literal 9.
     */
    public static final int major = 9;
    public static final int minor = 0;
    public static final int dot3 = 0;
    public static final int BuildNumber = 900;
    public static final int HelpVersion = 800;
    public static final Date releaseDate = BuildEnv.releaseDate;
    /**
     * Set to 2 and 1 in the static block. getVersion and getVersionNumber append an Update or
     * Service Pack suffix only when the value is non-zero.
     */
    public static int updates;
    public static int servicepack;
    public static final String PROID = "Pasdf56q890weB2s5fC43fDE";
    public static final String SERVID = "89Sfdswer470eGs190dfew324C";
    /**
     * Same values as the literals in the success token owner.hashCode() % 126342217 + 126344669.
     */
    public static final int _cm = 126342217;
    public static final int _cp = 126344669;
    /**
     * Product code the host sets. For priveFlag 0 or 1, verifyLicense uses it to choose which
     * product nibble pair in the key it accepts, and getProductionName names the product from it.
     * The static block starts it at 0.
     */
    public static int productid;
    /**
     * Set true only when the decoder takes the masked-key branch. Afterward the USER and afterFlag
     * date rules apply instead of the sentinel test.
     */
    private static boolean productNameFlag = false;
    /**
     * Second 8-byte field of the decoded key. It holds an expiry or maintenance time in
     * milliseconds, or the sentinel that means no expiry.
     */
    private static long expiryMillis = 0L;
    /**
     * True when a masked key carries an in-range time in its low 48 bits, marking it as
     * non-expiring subject to checkAfter.
     */
    private static boolean afterFlag = false;
    public static String app;
    /**
     * Last data file path that was loaded. setp and clear rewrite this same path.
     */
    private static String dataPath;
    /**
     * Decoded data file contents. The loaders set it to null before each read, and it stays null
     * when the read fails. getp, setp, clear and the product checks in the verifiers all read it.
     */
    private static Hashtable props;
    /**
     * Stored credentials. check replaces them only for priveFlag 0 or 1, or while checkBytes is
     * still null. getuid, gp and checkRegistration read them.
     */
    private static String uid;
    private static String password;
    /**
     * Password bytes saved by check so that checkpassword can decode the same key again later.
     */
    private static byte checkBytes[];
    /**
     * Decoded 64-bit license word. Bits 60-63 hold the format, 52-59 the product code, 48-51 the
     * major and 44-47 the minor nibble. Bits 28-43 hold reports, 20-27 users and 16-19 the license
     * type. Bit 15 is restrict-id and bits 7-14 the CPU count. Bits 6, 5, 4, 3, 2 and 1 are single
     * flags.
     */
    private static long licenseBits = 0L;
    /**
     * Five extra bytes, filled only when the decoded key has at least 29 bytes. Index 0 is the
     * check byte, 1 the ad-hoc users, 2 the web designer uses and 3 clustering. Index 4 is used
     * only in the checksum.
     */
    private static byte licenseBytes[] = new byte[5];
    /**
     * Set to null for keys that never expire. ltype and expire read it.
     */
    private static Date expiryDate;
    /**
     * Maintenance end time. Only MAINTAIN and USER keys set it, so maintain() shows the epoch
     * until one of them has been decoded.
     */
    private static long maintainTime = 0L;
    public static Frame frame = null;
    /**
     * checkRegistration sets this to NEED_REGISTER when the registration API reports negative days
     * left. getErrID returns it.
     */
    private static int errorId = 0;
    public static final int NEED_REGISTER = 1;
    /**
     * These values are priveFlag codes. Flags 0 and 1 run the product-code table and replace the
     * stored credentials. Flags 2 and 3 require a non-blank uid and key and the product codes 17
     * or 98. Flags 1, 3 and 5 add the CPU limit check.
     */
    public static final int DESIGNER = 0;
    public static final int SERVER = 1;
    public static final int DESIGNER_API = 2;
    public static final int SERV_DESIGNER_API = 3;
    public static final int ENGINE_API = 4;
    public static final int SERV_ENGINE_API = 5;
    public static final int DESIGNBEAN = 6;
    public static final int NOVELL_DESINGER_BEAN = 6;
    public static final int NOVELL_ENGINE_BEAN = 7;
    /**
     * Eight-byte table that unscramble uses both as XOR masks and as the source of its swap
     * positions. It is assigned in the static block.
     */
    private static byte scrambleKey[];
    /**
     * The four bytes of this int, lowest first, XOR the eight-byte uid segment. Because >>= is
     * arithmetic, a negative value gives 0xFF for the later bytes.
     */
    private static int errorKey;
    /**
     * Written as the file header and checked on read. Only its low byte masks each key and value
     * byte, because the compound XOR narrows to byte.
     */
    private static int fileMagic;

    /**
     * Loads the data file under the home path's bin directory and then delegates to check.
     * Env.checkEnv(url) runs first, and any message it returns fails the call before the file is
     * touched.
     */
    public static Object[] checkEnv(Object owner, String url, int priveFlag)
    {
        String message = Env.checkEnv(url);
        if (message != null)
            return new Object[] {
                new Integer(-1), message
            };
        // Reset to null so that a failed read cannot leave an earlier table in place and pass the
        // null tests below.
        props = null;
        dataPath = (new StringBuffer()).append(Env.homePath).append("bin").append(File.separator).append("jslc.dat").toString();
        try
        {
            FileInputStream fs = new FileInputStream(dataPath);
            // readData returns null without throwing when the header magic or version is wrong.
            // Only the finally test catches that case.
            props = readData(fs);
            fs.close();
        }
        catch(IOException ioex)
        {
            if(props == null)
                return new Object[] {
                    new Integer(-1), (new StringBuffer()).append("The ").append(dataPath).append(" is missing or corrupted and the system initialization is failed.").toString()
                };
        }
        finally
        {
            // Runs on both the normal and the exception path. It covers a null result from
            // readData, while the catch covers a missing or unreadable file.
            if(props == null)
                return new Object[] {
                    new Integer(-1), (new StringBuffer()).append("The ").append(dataPath).append(" is missing or corrupted and the system initialization is failed.").toString()
                };
        }
        // An absent key yields null. check then rejects a null uid or password, with an
        // API-specific message for flags 2 and 3.
        Env.firstCat = (String)props.get("firstCat");
        app = (String)props.get("appname");
        uid = (String)props.get("uid");
        password = (String)props.get("password");
        return check(owner, uid, password, priveFlag);
    }

    /**
     * Validates the arguments, stores the credentials when allowed, decodes the key, and adds a
     * CPU limit check for server flags. The first element of the returned array is the token or
     * -1, and the second is an error message or null.
     */
    public static Object[] check(Object owner, String uid, String pass, int priveFlag)
    {
        String productInfo[] = getProductInfo(priveFlag);
        if(priveFlag == 2 || priveFlag == 3)
        {
            // Only the API flags 2 and 3 get these friendlier blank-value messages. They name the
            // product and document taken from getProductInfo.
            if(uid == null || uid.trim().length() == 0)
                return new Object[] {
                    new Integer(-1), (new StringBuffer()).append("Beginning with Version 4.5, users must have a valid UID and installation key in order to call ").append(productInfo[0]).append(".").append("  Contact ").append(getResourceMessage("Sale")).append(" for assistance.").toString()
                };
            if(pass == null || pass.trim().length() == 0)
                return new Object[] {
                    new Integer(-1), (new StringBuffer()).append("Set valid key for ").append(productInfo[0]).append(". ").append("Further information, refer to ").append(productInfo[1]).append(" document, ").append("or contact ").append(getResourceMessage("Sale")).append(" for assistance.").toString()
                };
        }
        // For other flags only null is rejected here. A blank key reaches the decoder and fails
        // its length test.
        if(uid == null || pass == null)
            return new Object[] {
                new Integer(-1), "Neither uid nor password can be null."
            };
        // A 48-character string becomes 24 bytes through hex decoding. Any other string is used as
        // raw ISO-8859-1 bytes, so a 47-character key stays 47 bytes and all other lengths fail in
        // verifyLicense.
        byte passbytes[] = hexToBytes(pass);
        if(passbytes == null)
            try
            {
                passbytes = pass.getBytes(ENCODING1);
            }
            catch(UnsupportedEncodingException e)
            {
                passbytes = pass.getBytes();
            }
        // An API call made with a different key does not replace credentials already stored by a
        // designer or server check. checkpassword, getuid, gp and checkRegistration keep using
        // those stored values.
        if(priveFlag == 0 || priveFlag == 1 || checkBytes == null)
        {
            ReportEnv.uid = uid;
            ReportEnv.password = pass;
            checkBytes = passbytes;
        }
        // verifyLicense overwrites the shared license fields even when it returns false, so the
        // getters reflect this key afterward.
        if(verifyLicense(uid, passbytes, priveFlag))
        {
            // Only SERVER, SERV_DESIGNER_API and SERV_ENGINE_API flags are limited by CPU count.
            if(priveFlag == 1 || priveFlag == 3 || priveFlag == 5)
            {
                String message = checkCpuLimit();
                // A hashCode of -5 gives -5 + 126344669 = 126344664. A hashCode of 200000000 gives
                // 73657783 + 126344669 = 200002452. Since the remainder lies strictly between
                // ±126342217, the token is always between 2453 and 252686885, so it never collides
                // with -1.
                if(message == null)
                    return new Object[] {
                        new Integer(owner.hashCode() % 126342217 + 126344669), null
                    };
                else
                    return new Object[] {
                        new Integer(-1), message
                    };
            } else
            {
                return new Object[] {
                    new Integer(owner.hashCode() % 126342217 + 126344669), null
                };
            }
        } else
        {
            // Every decode failure, whether from a bad key, a wrong uid, the product code,
            // registration or a date, reports the same RPT_0 text.
            return new Object[] {
                new Integer(-1), getErrorMessage("RPT_0")
            };
        }
    }

    /**
     * Removes firstCat from the loaded table and rewrites the file, only when both Env.firstCat
     * and props are set. Env.firstCat itself is left unchanged, and write errors are only logged.
     */
    public static void clear()
    {
        if(Env.firstCat != null && props != null)
        {
            props.remove("firstCat");
            try
            {
                saveData(dataPath, props);
            }
            catch(IOException e)
            {
                if(JRLog.isError(2))
                    JRLog.error(2, e);
            }
        }
    }

    /**
     * Decodes the stored uid and checkBytes again. It needs an earlier check call, because a null
     * checkBytes throws NullPointerException at code.length in verifyLicense.
     */
    public static Object[] checkpassword(Object owner, int priveFlag)
    {
        if(verifyLicense(uid, checkBytes, priveFlag))
            return new Object[] {
                new Integer(owner.hashCode() % 126342217 + 126344669), null
            };
        else
            return new Object[] {
                new Integer(-1), getErrorMessage("RPT_0")
            };
    }

    /**
     * A type nibble of 0 means evaluation, which is also the answer before any key has been
     * decoded, while licenseBits is 0.
     */
    public static boolean ie()
    {
        if((licenseBits >> 16 & 15L) == 0L)
            return true;
        else
            return false;
    }

    public static boolean isVirtualLicence()
    {
        if((licenseBits >> 16 & 15L) == 4L)
            return true;
        else
            return false;
    }

    /**
     * The type nibble is bits 16-19. For example, licenseBits 0x...000C0000 gives (>>16)&15 = 12,
     * so the result is USER. Other nibble values fall through to the expiryDate test.
     */
    public static String ltype()
    {
        if((licenseBits >> 16 & 15L) == 0L)
            return "Evaluation";
        if((licenseBits >> 16 & 15L) == 14L)
            return "MAINTAIN";
        if((licenseBits >> 16 & 15L) == 12L)
            return "USER";
        if((licenseBits >> 16 & 15L) == 4L)
            return "Virtual";
        // expiryDate is null after a sentinel or non-expiring masked key, which makes the license
        // Permanent.
        if(expiryDate != null)
            return "Temporary";
        else
            return "Permanent";
    }

    /**
     * A minor nibble of 15 is the value getProductLicense prints as "major.x".
     */
    public static boolean isMt()
    {
        int mn_8bit = (int)(licenseBits >> 44);
        return (mn_8bit & 0xf) == 15;
    }

    /**
     * The product code in bits 52-59. The verifiers compare it against 16, 17, 48, 64, 80, 96, 97,
     * 98, 101 and 112, and getProdNameFromKey names those codes.
     */
    public static int getPN()
    {
        int pn = (int)(licenseBits >> 52);
        return pn & 0xff;
    }

    public static int getMJ()
    {
        int mj = (int)(licenseBits >> 48);
        return mj & 0xf;
    }

    public static int getMN()
    {
        int mn = (int)(licenseBits >> 44);
        return mn & 0xf;
    }

    /**
     * Users are bits 20-27. getProductLicense shows 0 as unlimited. Before any key is decoded the
     * answer is 1.
     */
    public static int getUsers()
    {
        if(licenseBits != 0L)
        {
            int users = (int)(licenseBits >> 20);
            return users & 0xff;
        } else
        {
            return 1;
        }
    }

    /**
     * Reports are the 16 bits 28-43. The default is 9 while no key has been decoded.
     */
    public static int getR()
    {
        if(licenseBits != 0L)
        {
            int reports = (int)(licenseBits >> 28);
            return reports & 0xffff;
        } else
        {
            return 9;
        }
    }

    /**
     * The CPU count in bits 7-14 is read only when the format nibble is 4 or more. Because >> is
     * arithmetic, a set top bit makes the shifted value negative, and the result stays 1.
     */
    public static int getCPU()
    {
        int K = 1;
        if(licenseBits != 0L && licenseBits >> 60 >= 4L)
        {
            int cpu = (int)(licenseBits >> 7);
            K = cpu & 0xff;
        }
        return K;
    }

    /**
     * 255 marks unlimited; see isUnlimitedForWebDesigner.
     */
    public static int getWebDesignerUses()
    {
        return licenseBytes[2] & 0xff;
    }

    /**
     * A stored value of 1 enables clustering, reported as 255 servers. Any other value means 0.
     */
    public static int getClusteringServers()
    {
        if((licenseBytes[3] & 0xff) == 1)
            return 255;
        else
            return 0;
    }

    public static boolean isUnlimitedForWebDesigner()
    {
        if((licenseBytes[2] & 0xff) == 255)
            return true;
        else
            return false;
    }

    /**
     * The single-bit flags below all answer false before a key has been decoded.
     */
    public static boolean bQueueID()
    {
        if(licenseBits != 0L)
            return (licenseBits & 64L) != 0L;
        else
            return false;
    }

    public static boolean isFlexCPU()
    {
        if(licenseBits != 0L)
            return (licenseBits & 32L) != 0L;
        else
            return false;
    }

    public static boolean isRegisterRequired()
    {
        if(licenseBits != 0L)
            return (licenseBits & 16L) != 0L;
        else
            return false;
    }

    public static boolean isWebAdHoc()
    {
        if(licenseBits != 0L)
            return (licenseBits & 2L) != 0L;
        else
            return false;
    }

    /**
     * Takes the upper seven bits from licenseBytes[1], whose bit 0 the decoder requires to be 0,
     * and uses licenseBits bit 3 as the low bit. For example, 0x0A with bit 3 set gives 11.
     */
    public static int getAdHocUser()
    {
        return licenseBytes[1] & 0xfe | ((int)licenseBits & 8) >> 3;
    }

    public static boolean getTextFile()
    {
        if(licenseBits != 0L)
            return (licenseBits & 4L) != 0L;
        else
            return false;
    }

    /**
     * Bit 15 gives restrict-id. Unlike the other flags it answers true when no key has been
     * decoded.
     */
    public static boolean rid()
    {
        if(licenseBits != 0L)
            return (licenseBits & 0x8000L) != 0L;
        else
            return true;
    }

    /**
     * java.sql.Date.toString formats the date as yyyy-mm-dd in the local time zone. The three
     * named types need expiryDate to have been set by the last decode.
     */
    public static String expire()
    {
        if(ltype().equals("Evaluation") || ltype().equals("Temporary") || ltype().equals("Virtual"))
            return (new java.sql.Date(expiryDate.getTime())).toString();
        else
            return "Never";
    }

    /**
     * The result is the epoch date until a MAINTAIN or USER key has set maintainTime.
     */
    public static String maintain()
    {
        return (new java.sql.Date(maintainTime)).toString();
    }

    public static String getuid()
    {
        return uid;
    }

    public static String gp()
    {
        return password;
    }

    /**
     * Product code 2 is the one getProductionName names Server.
     */
    public static boolean iss()
    {
        return productid == 2;
    }

    // Decodes the key for the uid and checks product, registration and expiry.
    private static synchronized boolean verifyLicense(String uid, byte code[], int priveFlag)
    {
        // Works on a copy because both shifting and unscramble change the array in place. The
        // caller's bytes, which may be checkBytes reused by checkpassword, stay intact.
        byte licenseCode[] = new byte[code.length];
        System.arraycopy(code, 0, licenseCode, 0, code.length);
        byte code1[] = licenseCode;
        // Accepts 24 bytes, which come from 48 hex characters, or 47 raw bytes. Any other length
        // fails at once.
        if(code1 == null || code1.length != 24 && code1.length != 47)
            return false;
        // Takes the first eight ISO-8859-1 bytes of the uid and pads with spaces. For example,
        // "abc" becomes a, b, c and five 0x20 bytes, and longer uids are cut to eight.
        byte uidSeg[] = new byte[8];
        for(int i = 0; i < 8; i++)
            uidSeg[i] = 32;

        byte uidbytes[] = null;
        try
        {
            uidbytes = uid.getBytes(ENCODING1);
        }
        catch(UnsupportedEncodingException e)
        {
            uidbytes = uid.getBytes();
        }
        System.arraycopy(uidbytes, 0, uidSeg, 0, uidbytes.length > 8 ? 8 : uidbytes.length);
        // Short-key path: 17 rounds, each rotating the whole 192-bit buffer right by 3 bits and
        // then running unscramble on it.
        if(code1.length == 24)
        {
            for(int j = 0; j < 17; j++)
            {
                // The last byte is saved first because its low 3 bits wrap around into the top of
                // byte 0 after the loop overwrites it.
                byte tmp = code1[23];
                // The loop runs downward so that code1[i-1] is read before it is shifted. The
                // compound |= narrows to byte, keeping only the previous byte's low 3 bits as the
                // new top bits. For example, a previous byte 0x01 contributes 0x20.
                for(int i = 23; i > 0; i--)
                {
                    code1[i] = (byte)((code1[i] & 0xff) >> 3);
                    code1[i] |= (code1[i - 1] & 0xff) << 5;
                }

                code1[0] = (byte)((code1[0] & 0xff) >> 3);
                code1[0] |= (tmp & 0xff) << 5;
                code1 = unscramble(code1);
            }

        } else
        if(code1.length >= 47)
        {
            // Long-key path. A null from BaseX.decode fails the key. The reads below need at least
            // 24 decoded bytes, and 29 or more to fill licenseBytes.
            code1 = BaseX.decode(code1);
            if(code1 == null)
                return false;
        }
        // Masks the uid segment the same way the key stores it, so that decoded bytes 0-7 can be
        // compared with it directly.
        int key = errorKey;
        for(int i = 0; i < uidSeg.length; i++)
        {
            byte s = (byte)(key & 0xff);
            key >>= 8;
            uidSeg[i] ^= s;
        }

        // Resets the three shared values so that a failed decode cannot mix fields from an earlier
        // key into this one.
        productNameFlag = false;
        expiryMillis = 0L;
        licenseBits = 0L;
        // Layout of the decoded bytes: 0-7 hold the masked uid, 8-15 licenseBits, and 16-23
        // expiryMillis, both big-endian. Bytes 24-28, when present, hold the extra bytes.
        int licenseOffset = 8;
        for(int i = 0; i < 8; i++)
        {
            licenseBits <<= 8;
            licenseBits |= code1[licenseOffset++] & 0xff;
        }

        // Sums bytes 1-7 of licenseBits, leaving out byte 0, which is the check byte for short
        // keys. For example, 0x1000000000000010 sums to 16 and its low byte is 16, so it matches.
        long validation = 0L;
        for(int i = 1; i < 8; i++)
            validation += licenseBits >> i * 8 & 255L;

        for(int i = 0; i < 8; i++)
        {
            expiryMillis <<= 8;
            expiryMillis |= code1[licenseOffset++] & 0xff;
        }

        // Long keys keep their check byte at offset 24 instead of in licenseBits.
        long checkbyte = 0L;
        if(code1.length >= 29)
        {
            licenseBytes[0] = code1[licenseOffset++];
            checkbyte |= licenseBytes[0] & 0xff;
            licenseBytes[1] = code1[licenseOffset++];
            licenseBytes[2] = code1[licenseOffset++];
            licenseBytes[3] = code1[licenseOffset++];
            licenseBytes[4] = code1[licenseOffset++];
            // Each stored byte was XORed with its stored predecessor, and the first with the check
            // byte. Undoing them from index 4 downward reads each predecessor before it changes.
            // For example, stored 0x05 then 0x07 gives licenseBytes[1] = 0x02.
            licenseBytes[4] = (byte)(licenseBytes[4] ^ licenseBytes[3]);
            licenseBytes[3] = (byte)(licenseBytes[3] ^ licenseBytes[2]);
            licenseBytes[2] = (byte)(licenseBytes[2] ^ licenseBytes[1]);
            licenseBytes[1] = (byte)(int)(licenseBytes[1] ^ checkbyte);
            // An odd ad-hoc byte is refused, which keeps bit 0 free for getAdHocUser to fill from
            // licenseBits.
            if((licenseBytes[1] & 1) != 0)
                return false;
            // The bytes are added sign-extended, but only the low 8 bits are kept below, so the
            // sign changes the sum by multiples of 256 and does not alter the result.
            validation = validation + (long)licenseBytes[1] + (long)licenseBytes[2] + (long)licenseBytes[3] + (long)licenseBytes[4];
        } else
        {
            // Short keys and short decoded keys use the low byte of licenseBits itself as the
            // check byte.
            checkbyte = licenseBits & 255L;
        }
        long newvalidation = validation & 255L;
        validation = newvalidation;
        afterFlag = false;
        // Plain form means the checksum matches and the format nibble is 1. Any other key must be
        // the masked form, whose check byte is exactly the checksum plus 2 mod 256. For example,
        // checksum 0xFF with check byte 0x01 is masked, and check byte 0x00 (plus 1) is refused.
        if(validation != checkbyte || licenseBits >> 60 != 1L)
        {
            if((validation + 1L & 255L) == checkbyte)
                return false;
            if((validation + 1L + 1L & 255L) != checkbyte)
                return false;
            // The mask byte is the low byte of expiryMillis plus 1 mod 256, repeated eight times.
            // For example, a low byte of 0x41 gives 0x4242424242424242.
            long val = (expiryMillis & 255L) + 1L & 255L;
            long storepoint = val;
            for(int i = 0; i < 7; i++)
                val = val << 8 | storepoint;

            // After unmasking, only format nibbles 3 and 4 are accepted.
            licenseBits ^= val;
            if(licenseBits >> 60 != 3L && licenseBits >> 60 != 4L)
                return false;
            // Unmasks every byte except the low one, which is set back to storepoint - 1, its
            // stored value. In the 0x41 example it stays 0x41.
            expiryMillis ^= val;
            expiryMillis >>= 8;
            expiryMillis <<= 8;
            expiryMillis |= (storepoint - 1L & 255L) << 0;
            productNameFlag = true;
            // The top byte of expiryMillis must equal the sum of bytes 1-6 plus 1, mod 256.
            long tempMillis = 0L;
            for(int i = 1; i < 7; i++)
                tempMillis += expiryMillis >> i * 8 & 255L;

            if(expiryMillis >>> 56 != (tempMillis + 1L & 255L))
                return false;
            // Drops the checksum byte and refills the top byte with copies of bit 55 through the
            // arithmetic shift.
            expiryMillis <<= 8;
            expiryMillis >>= 8;
            // When byte 6 is the complement of byte 0, for example 0xBE for 0x41, the low 48 bits
            // are a time in milliseconds. That time must lie between the two bounds, and the key
            // is then marked with afterFlag. Otherwise it is kept as a normal date.
            if(expiryMillis << 8 >>> 56 == (~(expiryMillis & 255L) & 255L))
            {
                expiryMillis &= 0xffffffffffffL;
                if(expiryMillis >= 911112652470L && expiryMillis <= 2541304720216L)
                    afterFlag = true;
                else
                    return false;
            }
            // In the masked form the uid bytes carry the same mask byte, so it is removed before
            // the uid comparison.
            byte storepoint_b = (byte)(int)storepoint;
            for(int i = 0; i < 8; i++)
                code1[i] ^= storepoint_b;

        }
        // The eight decoded uid bytes must equal the masked uid segment exactly.
        for(int i = 0; i < 8; i++)
            if(i < uidSeg.length)
            {
                if(code1[i] != uidSeg[i])
                    return false;
            } else
            if(code1[i] != 32)
                return false;

        // The product-code table applies only to designer and server flags and is keyed by
        // productid. For example, productid 7 accepts only code 96, and productid 1 accepts 16, 17
        // or 64.
        if(priveFlag == 0 || priveFlag == 1)
        {
            int productname = (int)(licenseBits >> 52) & 0xff;
            if(productid == 2 && ((int)(licenseBits >> 52) & 0xff) != 48)
                return false;
            if(productid == 1)
            {
                // These refusals compare the uid and password stored in props, not the arguments,
                // so props must be loaded when this branch runs.
                if(productname == 16 && ((String)props.get("uid")).equals("jbuilder") && ((String)props.get("password")).equals("D10CD9E98C4B88FBE63BD9F0B7F3349AED862A30AAEBEFEF"))
                    return false;
                if(productname != 16 && productname != 17 && productname != 64)
                    return false;
            }
            if(productid == 3 && ((int)(licenseBits >> 52) & 0xff) != 97)
                return false;
            if(productid == 6 && ((int)(licenseBits >> 52) & 0xff) != 80)
                return false;
            if(productid == 7 && ((int)(licenseBits >> 52) & 0xff) != 96)
                return false;
            if(productid == 11 && ((int)(licenseBits >> 52) & 0xff) != 101)
                return false;
            if(productid == 9 && ((int)(licenseBits >> 52) & 0xff) == 16 && ((String)props.get("uid")).equals("jbuilder") && ((String)props.get("password")).equals("D10CD9E98C4B88FBE63BD9F0B7F3349AED862A30AAEBEFEF"))
                return false;
            if(productid == 9 && ((int)(licenseBits >> 52) & 0xff) == 112 && ((String)props.get("uid")).equals("jbuilder") && ((String)props.get("password")).equals("C6D93D59EBF1E77342FE2716B75B4D5A72AFE85ACB16C2A7"))
                return false;
            if(productid == 9 && ((int)(licenseBits >> 52) & 0xff) != 112)
                return false;
        }
        String productInfo[] = getProductInfo(priveFlag);
        // API flags need codes of their own whatever productid is: 17 for flag 2 and 98 for flag
        // 3.
        if(priveFlag == 2 && ((int)(licenseBits >> 52) & 0xff) != 17 || priveFlag == 3 && ((int)(licenseBits >> 52) & 0xff) != 98)
            return false;
        // checkRegistration returns null unless register-required bit 4 is set, so this step
        // affects only keys that carry that bit.
        String message = checkRegistration();
        if(message != null)
            return false;
        // For MAINTAIN keys, expiryMillis is the maintenance end. The key stays valid while
        // releaseDate is not a later calendar day than that end, whatever today's date is.
        if((licenseBits >> 16 & 15L) == 14L)
        {
            if(isOutOfRange(expiryMillis))
                return false;
            expiryDate = new Date(expiryMillis);
            maintainTime = expiryMillis;
            return !maintainExpired(expiryMillis);
        }
        // USER keys follow the maintenance rule. Any other non-zero type with an in-range
        // afterFlag time never expires and is limited only by checkAfter.
        if(productNameFlag)
        {
            if((licenseBits >> 16 & 15L) == 12L)
            {
                if(isOutOfRange(expiryMillis))
                    return false;
                expiryDate = new Date(expiryMillis);
                maintainTime = expiryMillis;
                return !maintainExpired(expiryMillis);
            }
            if((licenseBits >> 16 & 15L) > 0L && afterFlag)
            {
                expiryDate = null;
                return checkAfter();
            }
        } else
        if(expiryMillis == 1311768467294899695L)
        {
            expiryDate = null;
            return checkAfter();
        }
        // Every remaining key treats expiryMillis as an expiry date, valid until today's calendar
        // day passes it. expiryDate is set even when the range test then fails.
        expiryDate = new Date(expiryMillis);
        if(isOutOfRange(expiryMillis))
            return false;
        return !expired(expiryMillis);
    }

    /**
     * Both bounds are built with set(year, month, day), which leaves the time of day at the
     * current time. Months are zero-based, and a value equal to a bound is still in range.
     */
    private static boolean isOutOfRange(long millis)
    {
        Date temp = new Date(millis);
        Calendar calendarFrom = new GregorianCalendar();
        Calendar calendarTo = new GregorianCalendar();
        calendarFrom.set(1998, 6, 13);
        calendarTo.set(3000, 0, 1);
        if(temp.after(calendarTo.getTime()) || temp.before(calendarFrom.getTime()))
            return true;
        else
            return false;
    }

    /**
     * Compares only the YEAR (1), MONTH (2) and DAY_OF_MONTH (5) fields, ignoring the time of day.
     * For example, day 10 against day 9 of the same month gives ">".
     */
    private static String compareDates(Calendar calendarFrom, Calendar calendarTo)
    {
        if(calendarFrom.get(1) > calendarTo.get(1))
            return ">";
        if(calendarFrom.get(1) == calendarTo.get(1))
            if(calendarFrom.get(2) > calendarTo.get(2))
                return ">";
            else
            if(calendarFrom.get(2) == calendarTo.get(2))
                if(calendarFrom.get(5) > calendarTo.get(5))
                    return ">";
                else
                if(calendarFrom.get(5) == calendarTo.get(5))
                    return "==";
                else
                    return "<";
            else
                return "<";
        else
            return "<";
    }

    /**
     * The major nibble must be at least 9. The minor nibble lies between 0 and 15 and so is never
     * negative, which means every major of 9 or more passes.
     */
    private static boolean checkAfter()
    {
        int mj = (int)(licenseBits >> 48) & 0xf;
        int mn = (int)(licenseBits >> 44) & 0xf;
        if(mj < 9)
            return false;
        if(mj == 9 && mn != 15 && mn < 0)
            return false;
        else
            return true;
    }

    /**
     * True only when today is a later calendar day than endDate, so the end day itself still
     * counts as valid.
     */
    public static boolean expired(long endDate)
    {
        Date temp = new Date(endDate);
        Calendar expiredDate = new GregorianCalendar();
        expiredDate.setTime(temp);
        Calendar todayDate = new GregorianCalendar();
        return compareDates(todayDate, expiredDate).equals(">");
    }

    /**
     * Compares the fixed releaseDate with the maintenance end instead of today, so a key stays
     * valid for this build indefinitely once it has covered the release.
     */
    public static boolean maintainExpired(long endDate)
    {
        Date temp = new Date(endDate);
        Calendar maintainDate = new GregorianCalendar();
        maintainDate.setTime(temp);
        Calendar productDate = new GregorianCalendar();
        productDate.setTime(releaseDate);
        return compareDates(productDate, maintainDate).equals(">");
    }

    public static long getMaintainTime()
    {
        return maintainTime;
    }

    // Reverses one scrambling round of a 24-byte license code.
    private static byte[] unscramble(byte d[])
    {
        // Step one XORs each byte with the key read in reverse within every eight-byte cycle, so
        // byte i uses scrambleKey[7 - i % 8].
        for(int i = 0; i < 24; i++)
            d[i] ^= scrambleKey[7 - i % 8];

        // Step two splits the 24 bytes into eight 3-byte groups. j keeps each group's start so the
        // rotated value can be written back in place, big-endian.
        int dpos = 0;
        int j;
        for(int i = 0; i < 8; i++)
        {
            long l = 0L;
            j = dpos;
            for(int k = 0; k < 3; k++)
            {
                // Each pass ORs in a byte and then shifts, so after three bytes the value sits one
                // byte too high.
                l = (l | d[dpos] & 0xff) << 8;
                dpos++;
            }

            // Undoes the extra shift from the loop above.
            l >>= 8;
            // Rotates the 24-bit value right by 5 bits. For example, 0x000021 becomes 0x080001.
            l = (l & 31L) << 19 | l >> 5;
            for(int k = 2; k >= 0; k--)
            {
                d[j] = (byte)(int)(l >> k * 8);
                j++;
            }

        }

        // Step three swaps byte pairs whose positions come from each key byte's nibbles times i,
        // mod 24, working from i = 7 down. For example, a key byte 0x52 at i = 3 swaps positions
        // 15 and 6. The order matters because positions can repeat, and i = 0 swaps byte 0 with
        // itself.
        for(int i = 7; i >= 0; i--)
        {
            int l1 = (scrambleKey[i] & 0xff) >> 4;
            l1 *= i;
            l1 %= 24;
            int l = (scrambleKey[i] & 0xff) & 0xf;
            l *= i;
            l %= 24;
            j = d[l1];
            d[l1] = d[l];
            d[l] = (byte)j;
        }

        // Step four XORs again, this time with the key in forward order. The same array is
        // returned.
        for(int i = 0; i < 24; i++)
        {
            d[i] = (byte)(scrambleKey[i % 8] & 0xff ^ d[i] & 0xff);
        }

        return d;
    }

    /**
     * Accepts only strings of exactly 48 bytes and returns 24 bytes. For any other length it
     * returns null, and the callers then fall back to raw bytes.
     */
    private static byte[] hexToBytes(String s)
    {
        byte srcArr[] = null;
        try
        {
            srcArr = s.getBytes(ENCODING1);
        }
        catch(UnsupportedEncodingException e)
        {
            srcArr = s.getBytes();
        }
        if(srcArr.length != 48)
            return null;
        byte tarArr[] = new byte[srcArr.length / 2];
        int i = 0;
        byte tarIndex = 0;
        for(int len = srcArr.length; i < len; i++)
        {
            byte k = srcArr[i];
            // Digits up to '9' (57) subtract '0', and everything else maps as an uppercase letter.
            // For example, "4A" becomes (4 << 4) | 10 = 0x4A.
            k = (byte)(k <= 57 ? k - 48 : (k - 65) + 10);
            k = (byte)(k << 4);
            // Advances to the low nibble of the pair. The loop's own i++ then moves on to the next
            // pair.
            i++;
            byte l = srcArr[i];
            l = (byte)(l <= 57 ? l - 48 : (l - 65) + 10);
            tarArr[tarIndex] = (byte)(k | l);
            tarIndex++;
        }

        return tarArr;
    }

    // Reads the masked key/value pairs of the license data file.
    private static Hashtable readData(InputStream in)
        throws IOException
    {
        Hashtable props = null;
        DataInputStream din = new DataInputStream(in);
        // The header is the magic int, then version 1, then the entry count. A mismatch returns
        // null instead of throwing.
        int len = din.readInt();
        if(len != fileMagic)
            return null;
        len = din.readInt();
        if(len != 1)
            return null;
        int propsLen = din.readInt();
        props = new Hashtable();
        // Each entry holds two length-prefixed byte arrays, key then value, each byte masked with
        // the low byte of fileMagic.
        for(int i = 0; i < propsLen; i++)
        {
            byte bArr[][] = new byte[2][];
            byte arr[];
            for(int j = 0; j < bArr.length; j++)
            {
                len = din.readInt();
                arr = new byte[len];
                din.read(arr);
                for(int k = 0; k < arr.length; k++)
                    arr[k] ^= fileMagic;

                bArr[j] = arr;
            }

            // Hashtable.put keeps the later value when a key appears twice in the file.
            props.put(new String(bArr[0], ENCODING1), new String(bArr[1], ENCODING1));
        }

        return props;
    }

    /**
     * Needs a loaded props, and answers null for an absent key.
     */
    public static String getp(String key)
    {
        return (String)props.get(key);
    }

    /**
     * Writes the whole table back to the file at once. Hashtable.put refuses a null key or value,
     * and write errors are only logged.
     */
    public static void setp(String key, String val)
    {
        props.put(key, val);
        try
        {
            saveData(dataPath, props);
        }
        catch(IOException e)
        {
            if(JRLog.isError(2))
                JRLog.error(2, e);
        }
    }

    // Writes the key/value pairs masked in the format readData expects.
    private static void saveData(String path, Hashtable props)
        throws IOException
    {
        // Flattens the table into alternating keys and values first, so that the entry count
        // written matches the pairs that follow.
        int i = 0;
        int propsLen = props.size();
        String temp[] = new String[propsLen * 2];
        for(Enumeration e = props.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            temp[i++] = key;
            temp[i++] = (String)props.get(key);
        }

        FileOutputStream fos = new FileOutputStream(path);
        DataOutputStream dout = new DataOutputStream(fos);
        // Writes the same header that readData checks: the magic, version 1, then the entry count.
        dout.writeInt(fileMagic);
        dout.writeInt(1);
        dout.writeInt(propsLen);
        for(int i2 = 0; i2 < temp.length; i2++)
        {
            byte arr[] = temp[i2].getBytes(ENCODING1);
            dout.writeInt(arr.length);
            for(int j2 = 0; j2 < arr.length; j2++)
                arr[j2] ^= fileMagic;

            // DataOutputStream does not buffer, so writing the masked bytes straight to fos still
            // places them after their length ints. Applying the XOR a second time on read restores
            // them.
            fos.write(arr);
        }

        // Closing dout also closes fos, and the second close has no further effect.
        dout.close();
        fos.close();
    }

    public static void setFrame(Frame f)
    {
        frame = f;
    }

    /**
     * A plain string comparison against "1.2". For example, "1.8.0" and "11" both compare greater,
     * because '8' and '1' sort after '.'. One specific vendor version string is excluded
     * explicitly.
     */
    public static final boolean isJDK12Compatible()
    {
        String version = System.getProperty("java.version");
        if(version.equals("JDK1.1.6_Borland"))
            return false;
        else
            return version.compareTo("1.2") >= 0;
    }

    /**
     * For productid 2 the result is the product name followed by " Server V9 900 Service Pack 1
     * Update 2.". The suffixes come from the values set in the static block.
     */
    public static String getVersion()
    {
        return (new StringBuffer()).append(getProductionName()).append(" V").append(major).append(" ").append(BuildNumber).append(servicepack != 0 ? (new StringBuffer()).append(" Service Pack ").append(servicepack).toString() : "").append(updates != 0 ? (new StringBuffer()).append(" Update ").append(updates).toString() : "").append('.').toString();
    }

    /**
     * A fixed prefix followed by the same service pack and update suffixes as getVersion.
     */
    public static String getVersionNumber()
    {
        return (new StringBuffer()).append("JReport 9").append(servicepack != 0 ? (new StringBuffer()).append(" Service Pack ").append(servicepack).toString() : "").append(updates != 0 ? (new StringBuffer()).append(" Update ").append(updates).toString() : "").toString();
    }

    public static String getProductionName()
    {
        return getProductionName(productid);
    }

    /**
     * Names each product code. Codes 5 and 8 share the Client Viewer name, and code 1 is read from
     * resources.
     */
    public static String getProductionName(int product)
    {
        String PRODUCT = logoResource.ProductName;
        switch(product)
        {
        case 2:
            return (new StringBuffer()).append(PRODUCT).append(" Server").toString();

        case 3:
            return (new StringBuffer()).append(PRODUCT).append(" Server Engine").toString();

        case 1:
            return getResourceMessage("PROName");

        case 8:
        case 5:
            return (new StringBuffer()).append(PRODUCT).append(" Client Viewer").toString();

        case 4:
            return (new StringBuffer()).append(PRODUCT).append(" Quick View").toString();

        case 9:
            return (new StringBuffer()).append(PRODUCT).append(" Express").toString();

        case 6:
            return (new StringBuffer()).append(PRODUCT).append(" Designer Bean").toString();

        case 10:
            return (new StringBuffer()).append(PRODUCT).append(" Catalog Bean").toString();

        case 7:
            return (new StringBuffer()).append(PRODUCT).append(" Enterprise Server").toString();

        case 11:
            return (new StringBuffer()).append(PRODUCT).append(" Team Designer").toString();
        }
        // Any code without a case, including the initial productid 0, ends here with an Error.
        throw new Error("Internal error.");
    }

    /**
     * True for product codes 1, 11 and 10.
     */
    public static boolean isD()
    {
        return productid == 1 || productid == 11 || productid == 10;
    }

    /**
     * Names the product code from the decoded key, or "Invalid Product Name". Code 16 is set by
     * the first, separate test, and since no later branch matches 16 it is kept.
     */
    public static String getProdNameFromKey()
    {
        int pn = getPN();
        String PRODUCT = logoResource.ProductName;
        String ret = "Invalid Product Name";
        if(pn == 16)
            ret = (new StringBuffer()).append(PRODUCT).append(" Designer").toString();
        if(pn == 17)
            ret = (new StringBuffer()).append(PRODUCT).append(" Designer API").toString();
        else
        if(pn == 48)
            ret = (new StringBuffer()).append(PRODUCT).append(" Server").toString();
        else
        if(pn == 96)
            ret = (new StringBuffer()).append(PRODUCT).append(" Enterprise Server").toString();
        else
        if(pn == 97)
            ret = (new StringBuffer()).append(PRODUCT).append(" Server Engine").toString();
        else
        if(pn == 98)
            ret = (new StringBuffer()).append(PRODUCT).append(" Server Designer API").toString();
        else
        if(pn == 101)
            ret = (new StringBuffer()).append(PRODUCT).append(" Team Designer").toString();
        else
        if(pn == 80)
            ret = (new StringBuffer()).append(PRODUCT).append(" Designer Bean").toString();
        else
        if(pn == 112)
            ret = (new StringBuffer()).append(PRODUCT).append(" Express").toString();
        else
        if(pn == 64)
            ret = (new StringBuffer()).append(PRODUCT).append(" Runtime").toString();
        return ret;
    }

    /**
     * Loads the data file from the given base directory the same way checkEnv does. It returns the
     * appname value, which is null when absent, or the error text itself when loading fails.
     */
    public static String readAppName(String baseHome)
    {
        props = null;
        dataPath = (new StringBuffer()).append(baseHome).append("bin").append(File.separator).append("jslc.dat").toString();

        try
        {
            FileInputStream fs = new FileInputStream(dataPath);
            props = readData(fs);
            fs.close();
        }
        catch(IOException ioex)
        {
            if(props == null)
                return (new StringBuffer()).append("The ").append(dataPath).append(" is missing or corrupted and the system initialization is failed.").toString();
        }
        finally
        {
            if(props == null)
                return (new StringBuffer()).append("The ").append(dataPath).append(" is missing or corrupted and the system initialization is failed.").toString();
        }
        app = (String)props.get("appname");
        return app;
    }

    /**
     * Returns {uid, password} from the data file, or null when it cannot be loaded. Either element
     * is null when its key is absent.
     */
    public static String[] getKey(String baseHome)
    {
        props = null;
        dataPath = (new StringBuffer()).append(baseHome).append("bin").append(File.separator).append("jslc.dat").toString();
        String keys[] = new String[2];
        try
        {
            FileInputStream fs = new FileInputStream(dataPath);
            props = readData(fs);
            fs.close();
        }
        catch(IOException ioex)
        {
            if(props == null)
                return null;
        }
        finally
        {
            if(props == null)
                return null;
        }
        keys[0] = (String)props.get("uid");
        keys[1] = (String)props.get("password");
        return keys;
    }

    /**
     * Asks the registration API only when bit 4 of licenseBits is set. It passes the stored uid
     * field, not the uid argument being verified.
     */
    private static String checkRegistration()
    {
        String message = null;
        if(isRegisterRequired())
        {
            RegisterAPI api = new RegisterAPI();
            api.setInstallRoot(Env.homePath);
            api.setISV(uid);
            try
            {
                // A negative count of days left marks the install unregistered and sets errorId to
                // NEED_REGISTER.
                int leftDays = api.getLeftDays();
                if(leftDays < 0)
                {
                    errorId = 1;
                    message = "You need to register before using it!";
                }
            }
            catch(IOException e1)
            {
                // An I/O failure returns its exception message, and the caller then refuses the
                // key.
                message = e1.getMessage();
            }
        }
        return message;
    }

    /**
     * Returns null when the license allows flexible CPU counts or its rating is 0. Older formats
     * always rate 1 through getCPU, so they run on one CPU unless the flex bit is set.
     */
    private static String checkCpuLimit()
    {
        String message = null;
        boolean isFlexCPU = isFlexCPU();
        int CPURating = getCPU();
        int CPUs = SystemTools.getCPUs();
        // For example, a rating of 2 on a machine reporting 4 CPUs produces this message, and
        // check returns -1.
        if(!isFlexCPU && CPURating != 0 && CPUs > CPURating)
            message = (new StringBuffer()).append("The license you have acquired for ").append(getProdNameFromKey()).append(" supports up to ").append(CPURating).append(" CPU(s). You cannot run the product in your computer ").append("which has ").append(CPUs).append(" CPU(s).").toString();
        return message;
    }

    public static int getErrID()
    {
        return errorId;
    }

    /**
     * Uses the resource text when it exists. Only RPT_0 and RPT_1 have built-in fallbacks, and
     * other missing keys give null.
     */
    private static String getErrorMessage(String key)
    {
        String value = JResource.getMessage(key);
        if(value == null)
            if(key.equalsIgnoreCase("RPT_0"))
                value = "Sorry, your evaluation copy of JReport has expired.  \nContact Example Vendor at sales@vendor.example to extend your evaluation.";
            else
            if(key.equalsIgnoreCase("RPT_1"))
                value = "Sorry, your UID or Password is wrong.  \nPlease check them,or Contact Example Vendor at support@vendor.example.";
        return value;
    }

    /**
     * Only "Sale" has a fallback. Other missing keys give null.
     */
    private static String getResourceMessage(String key)
    {
        String value = JResource.getMessage(key);
        if(value == null)
            if(key.equalsIgnoreCase("Sale"))
                value = "sales@vendor.example";
        return value;
    }

    /**
     * Returns {name, document link}. Only flags 2 and 3 extend the base name and link, and other
     * flags get the plain product name.
     */
    private static String[] getProductInfo(int priveFlag)
    {
        String PRODUCT = logoResource.ProductName;
        String url = "http://www.vendor.example";
        if(priveFlag == 2)
        {
            PRODUCT = (new StringBuffer()).append(PRODUCT).append(" Designer API").toString();
            url = (new StringBuffer()).append(url).append("/manualpro/userguide/designapi.htm").toString();
        } else
        if(priveFlag == 3)
        {
            PRODUCT = (new StringBuffer()).append(PRODUCT).append(" Server Designer API").toString();
            url = (new StringBuffer()).append(url).append("/manualsrv/en/userguide/srvapi.htm").toString();
        }
        return (new String[] {
            PRODUCT, url
        });
    }

    /**
     * Repeats the decoding steps of verifyLicense but returns the raw licenseBits, or 0 on a
     * structural failure. It skips the uid, product, registration and date checks, and it still
     * overwrites the shared license fields.
     */
    public static long buildLicense(String uid, String passwd)
    {
        if(uid == null || passwd == null)
            return 0L;
        byte passbytes[] = hexToBytes(passwd);
        if(passbytes == null)
            try
            {
                passbytes = passwd.getBytes(ENCODING1);
            }
            catch(UnsupportedEncodingException e)
            {
                passbytes = passwd.getBytes();
            }
        byte licenseCode[] = new byte[passbytes.length];
        System.arraycopy(passbytes, 0, licenseCode, 0, passbytes.length);
        byte code1[] = licenseCode;
        // The same length rule as the verifiers applies: 24 bytes after hex decoding, or 47 raw
        // bytes.
        if(code1 == null || code1.length != 24 && code1.length != 47)
            return 0L;
        byte uidSeg[] = new byte[8];
        for(int i = 0; i < 8; i++)
            uidSeg[i] = 32;

        byte uidbytes[] = null;
        try
        {
            uidbytes = uid.getBytes(ENCODING1);
        }
        catch(UnsupportedEncodingException e)
        {
            uidbytes = uid.getBytes();
        }
        System.arraycopy(uidbytes, 0, uidSeg, 0, uidbytes.length > 8 ? 8 : uidbytes.length);
        if(code1.length == 24)
        {
            for(int j = 0; j < 17; j++)
            {
                byte tmp = code1[23];
                for(int i = 23; i > 0; i--)
                {
                    code1[i] = (byte)((code1[i] & 0xff) >> 3);
                    code1[i] |= (code1[i - 1] & 0xff) << 5;
                }

                code1[0] = (byte)((code1[0] & 0xff) >> 3);
                code1[0] |= (tmp & 0xff) << 5;
                code1 = unscramble(code1);
            }

        } else
        if(code1.length >= 47)
        {
            code1 = BaseX.decode(code1);
            if(code1 == null)
                return 0L;
        }
        int key = errorKey;
        for(int i = 0; i < uidSeg.length; i++)
        {
            byte s = (byte)(key & 0xff);
            key >>= 8;
            uidSeg[i] ^= s;
        }

        productNameFlag = false;
        expiryMillis = 0L;
        licenseBits = 0L;
        int licenseOffset = 8;
        for(int i = 0; i < 8; i++)
        {
            licenseBits <<= 8;
            licenseBits |= code1[licenseOffset++] & 0xff;
        }

        long validation = 0L;
        for(int i = 1; i < 8; i++)
            validation += licenseBits >> i * 8 & 255L;

        for(int i = 0; i < 8; i++)
        {
            expiryMillis <<= 8;
            expiryMillis |= code1[licenseOffset++] & 0xff;
        }

        long checkbyte = 0L;
        if(code1.length >= 29)
        {
            licenseBytes[0] = code1[licenseOffset++];
            checkbyte |= licenseBytes[0] & 0xff;
            licenseBytes[1] = code1[licenseOffset++];
            licenseBytes[2] = code1[licenseOffset++];
            licenseBytes[3] = code1[licenseOffset++];
            licenseBytes[4] = code1[licenseOffset++];
            licenseBytes[4] = (byte)(licenseBytes[4] ^ licenseBytes[3]);
            licenseBytes[3] = (byte)(licenseBytes[3] ^ licenseBytes[2]);
            licenseBytes[2] = (byte)(licenseBytes[2] ^ licenseBytes[1]);
            licenseBytes[1] = (byte)(int)(licenseBytes[1] ^ checkbyte);
            if((licenseBytes[1] & 1) != 0)
                return 0L;
            validation = validation + (long)licenseBytes[1] + (long)licenseBytes[2] + (long)licenseBytes[3] + (long)licenseBytes[4];
        } else
        {
            checkbyte = licenseBits & 255L;
        }
        long newvalidation = validation & 255L;
        validation = newvalidation;
        afterFlag = false;
        // Unlike the verifiers, only the +1 offset is refused here. Plain keys and unmatched
        // offsets return licenseBits exactly as decoded.
        if(validation != checkbyte || licenseBits >> 60 != 1L)
        {
            if((validation + 1L & 255L) == checkbyte)
                return 0L;
            // For the masked form only licenseBits is unmasked. expiryMillis keeps its stored
            // bytes.
            if((validation + 1L + 1L & 255L) == checkbyte)
            {
                long val = (expiryMillis & 255L) + 1L & 255L;
                long storepoint = val;
                for(int i = 0; i < 7; i++)
                    val = val << 8 | storepoint;

                licenseBits ^= val;
            }
        }
        // Returns 0 only on the early failures above, so a non-zero value does not mean the key
        // would verify.
        return licenseBits;
    }

    /**
     * Uses "<br>" as the line break so the text can be shown as HTML.
     */
    public static String getProductLicense()
    {
        return getProductLicense("<br>");
    }

    /**
     * Builds one line per license property from the getters, so it reflects the last decoded key.
     * Server-only details are added only for productid 7.
     */
    public static String getProductLicense(String linebreak)
    {
        StringBuffer src = new StringBuffer();
        String uid = getuid();
        src.append("UserID : ").append(uid == null ? "" : uid).append(linebreak);
        src.append("RestrictID : ").append(rid() ? "Yes " : "No ").append("(i.e. ").append(JResource.getMessage("Proudcts"));
        src.append(rid() ? " Server must be licensed to the same User ID.)" : " Server can be licensed to the different User ID.)").append(linebreak);
        src.append("Expiration : ").append(expire()).append(linebreak);
        if(getTextFile())
            src.append("Text Format Files: Enabled").append(linebreak);
        // Users, reports and CPUs print 0 as unlimited.
        if(productid == 7)
        {
            if(getUsers() == 0)
                src.append("Concurrent Users : Unlimited Users").append(linebreak);
            else
            if(getUsers() != 0)
                src.append("Concurrent Users : ").append(getUsers()).append(linebreak);
            if(getR() == 0)
                src.append("Concurrent Reports : Unlimited Reports").append(linebreak);
            else
            if(getR() != 0)
                src.append("Concurrent Reports : ").append(getR()).append(linebreak);
            int clustering = getClusteringServers();
            if(clustering == 0)
                src.append("Clustering : Disable").append(linebreak);
            else
                src.append("Clustering : Enable").append(linebreak);
            if(getCPU() == 0)
                src.append("Max CPUs : Unlimited CPUs").append(linebreak);
            else
                src.append("Max CPUs : ").append(getCPU()).append(linebreak);
            if(isWebAdHoc())
                src.append("Web Adhoc(Live Server) : Enabled").append(linebreak);
            else
                src.append("Web Adhoc(Live Server) : Disabled").append(linebreak);
            if(bQueueID())
                src.append("Queue Overflow Reports : Yes").append(linebreak);
            else
                src.append("Queue Overflow Reports : No").append(linebreak);
        }
        // The MAINTAIN, USER, Evaluation, Temporary and Virtual types each get their own lines.
        // Only Permanent licenses list the licensed and update versions.
        if(ltype().equals("MAINTAIN"))
        {
            // Here the maintenance end is compared with today, not with releaseDate as in
            // verification. The text can therefore say expired while the key still verifies.
            if(expired(getMaintainTime()))
                src.append("Maintenance : expired on ").append(maintain()).append(linebreak);
            else
                src.append("Maintenance : expires on ").append(maintain()).append(linebreak);
            src.append("Free Upgrades : prior to ").append(maintain()).append(linebreak);
            src.append("License Type : User").append(linebreak);
        } else
        if(ltype().equals("USER"))
        {
            src.append("Maintenance : None").append(linebreak);
            src.append("Free Upgrades : prior to ").append(maintain()).append(linebreak);
            src.append("License Type : User").append(linebreak);
        } else
        if(ltype().equals("Evaluation"))
        {
            src.append("License Type : Evaluation").append(linebreak);
        } else
        if(ltype().equals("Temporary"))
        {
            src.append("License Type : Temporary").append(linebreak);
        } else
        if(ltype().equals("Virtual"))
        {
            src.append("License Type : Virtual").append(linebreak);
        } else
        {
            src.append("License Type : ").append(ltype()).append(linebreak);
            src.append("Version  Licensed : ").append(major).append(".").append(minor).append(linebreak);
            // A minor nibble of 15 prints as "9.x" for major 9. Otherwise it prints "major.minor",
            // for example "9.2".
            src.append("Free Update to : Version ").append(getMN() == 15 ? (new StringBuffer()).append("").append(getMJ()).append(".x").toString() : (new StringBuffer()).append("").append(getMJ()).append('.').append(getMN()).toString()).append(linebreak);
        }
        return src.toString();
    }

    /**
     * The same loading steps as checkEnv, followed by checkWithoutExpired.
     */
    public static Object[] checkEnvWithoutExpired(Object owner, String url, int priveFlag)
    {
        String message = Env.checkEnv(url);
        if(message != null)
            return new Object[] {
                new Integer(-1), message
            };
        props = null;
        dataPath = (new StringBuffer()).append(Env.homePath).append("bin").append(File.separator).append("jslc.dat").toString();
        try
        {
            FileInputStream fs = new FileInputStream(dataPath);
            props = readData(fs);
            fs.close();
        }
        catch(IOException ioex)
        {
            if(props == null)
                return new Object[] {
                    new Integer(-1), (new StringBuffer()).append("The ").append(dataPath).append(" is missing or corrupted and the system initialization is failed.").toString()
                };
        }
        finally
        {
            if(props == null)
                return new Object[] {
                    new Integer(-1), (new StringBuffer()).append("The ").append(dataPath).append(" is missing or corrupted and the system initialization is failed.").toString()
                };
        }
        Env.firstCat = (String)props.get("firstCat");
        app = (String)props.get("appname");
        uid = (String)props.get("uid");
        password = (String)props.get("password");
        return checkWithoutExpired(owner, uid, password, priveFlag);
    }

    /**
     * Matches check step for step except that it decodes with verifyLicenseKey and reports
     * failures with the RPT_1 text. checkExpired can apply the date rules afterward.
     */
    public static Object[] checkWithoutExpired(Object owner, String uid, String pass, int priveFlag)
    {
        String productInfo[] = getProductInfo(priveFlag);
        if(priveFlag == 2 || priveFlag == 3)
        {
            if(uid == null || uid.trim().length() == 0)
                return new Object[] {
                    new Integer(-1), (new StringBuffer()).append("Beginning with Version 4.5, users must have a valid UID and installation key in order to call ").append(productInfo[0]).append(".").append("  Contact ").append(getResourceMessage("Sale")).append(" for assistance.").toString()
                };
            if(pass == null || pass.trim().length() == 0)
                return new Object[] {
                    new Integer(-1), (new StringBuffer()).append("Set valid key for ").append(productInfo[0]).append(". ").append("Further information, refer to ").append(productInfo[1]).append(" document, ").append("or contact ").append(getResourceMessage("Sale")).append(" for assistance.").toString()
                };
        }
        if(uid == null || pass == null)
            return new Object[] {
                new Integer(-1), "Neither uid nor password can be null."
            };
        byte passbytes[] = hexToBytes(pass);
        if(passbytes == null)
            try
            {
                passbytes = pass.getBytes(ENCODING1);
            }
            catch(UnsupportedEncodingException e)
            {
                passbytes = pass.getBytes();
            }
        if(priveFlag == 0 || priveFlag == 1 || checkBytes == null)
        {
            ReportEnv.uid = uid;
            ReportEnv.password = pass;
            checkBytes = passbytes;
        }
        // The decoded fields are left in place, which lets checkExpired test the dates later
        // without decoding again.
        if(verifyLicenseKey(uid, passbytes, priveFlag))
        {
            if(priveFlag == 1 || priveFlag == 3 || priveFlag == 5)
            {
                String message = checkCpuLimit();
                if(message == null)
                    return new Object[] {
                        new Integer(owner.hashCode() % 126342217 + 126344669), null
                    };
                else
                    return new Object[] {
                        new Integer(-1), message
                    };
            } else
            {
                return new Object[] {
                    new Integer(owner.hashCode() % 126342217 + 126344669), null
                };
            }
        } else
        {
            return new Object[] {
                new Integer(-1), getErrorMessage("RPT_1")
            };
        }
    }

    // Same checks as verifyLicense, but an expired date still passes.
    private static synchronized boolean verifyLicenseKey(String uid, byte code[], int priveFlag)
    {
        // Decoding, checksum, uid and product steps match verifyLicense. Only the date rules at
        // the end differ.
        byte licenseCode[] = new byte[code.length];
        System.arraycopy(code, 0, licenseCode, 0, code.length);
        byte code1[] = licenseCode;
        if(code1 == null || code1.length != 24 && code1.length != 47)
            return false;
        byte uidSeg[] = new byte[8];
        for(int i = 0; i < 8; i++)
            uidSeg[i] = 32;

        byte uidbytes[] = null;
        try
        {
            uidbytes = uid.getBytes(ENCODING1);
        }
        catch(UnsupportedEncodingException e)
        {
            uidbytes = uid.getBytes();
        }
        System.arraycopy(uidbytes, 0, uidSeg, 0, uidbytes.length > 8 ? 8 : uidbytes.length);
        if(code1.length == 24)
        {
            for(int j = 0; j < 17; j++)
            {
                byte tmp = code1[23];
                for(int i = 23; i > 0; i--)
                {
                    code1[i] = (byte)((code1[i] & 0xff) >> 3);
                    code1[i] |= (code1[i - 1] & 0xff) << 5;
                }

                code1[0] = (byte)((code1[0] & 0xff) >> 3);
                code1[0] |= (tmp & 0xff) << 5;
                code1 = unscramble(code1);
            }

        } else
        if(code1.length >= 47)
        {
            code1 = BaseX.decode(code1);
            if(code1 == null)
                return false;
        }
        int key = errorKey;
        for(int i = 0; i < uidSeg.length; i++)
        {
            byte s = (byte)(key & 0xff);
            key >>= 8;
            uidSeg[i] ^= s;
        }

        productNameFlag = false;
        expiryMillis = 0L;
        licenseBits = 0L;
        int licenseOffset = 8;
        for(int i = 0; i < 8; i++)
        {
            licenseBits <<= 8;
            licenseBits |= code1[licenseOffset++] & 0xff;
        }

        long validation = 0L;
        for(int i = 1; i < 8; i++)
            validation += licenseBits >> i * 8 & 255L;

        for(int i = 0; i < 8; i++)
        {
            expiryMillis <<= 8;
            expiryMillis |= code1[licenseOffset++] & 0xff;
        }

        long checkbyte = 0L;
        if(code1.length >= 29)
        {
            licenseBytes[0] = code1[licenseOffset++];
            checkbyte |= licenseBytes[0] & 0xff;
            licenseBytes[1] = code1[licenseOffset++];
            licenseBytes[2] = code1[licenseOffset++];
            licenseBytes[3] = code1[licenseOffset++];
            licenseBytes[4] = code1[licenseOffset++];
            licenseBytes[4] = (byte)(licenseBytes[4] ^ licenseBytes[3]);
            licenseBytes[3] = (byte)(licenseBytes[3] ^ licenseBytes[2]);
            licenseBytes[2] = (byte)(licenseBytes[2] ^ licenseBytes[1]);
            licenseBytes[1] = (byte)(int)(licenseBytes[1] ^ checkbyte);
            if((licenseBytes[1] & 1) != 0)
                return false;
            validation = validation + (long)licenseBytes[1] + (long)licenseBytes[2] + (long)licenseBytes[3] + (long)licenseBytes[4];
        } else
        {
            checkbyte = licenseBits & 255L;
        }
        long newvalidation = validation & 255L;
        validation = newvalidation;
        afterFlag = false;
        if(validation != checkbyte || licenseBits >> 60 != 1L)
        {
            if((validation + 1L & 255L) == checkbyte)
                return false;
            if((validation + 1L + 1L & 255L) != checkbyte)
                return false;
            long val = (expiryMillis & 255L) + 1L & 255L;
            long storepoint = val;
            for(int i = 0; i < 7; i++)
                val = val << 8 | storepoint;

            licenseBits ^= val;
            if(licenseBits >> 60 != 3L && licenseBits >> 60 != 4L)
                return false;
            expiryMillis ^= val;
            expiryMillis >>= 8;
            expiryMillis <<= 8;
            expiryMillis |= (storepoint - 1L & 255L) << 0;
            productNameFlag = true;
            long tempMillis = 0L;
            for(int i = 1; i < 7; i++)
                tempMillis += expiryMillis >> i * 8 & 255L;

            if(expiryMillis >>> 56 != (tempMillis + 1L & 255L))
                return false;
            expiryMillis <<= 8;
            expiryMillis >>= 8;
            if(expiryMillis << 8 >>> 56 == (~(expiryMillis & 255L) & 255L))
            {
                expiryMillis &= 0xffffffffffffL;
                if(expiryMillis >= 911112652470L && expiryMillis <= 2541304720216L)
                    afterFlag = true;
                else
                    return false;
            }
            byte storepoint_b = (byte)(int)storepoint;
            for(int i = 0; i < 8; i++)
                code1[i] ^= storepoint_b;

        }
        for(int i = 0; i < 8; i++)
            if(i < uidSeg.length)
            {
                if(code1[i] != uidSeg[i])
                    return false;
            } else
            if(code1[i] != 32)
                return false;

        if(priveFlag == 0 || priveFlag == 1)
        {
            int productname = (int)(licenseBits >> 52) & 0xff;
            if(productid == 2 && ((int)(licenseBits >> 52) & 0xff) != 48)
                return false;
            if(productid == 1)
            {
                if(productname == 16 && ((String)props.get("uid")).equals("jbuilder") && ((String)props.get("password")).equals("D10CD9E98C4B88FBE63BD9F0B7F3349AED862A30AAEBEFEF"))
                    return false;
                if(productname != 16 && productname != 17 && productname != 64)
                    return false;
            }
            if(productid == 3 && ((int)(licenseBits >> 52) & 0xff) != 97)
                return false;
            if(productid == 6 && ((int)(licenseBits >> 52) & 0xff) != 80)
                return false;
            if(productid == 7 && ((int)(licenseBits >> 52) & 0xff) != 96)
                return false;
            if(productid == 11 && ((int)(licenseBits >> 52) & 0xff) != 101)
                return false;
            if(productid == 9 && ((int)(licenseBits >> 52) & 0xff) == 16 && ((String)props.get("uid")).equals("jbuilder") && ((String)props.get("password")).equals("D10CD9E98C4B88FBE63BD9F0B7F3349AED862A30AAEBEFEF"))
                return false;
            if(productid == 9 && ((int)(licenseBits >> 52) & 0xff) == 112 && ((String)props.get("uid")).equals("jbuilder") && ((String)props.get("password")).equals("C6D93D59EBF1E77342FE2716B75B4D5A72AFE85ACB16C2A7"))
                return false;
            if(productid == 9 && ((int)(licenseBits >> 52) & 0xff) != 112)
                return false;
        }
        String productInfo[] = getProductInfo(priveFlag);
        if(priveFlag == 2 && ((int)(licenseBits >> 52) & 0xff) != 17 || priveFlag == 3 && ((int)(licenseBits >> 52) & 0xff) != 98)
            return false;
        String message = checkRegistration();
        if(message != null)
            return false;
        // MAINTAIN keys still need an in-range date. The maintenance end is not compared with
        // releaseDate.
        if((licenseBits >> 16 & 15L) == 14L)
        {
            if(isOutOfRange(expiryMillis))
                return false;
            expiryDate = new Date(expiryMillis);
            maintainTime = expiryMillis;
            // The maintenance fields are recorded so that maintain() and checkExpired can use them
            // later.
            return true;
        }
        if(productNameFlag)
        {
            if((licenseBits >> 16 & 15L) == 12L)
            {
                if(isOutOfRange(expiryMillis))
                    return false;
                expiryDate = new Date(expiryMillis);
                maintainTime = expiryMillis;
                return true;
            }
            // Non-expiring masked keys and the sentinel still go through checkAfter's version
            // test.
            if((licenseBits >> 16 & 15L) > 0L && afterFlag)
            {
                expiryDate = null;
                return checkAfter();
            }
        } else
        if(expiryMillis == 1311768467294899695L)
        {
            expiryDate = null;
            return checkAfter();
        }
        // Only the range test remains here, so a date that has already passed still succeeds.
        expiryDate = new Date(expiryMillis);
        if(isOutOfRange(expiryMillis))
            return false;
        else
            return true;
    }

    /**
     * Re-applies the date rules to the fields left by the last decode and returns the RPT_0 text
     * or null. It does not decode again, so it is meant to follow checkWithoutExpired or another
     * verification.
     */
    public static String checkExpired()
    {
        if(!isValid())
            return getErrorMessage("RPT_0");
        else
            return null;
    }

    /**
     * The same date logic as the end of verifyLicense, run on the stored fields. It also refreshes
     * expiryDate and maintainTime.
     */
    private static boolean isValid()
    {
        if((licenseBits >> 16 & 15L) == 14L)
        {
            if(isOutOfRange(expiryMillis))
                return false;
            expiryDate = new Date(expiryMillis);
            maintainTime = expiryMillis;
            return !maintainExpired(expiryMillis);
        }
        if(productNameFlag)
        {
            if((licenseBits >> 16 & 15L) == 12L)
            {
                if(isOutOfRange(expiryMillis))
                    return false;
                expiryDate = new Date(expiryMillis);
                maintainTime = expiryMillis;
                return !maintainExpired(expiryMillis);
            }
            if((licenseBits >> 16 & 15L) > 0L && afterFlag)
            {
                expiryDate = null;
                return checkAfter();
            }
        } else
        if(expiryMillis == 1311768467294899695L)
        {
            expiryDate = null;
            return checkAfter();
        }
        expiryDate = new Date(expiryMillis);
        if(isOutOfRange(expiryMillis))
            return false;
        return !expired(expiryMillis);
    }

    /**
     * Replaces the table without reading or writing the file. A later setp writes it to the last
     * loaded dataPath.
     */
    protected static void setDataFileHash(Hashtable hash)
    {
        props = hash;
    }

    /**
     * Sets the update and service pack numbers that the version strings print, starts productid at
     * 0, and assigns the decoding tables and the file magic before any static method runs.
     */
    static 
    {
        System.runFinalization();
        updates = 2;
        servicepack = 1;
        productid = 0;
        scrambleKey = (new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
        });
        errorKey = -207148612;
        fileMagic = -1408258880;
    }
}
