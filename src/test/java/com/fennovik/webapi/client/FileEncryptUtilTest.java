/*
 * Round-trips files through FileEncryptUtil in a temporary folder. It also checks that a file
 * whose sign part does not match, or that has no sign part, is refused with an exact message.
 */
package com.fennovik.webapi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileEncryptUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The enc/ subfolder is not created here, so encryptFile must create missing parent folders
	 * itself.
	 */
	private File encrypted(String name, String content) throws Exception {
		File source = folder.newFile(name);
		FileEncryptUtil.writeFile(source, content, "UTF-8");
		File encrypted = new File(folder.getRoot(), "enc/" + name);
		FileEncryptUtil.encryptFile(source, encrypted, "UTF-8");
		return encrypted;
	}

	@Test
	public void encryptedFileDecryptsToItsContent() throws Exception {
		StringBuilder content = new StringBuilder("客户号,资金账号");
		// A hundred CRLF rows under a non-ASCII header must come back as exactly the same string.
		for (int i = 0; i < 100; i++) {
			content.append("\r\n1000").append(i).append(",2000").append(i);
		}
		File decrypted = new File(folder.getRoot(), "dec/a.txt");
		FileEncryptUtil.decryptFile(encrypted("a.txt", content.toString()), decrypted, "UTF-8");
		assertEquals(content.toString(), FileEncryptUtil.getStringByFile(decrypted, "UTF-8"));
	}

	@Test
	public void tamperedOrMalformedFileIsRefused() throws Exception {
		String a = FileEncryptUtil.getStringByFile(encrypted("a.txt", "10001,20001"), "UTF-8");
		String b = FileEncryptUtil.getStringByFile(encrypted("b.txt", "10002,20002"), "UTF-8");
		// Each half is well formed, but a's encrypted part is paired with b's sign, so
		// verification fails.
		assertDecryptFails(a.split("##")[0] + "##" + b.split("##")[1], "文件验签失败！");
		// Only the part before ## is kept, which is reported as a format error rather than a sign
		// error.
		assertDecryptFails(a.split("##")[0], "文件格式异常，请检查！");
	}

	private void assertDecryptFails(String content, String message) throws Exception {
		File file = new File(folder.getRoot(), "bad.enc");
		FileEncryptUtil.writeFile(file, content, "UTF-8");
		try {
			// fail throws an AssertionError, which is not an Exception, so a decryption that
			// wrongly succeeds is not swallowed by the catch below.
			FileEncryptUtil.decryptFile(file, new File(folder.getRoot(), "bad.txt"), "UTF-8");
			fail("decrypted: " + content);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
