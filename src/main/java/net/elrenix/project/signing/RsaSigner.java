/*
 * Produces an RSA PKCS#1 v1.5 signature over a SHA-1 hash. init builds the digest and cipher for
 * the given private key, update feeds data into the digest, and sign encrypts the fixed headers
 * held in the three arrays followed by the finished hash. Callers share the single instance, so
 * calls must run in the order init, then update any number of times, then sign.
 */
package net.elrenix.project.signing;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaSigner {
    /**
     * The one shared instance, so every caller works on the same digest and cipher state.
     */
    private static RsaSigner instance = new RsaSigner();
    byte[] sequenceHeader = {0x30, 0x21};
    byte[] sha1AlgorithmId = {0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00};
    byte[] octetStringHeader = {0x04, 0x14};
    Cipher cipher;
    MessageDigest digest;

    private RsaSigner() {
    }

    public static RsaSigner getInstance() {
        return instance;
    }

    public void init(PrivateKey key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        digest = MessageDigest.getInstance("SHA1");
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }

    /**
     * init must have run first, or digest and cipher are still unset.
     */
    public byte[] sign() throws BadPaddingException, IllegalBlockSizeException {
        cipher.update(sequenceHeader);
        cipher.update(sha1AlgorithmId);
        cipher.update(octetStringHeader);
        // digest() also resets the digest, and doFinal returns the cipher to its initialized
        // state, so the next signature can start without calling init again.
        cipher.update(digest.digest());
        return cipher.doFinal();
    }

    public void update(byte[] bytes) {
        digest.update(bytes);
    }
}
