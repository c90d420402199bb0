/*
 * Supplies the DESede key and CBC IV strings that TripleDesCipher reads once when the class loads.
 */
package com.ralvivan.function.util.crypto;

public class CryptoKeys {

    	public static String getKey(){
        return "REPLACE_WITH_DESEDE_KEY_OF_24_BYTES";
    }

    	public static String getIv(){
        return "02346789";
    }

}
