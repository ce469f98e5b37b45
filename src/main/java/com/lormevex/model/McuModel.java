package com.lormevex.model;

public class McuModel {

	/**
	 * This method has no body, so calling it has no effect.
	 */
	public static void BackMain(){
	}
}
