/*
 * Holds the client's private key, its own public key and the bank's public key in one shared
 * instance. Callers get it through getInstance, call initKey to load all three from the paths in
 * Configs, then read the keys through the getters.
 */
package com.fennovik.webapi.client;

import com.fennovik.webapi.common.Configs;

import java.security.PrivateKey;
import java.security.PublicKey;

public class CertManager {
	private PrivateKey privateKey;
	private PublicKey publicKey;
	private PublicKey bankPublicKey;

	private static CertManager instance=null;
	public static CertManager getInstance(){
		if (instance==null){
			synchronized (CertManager.class){
				if (instance==null){
					instance = new CertManager();
				}
			}
		}
		return instance;
	}

	public void initKey(){
		initKey(
				Configs.getProperty("PRI_KEY_PATH")
				,Configs.getProperty("PRI_KEY_PASSWORD")
				,Configs.getProperty("PUB_KEY_PATH")
				,Configs.getProperty("BANK_PUB_KEY_PATH"));
	}

	/**
	 * Keys load in the order shown, and a failure is only printed and stops the remaining loads.
	 * Later keys then stay null, so their getters return null.
	 */
	private void initKey(String pri_key_path,String pri_key_password,String pub_key_path,String bank_pub_key_path){
		try {
			privateKey = KeyReader.readPrivateKeyfromPKCS12StoredFile(pri_key_path, pri_key_password);
			publicKey = KeyReader.fromCerStoredFile(pub_key_path);
			bankPublicKey = KeyReader.fromCerStoredFile(bank_pub_key_path);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public PublicKey getBankPublicKey() {
		return bankPublicKey;
	}
}
