/*
 * Encrypts a string with DES in CBC mode and returns single-line Base64. Each call builds its own
 * key, cipher and IV, so no state is kept between calls.
 */
package cn.dallator.xxt2.utils.encrypt;

import android.util.Base64;

import cn.dallator.xxt2.common.Constant;

import java.security.GeneralSecurityException;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密，用于传给网页与广告服务的手机号等参数
 */
public class DESUtil {

	/**
	 * DES/CBC/PKCS5Padding 加密 UTF-8 明文，密钥与向量都取 Constant.KEY 的前 8 个字节，结果为不换行的 Base64
	 */
	public String getDES2013(String plain) {
		try {
			// DESKeySpec throws InvalidKeyException when this array has fewer than 8 bytes, and
			// the catch below turns that into IllegalStateException.
			byte[] key = Constant.KEY.getBytes("UTF-8");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = factory.generateSecret(new DESKeySpec(key));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key, 0, 8));
			// A null plain fails here with NullPointerException, which neither catch handles.
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Checked failures become unchecked, so a caller gets either a string or an
			// IllegalStateException, never null.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
