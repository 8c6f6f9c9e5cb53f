/*
 * Static string helpers. wrapAndEncode wraps the input in fixed marker characters and passes it to
 * CipherUtil.digest. encrypt and decrypt call TextCipher with a key derived once from KEY.
 * encodeBase64 returns one-line Base64. The last three return empty for empty input without
 * calling any library.
 */
package com.telralor.price.crypto;

import android.util.Base64;

import com.telralor.price.chongnengbase.CipherUtil;
import com.telralor.price.chongnengbase.TextCipher;

public class StringCrypto {
    private static String cachedKey = "";
    private static final String KEY = "YOUR_KEY_HERE";
    
    public static String wrapAndEncode(String src) {
        // %% is a literal percent, so for src "ab" the digested text is !@#$%(ab)%$#@!.
        String strRet = String.format("!@#$%%(%s)%%$#@!", src);
        strRet = CipherUtil.digest(strRet);
        return strRet;
    } 
    
    private static String getKey(){
    	// cachedKey starts empty, so the first encrypt or decrypt computes the key, and later
    	// calls reuse it.
    	if (cachedKey.equals("")) {
    		cachedKey = CipherUtil.digest(KEY);
    	}
    	
    	return cachedKey;
    }
    
    public static String encrypt(String src){
    	// A null src throws here because equals is called on it.
    	if (src.equals("")) return "";
    	return TextCipher.encrypt(getKey(), src);
    }
    
    public static String decrypt(String src){
    	if (src.equals("")) return "";
    	return TextCipher.decrypt(getKey(), src);
    }
    
    public static String encodeBase64(String src){
    	if (src.equals("")) return "";
    	// getBytes uses the platform default charset, and NO_WRAP keeps the output free of line
    	// breaks.
    	return Base64.encodeToString(src.getBytes(), Base64.NO_WRAP);
    }
}
