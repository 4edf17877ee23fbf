/*
 * Computes the MD5 of a file's contents and returns it as lowercase hex. It returns null when the
 * file cannot be opened or the MD5 algorithm is unavailable.
 */
package app.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {

    public static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            FileInputStream in = new FileInputStream(file);
            InputStream stream = new DigestInputStream(in, digest);

            byte[] buffer = new byte[8192];
            try {
                // reading through the stream feeds the digest
                while (stream.read(buffer) > 0) {
                }
            } catch (IOException e) {
                // A read error is only logged, and the digest of whatever bytes were read before
                // it is still returned.
                ErrorLogger.log(e);
            } finally {
                stream.close();
            }

            byte[] bytes = digest.digest();
            // Signum 1 treats the bytes as a non-negative number. toString(16) drops leading
            // zeros, so a digest whose first byte is 0x0f gives 31 hex digits rather than 32.
            return new BigInteger(1, bytes).toString(16);
        } catch (IOException e) {
            ErrorLogger.log(e);
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.log(e);
        }
        return null;
    }


}
