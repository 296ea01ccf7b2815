/*
 * Provides RSA encryption and SHA256withRSA signing over UTF-8 text, with Base64 output. The keys
 * come from CertManager, which is set up once on first use. Encrypt and verify use the bank's
 * public key; decrypt and sign use the own private key.
 */
package com.fennovik.webapi.client;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA工具类：用银行公钥加密、验签，用己方私钥解密、签名；密文和签名为不换行的Base64，原文为UTF-8
 */
public class RSAUtils {
	private static final String SIGN_ALGORITHM = "SHA256withRSA";
	private static CertManager certManager = null;

	/**
	 * Synchronized lazy set-up: the field is assigned only after initKey returns, so a failed
	 * initialisation leaves it null and the next call tries again.
	 */
	private static synchronized CertManager keys() {
		if (certManager == null) {
			CertManager manager = CertManager.getInstance();
			manager.initKey();
			certManager = manager;
		}
		return certManager;
	}

	public static String encrypt(String data) throws Exception {
		byte[] cipherText = doFinal(Cipher.ENCRYPT_MODE, keys().getBankPublicKey(), data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(cipherText);
	}

	public static String decrypt(String data) throws Exception {
		byte[] plainText = doFinal(Cipher.DECRYPT_MODE, keys().getPrivateKey(), Base64.getDecoder().decode(data));
		return new String(plainText, "UTF-8");
	}

	public static String sign(String data) throws Exception {
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initSign(keys().getPrivateKey());
		signature.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	public static boolean verify(String data, String sign) throws Exception {
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initVerify(keys().getBankPublicKey());
		signature.update(data.getBytes("UTF-8"));
		return signature.verify(Base64.getDecoder().decode(sign));
	}

	/**
	 * 分段加解密：每段明文最多（密钥字节数-11），每段密文为密钥字节数
	 */
	private static byte[] doFinal(int mode, Key key, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		// With a 2048-bit key, keyBytes is 256, so encryption takes 245-byte blocks: 300 plaintext
		// bytes become blocks of 245 and 55, giving 512 cipher bytes. Decryption then reads
		// 256-byte blocks.
		int keyBytes = ((RSAKey) key).getModulus().bitLength() / 8;
		int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Empty input never reaches the cipher and yields an empty array.
		for (int offset = 0; offset < input.length; offset += block) {
			out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
		}
		return out.toByteArray();
	}
}
