/*
 * Declares one static no-argument method, BackMain, whose body is empty.
 */
package com.lormevex.model;

public class McuModel {

	public static void BackMain(){
	}
}
