/*
 * Reads and writes whole byte arrays from URLs, files and streams, returning null or false instead
 * of throwing. It also makes hex MD5 digests and four-byte encodings of floats. Every reader goes
 * through dataWithContentsOfStream.
 */
package com.altero.pugpig.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class DataUtils {

	/** All bytes of the URL (file:, http: or kgdoccache:), or null for a null URL, no bytes or any failure. */
	public static byte[] dataWithContentsOfURL(URL url) {
		if (url == null)
			return null;
		// try-with-resources closes the stream on both success and failure.
		try (InputStream in = url.openStream()) {
			byte[] data = dataWithContentsOfStream(in);
			// An empty resource reads as null, unlike dataWithContentsOfFile, which returns an
			// empty array for an empty file.
			return data.length > 0 ? data : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] dataWithContentsOfFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return dataWithContentsOfStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	/** The rest of the stream. */
	public static byte[] dataWithContentsOfStream(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read blocks until at least one byte is available and returns -1 at the end, so the loop
		// ends only at end of stream.
		for (int n; (n = in.read(buffer)) > 0; )
			data.write(buffer, 0, n);
		return data.toByteArray();
	}

	/** Creates the parent folders first. */
	public static boolean writeToFile(byte[] data, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// FileOutputStream truncates an existing file, so its old content is replaced.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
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
		// Big-endian, ByteBuffer's default; floatFromData reads the same order, so 1.5f
		// round-trips.
		return ByteBuffer.allocate(4).putFloat(value).array();
	}

	/** 0 for null or short data. */
	public static float floatFromData(byte[] data) {
		// Only the first four bytes are read; longer data is accepted.
		return (data == null || data.length < 4) ? 0 : ByteBuffer.wrap(data).getFloat();
	}
}
