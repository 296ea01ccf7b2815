/*
 * Reads the RSA key material from files: a private key from a password-protected PKCS#12 store,
 * and a public key from an X.509 certificate.
 */
package com.fennovik.webapi.client;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

/**
 * 密钥读取类
 */
public class KeyReader {

	/**
	 * 读取PKCS#12文件中的私钥
	 */
	public static PrivateKey readPrivateKeyfromPKCS12StoredFile(String path, String password) throws Exception {
		char[] pass = password.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, pass);
		}
		// Only the first alias in the store is used, and the store password also unlocks that key
		// entry; an empty store makes nextElement throw.
		return (PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), pass);
	}

	/**
	 * 读取X.509证书文件中的公钥
	 */
	public static PublicKey fromCerStoredFile(String path) throws Exception {
		try (InputStream in = new FileInputStream(path)) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		}
	}
}
