/*
 * Encrypts and decrypts strings with DESede in CBC mode with PKCS5 padding, using the key and IV
 * from CryptoKeys. encrypt turns UTF-8 bytes into ciphertext and passes it to Base64Codec.encode.
 * decrypt first runs Base64Codec.decode and then the cipher, so the two methods round-trip when
 * both sides hold the same key and IV. Each call builds its own key and Cipher, so no cipher state
 * is shared between calls.
 */
package com.ralvivan.function.util.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesCipher {
    /**
     * Key to use for encryption / decryption.
     */
    private static final String KEY = CryptoKeys.getKey();
    /**
     * Initialization vector to use for encryption / decryption.
     */
    private static final String IV = CryptoKeys.getIv();
    /**
     * An algorithm identifier invoking the DES-EDE (DES encrypt/decrypt/encrypt)
     * cryptographic transformation.
     */
    private static final String DESEDE = "desede";

    /**
     * Character set for the DESEDE conversion
     */
    private static final String CHARSET = "UTF-8";

    /**
     * Decrypt the input cipher text using the Triple DES algorithm.
     *
     * @param cipherText the cipher text to decrypt
     * @return the data as a plain text string
     * @throws InvalidAlgorithmParameterException if a failure occurs during decryption.
     * @throws InvalidKeyException                if a failure occurs during decryption.
     * @throws NoSuchAlgorithmException           if a failure occurs during decryption.
     * @throws InvalidKeySpecException            if a failure occurs during decryption.
     * @throws BadPaddingException                if a failure occurs during decryption.
     * @throws IllegalBlockSizeException          if a failure occurs during decryption.
     * @throws NoSuchPaddingException             if a failure occurs during decryption.
     * @throws UnsupportedEncodingException       if a failure occurs during decryption.
     */
    public static String decrypt(final String cipherText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes uses the platform default charset. DESedeKeySpec takes the first 24 bytes as
        // key material and throws InvalidKeyException when there are fewer.
        final DESedeKeySpec keySpec = new DESedeKeySpec(KEY.getBytes());
        final SecretKey key = SecretKeyFactory.getInstance(DESEDE).generateSecret(
                keySpec);

        // The mode and padding must match encrypt exactly. Otherwise doFinal fails with
        // BadPaddingException or returns garbled bytes.
        final Cipher dcp = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // DESede in CBC mode needs an IV of exactly 8 bytes, its block size. init throws
        // InvalidAlgorithmParameterException otherwise.
        IvParameterSpec myIV = new IvParameterSpec(IV.getBytes());

        dcp.init(Cipher.DECRYPT_MODE, key, myIV);

        // Base64 decoding runs first and throws RuntimeException on characters outside the
        // alphabet before any cipher check. Decoded input whose length is not a multiple of 8
        // bytes gives IllegalBlockSizeException.
        final byte[] clearBytes = dcp.doFinal(Base64Codec.decode(cipherText));
        // The bytes are read as UTF-8 to match encrypt, which always encodes with CHARSET.
        return new String(clearBytes, CHARSET);
    }

    /**
     * Encrypt the input plain text using the Triple DES algorithm.
     *
     * @param plainText the plain text to encrypt
     * @return the cipher text
     * @throws NoSuchPaddingException             if a failure occurs during encryption.
     * @throws BadPaddingException                if a failure occurs during encryption.
     * @throws IllegalBlockSizeException          if a failure occurs during encryption.
     * @throws InvalidKeyException                if a failure occurs during encryption.
     * @throws NoSuchAlgorithmException           if a failure occurs during encryption.
     * @throws InvalidKeySpecException            if a failure occurs during encryption.
     * @throws InvalidAlgorithmParameterException if a failure occurs during encryption.
     * @throws UnsupportedEncodingException       if a failure occurs during encryption.
     */
    public static String encrypt(final String plainText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final DESedeKeySpec keySpec = new DESedeKeySpec(KEY.getBytes());
        SecretKey key = SecretKeyFactory.getInstance(DESEDE).generateSecret(keySpec);
        Cipher ecp = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec myIV = new IvParameterSpec(IV.getBytes());
        ecp.init(Cipher.ENCRYPT_MODE, key, myIV);

        final byte[] cleartext = plainText.getBytes(CHARSET);
        // PKCS5 padding always adds 1 to 8 bytes to reach a multiple of 8. A 5-byte text gives 8
        // bytes of ciphertext and an 8-byte text gives 16, which Base64 turns into 12 and 24
        // characters.
        final byte[] ciphertext = ecp.doFinal(cleartext);
        // Ciphertexts of 45 bytes or more get a space after every 60 characters. decrypt accepts
        // these because its decoder skips whitespace between groups.
        return Base64Codec.encode(ciphertext);
    }
}
