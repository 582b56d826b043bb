/*
 * Encrypts request text with a key derived from the access token and returns it as single-line
 * Base64.
 */
package com.valriro.zhaoshawang.utils;

import android.util.Base64;

import com.valriro.zhaoshawang.F;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data parameter of a request: DES/CBC/PKCS5Padding over the UTF-8 text, with key
 * and IV both the 8 characters F.getSecureToken takes from the access token, then Base64 without
 * line breaks. The server rebuilds the key from the accessToken sent beside it.
 */
public class DesUtil {

	public DesUtil() {
	}

	public String encryptByAccessToken(String data, String accessToken) throws Exception {
		// The same bytes serve as key and IV. DES needs exactly 8 of them, so any other length
		// makes init throw, and the exception reaches the caller.
		byte[] key = F.getSecureToken(accessToken).getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		// NO_WRAP leaves no newline inside the value sent as a request parameter.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
