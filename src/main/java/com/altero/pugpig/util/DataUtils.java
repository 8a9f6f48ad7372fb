package com.altero.pugpig.util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;

public class DataUtils {

	/** All bytes of the URL (file:, http: or kgdoccache:), or null for a null URL or any failure. */
	public static byte[] dataWithContentsOfURL(URL url) {
		if (url == null)
			return null;
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] dataWithContentsOfFile(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (Exception e) {
			return null;
		}
	}

	/** Creates the parent folders first. */
	public static boolean writeToFile(byte[] data, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String MD5DigestString(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] dataWithFloat(float value) {
		return ByteBuffer.allocate(4).putFloat(value).array();
	}

	/** 0 for null or short data. */
	public static float floatFromData(byte[] data) {
		return (data == null || data.length < 4) ? 0 : ByteBuffer.wrap(data).getFloat();
	}
}
