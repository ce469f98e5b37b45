package com.lormevex.model;

/**
 * A frame's int values as readable hex for the logs, one byte each: "5A A5 02 17 E7".
 */
public class Binary {
	/**
	 * The array is not copied, so later changes to it show up in getString.
	 */
	private int[] data;

	public Binary(int[] data) {
		this.data = data;
	}

	public String getString() {
		StringBuilder str = new StringBuilder();
		// An empty array gives an empty string.
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				str.append(' ');
			}
			// The mask keeps each value to two digits: -1 prints as FF.
			str.append(String.format("%02X", data[i] & 0xFF));
		}
		return str.toString();
	}
}
