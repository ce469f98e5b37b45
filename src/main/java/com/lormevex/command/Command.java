package com.lormevex.command;

/**
 * Conversions between the int values that the MCU frames are built from and the bytes on the port.
 */
public class Command {

	/**
	 * The first len values, each as one byte.
	 */
	public static byte[] getByteFromInt(int[] data, int len) {
		// Bytes are taken from data[0] to data[len - 1]. A len greater than data.length throws
		// ArrayIndexOutOfBoundsException.
		byte[] buf = new byte[len];
		for (int i = 0; i < len; i++) {
			// The cast keeps only the low 8 bits, so 0x1A5 is sent as 0xA5.
			buf[i] = (byte) data[i];
		}
		return buf;
	}

	/**
	 * The byte as a value from 0 to 255.
	 */
	public static int getIntFromByte(byte b) {
		// The mask undoes sign extension: (byte) 0xA5 is -91 as a byte and comes back as 165.
		return b & 0xFF;
	}
}
