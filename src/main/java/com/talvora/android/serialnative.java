/*
 * Declares native serial-port and LCD-sleep calls, bound when the class loads the serialserver
 * library; descriptors returned by the open calls are passed to the read, write, setup and close
 * calls.
 */
package com.talvora.android;

public class serialnative {
	static {
		System.loadLibrary("serialserver");
	}

	public native int jni_serial_open(int port);
	public native int jni_serial_setup(int fd,int buartrate,int bnbits,char bparary,int bstopbits);
	public native byte[] jni_serial_read(int fd,int buflen,int oversec);
	public native int jni_serial_write(int fd,byte[] buf,int buflen);
	public native void jni_serial_close(int fd);

	public  native int jni_sleep_lcd_open();
	public  native int jni_sleep_lcd_read(int fd);
	public  native void jni_sleep_lcd_close(int fd);
	
}
