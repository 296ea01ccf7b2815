/*
 * Protects a text file by writing its content, RSA-encrypted unless file_encrypt_level is "0",
 * followed by "##" and an RSA signature of the plain content, and reverses this on decryption.
 * Both directions read text through getStringByFile, which normalises line breaks to CRLF, and
 * write through writeFile with the same charset. Decryption rejects a file whose signature does
 * not verify.
 */
package com.fennovik.webapi.client;

import com.fennovik.webapi.common.Configs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件加密工具类<br>
 * 
 * 加密格式：RSA加密数据##文件内容签名
 * 
 */
public class FileEncryptUtil {

	/**
	 * 文件加密
	 * 
	 * @param sourceFile
	 * @param encryptFile
	 * @throws Exception
	 */
	public static void encryptFile(File sourceFile, File encryptFile,
			String charSetName) throws Exception {
		if (!encryptFile.getParentFile().exists()) {
			encryptFile.getParentFile().mkdirs();
		}
		// 获取文件内容字符串
		String content = getStringByFile(sourceFile, charSetName);
		// 构建加密内容
		StringBuilder stringBuilder = new StringBuilder("0"
				.equals(Configs.getProperty("file_encrypt_level")) ? content
				: RSAUtils.encrypt(content));
		// The signature is over the plain content, so decryptFile must first recover the plain
		// text before it can verify.
		stringBuilder.append("##").append(RSAUtils.sign(content));
		// 写入加密文件
		writeFile(encryptFile, stringBuilder.toString(), charSetName);
	}

	/**
	 * 文件解密
	 * 
	 * @param encryptFile
	 * @param sourceFile
	 * @throws Exception
	 */
	public static void decryptFile(File encryptFile, File sourceFile, String charSetName)
			throws Exception {
		if (!sourceFile.getParentFile().exists()) {
			sourceFile.getParentFile().mkdirs();
		}

		// 获取加密文件内容
		String content = getStringByFile(encryptFile, charSetName);
		// Splits only at the last "##", because the lookahead requires no '#' after it;
		// "a##b##sig" gives "a##b" and "sig", keeping any "##" inside the data part.
		String[] datas = content.split("##(?=[^#]*$)");
		if (datas.length != 2) {
			throw new Exception("文件格式异常，请检查！");
		}

		// 获取未加密文件内容
		String data = "0".equals(Configs.getProperty("file_encrypt_level")) ? datas[0]
				: RSAUtils.decrypt(datas[0]);
		// 验证签名
		if (!RSAUtils.verify(data, datas[1])) {
			throw new Exception("文件验签失败！");
		}
		
		// 写入解密文件
		writeFile(sourceFile, data, charSetName);
	}

	/**
	 * 根据文件获取字符串
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String getStringByFile(File file, String charSetName)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), charSetName));

			String line;
			while ((line = reader.readLine()) != null) {
				// Each line ends in CRLF whatever the source used, and any CR inside a line is
				// removed; for "a\nb\n" the result after removeLastBreak is "a\r\nb".
				sb.append(line.replaceAll("\\r", ""));
				sb.append("\r\n");
			}
		} finally {
			if (reader != null)
				reader.close();
		}
		return removeLastBreak(sb.toString());
	}

	/**
	 * 写入文件方法
	 * 
	 * @param file
	 * @param content
	 * @param charset
	 * @return 文件路径
	 * @throws IOException
	 */
	public static String writeFile(File file, String content, String charset)
			throws IOException {
		// The file is deleted and recreated, so existing content is replaced, not appended to.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();

		FileOutputStream fops = new FileOutputStream(file);
		try {
			fops.write(content.getBytes(charset));
			fops.flush();
		} finally {
			fops.close();
		}
		return file.getPath();
	}

	/**
	 * 移除最后一个换行符
	 * 
	 * @param src
	 * @return
	 */
	public static String removeLastBreak(String src) {

		// Removes at most one trailing CRLF, matching the single one getStringByFile adds after
		// the last line.
		if (src.endsWith("\r\n")) {
			src = src.substring(0, src.length() - "\r\n".length());
		}
		return src;
	}
}
