/*
 * Stores one passcode string as raw bytes in an app-private file named "cipher". Each call reads
 * or writes that file afresh, with no cached state. An empty or missing file counts as "no
 * passcode". Checking compares the stored bytes, decoded as a String, with the given text.
 */
package qoo.qiyigoo.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CipherTool {
	private final String fileName = "cipher";
	private Context context = null;

	public CipherTool(Context context) {
		this.context = context;
	}

	/**
	 * Any read error, including a missing file, is printed and turns into an empty array, so
	 * callers see the same result as an empty file.
	 */
	private byte[] readCipher() {
		byte[] cipher = new byte[] {};
		try {
			FileInputStream inputStream = context.openFileInput(fileName);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			inputStream.close();
			cipher = outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cipher;
	}

	public boolean hasCipher() {
		byte[] cipher = readCipher();
		// A saved empty passcode writes zero bytes, so it also counts as none.
		if (cipher.length != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean testCipher(String testCipher) {
		if (hasCipher()) {
			// Both encoding here and in createCipher use the platform default charset, so a round
			// trip gives back the same string.
			String readCipher = new String(readCipher());
			return testCipher.equals(readCipher);
		} else {
			return false;
		}
	}

	public boolean createCipher(String newCipher) {
		boolean createCipher = false;
		try {
			// MODE_PRIVATE truncates any existing file, so a new passcode replaces the old one.
			// The method returns false only if opening or writing throws.
			FileOutputStream outputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			outputStream.write(newCipher.getBytes());
			outputStream.close();
			createCipher = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return createCipher;
	}

	public boolean deleteCipher() {
		// Returns false if there was no file to delete.
		return context.deleteFile(fileName);
	}
}
