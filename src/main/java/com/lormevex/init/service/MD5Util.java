/*
 * Hashes a file's contents with MD5, reading 10 KB at a time, and returns the digest as 32
 * lower-case hex digits.
 */
package com.lormevex.init.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * The MD5 of the file's bytes as 32 lower-case hex digits.
	 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider is rethrown as IOException, so callers handle one exception
			// type.
			throw new IOException(e);
		}
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[10240];
			int byteread;
			while ((byteread = in.read(buffer)) != -1) {
				md5.update(buffer, 0, byteread);
			}
		} finally {
			in.close();
		}
		// Signum 1 keeps the digest positive, and %032x restores leading zero digits that the
		// number would otherwise drop.
		return String.format("%032x", new BigInteger(1, md5.digest()));
	}
}
