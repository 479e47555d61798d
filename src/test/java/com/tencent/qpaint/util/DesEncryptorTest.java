/*
 * Checks that DesEncryptor.encrypt returns hex that a plain JCE DES decryption with the same key
 * string turns back into the original message bytes.
 */
package com.tencent.qpaint.util;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;

public class DesEncryptorTest {
    @Test
    public void hexDecryptsWithDesToTheMessage() throws Exception {
        byte[] message = "openid=42&nickname=Ann".getBytes();
        String hex = new DesEncryptor().encrypt(message, "YOUR_SECRET_KEY");

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_SECRET_KEY".getBytes())));
        // The leading 1 keeps zero bytes at the start of the hex; it becomes the extra first byte
        // that copyOfRange drops.
        byte[] cipherText = new BigInteger("1" + hex, 16).toByteArray();
        byte[] plain = cipher.doFinal(java.util.Arrays.copyOfRange(cipherText, 1, cipherText.length));
        assertArrayEquals(message, plain);
    }
}
