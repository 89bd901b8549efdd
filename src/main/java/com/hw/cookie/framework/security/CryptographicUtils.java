/*
 * Stores a serializable object encrypted, in three steps. generateKey writes the raw bytes of a
 * fresh secret key, encrypt reads those bytes back as the key and writes the object sealed with
 * it, and decrypt reverses the sealing. encrypt and decrypt must get the same algorithm and
 * transformation, and the key must be one generateKey made for that algorithm. encrypt logs and
 * swallows its failures, while decrypt throws them.
 */
package com.hw.cookie.framework.security;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

import logging.core.Logger;

/**
 * Keeps an object in a file encrypted with a secret key that is kept in another file.
 */
public final class CryptographicUtils {

    private CryptographicUtils() {
    }

    /**
     * Writes a new random key of the algorithm to the stream, then closes it.
     */
    public static void generateKey(String algorithm, OutputStream keyOut) throws Exception {
        try {
            keyOut.write(KeyGenerator.getInstance(algorithm).generateKey().getEncoded());
        } finally {
            IOUtils.closeQuietly(keyOut);
        }
    }

    /**
     * Encrypts the object with the key read from keyIn and writes it to out; both streams are
     * closed. A failure is logged and leaves out incomplete.
     */
    public static void encrypt(String algorithm, String transformation, InputStream keyIn, OutputStream out,
                               Serializable object) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // The whole of keyIn is taken as the key bytes, so the stream must hold exactly what
            // generateKey wrote.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(IOUtils.toByteArray(keyIn), algorithm));
            ObjectOutputStream objectOut = new ObjectOutputStream(out);
            objectOut.writeObject(new SealedObject(object, cipher));
            // closeQuietly below closes out, not objectOut, so the object stream's buffer must be
            // flushed first or its last bytes would never reach out.
            objectOut.flush();
        } catch (Exception e) {
            Logger.warn("encrypt failed", e);
        } finally {
            IOUtils.closeQuietly(keyIn);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * @return the object that {@link #encrypt} wrote to in, decrypted with the key read from keyIn
     */
    public static Object decrypt(String algorithm, String transformation, InputStream keyIn, InputStream in)
            throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        // Unlike encrypt, this closes neither stream; the caller still owns keyIn and in.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(IOUtils.toByteArray(keyIn), algorithm));
        SealedObject sealed = (SealedObject) new ObjectInputStream(in).readObject();
        return sealed.getObject(cipher);
    }
}
