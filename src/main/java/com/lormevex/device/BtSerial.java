/*
 * Drives a serial-connected Bluetooth module with text AT commands and relays its replies as
 * Android broadcasts. A shared instance opens the port, and each command method builds an "AT#"
 * line ending in CR LF and writes it through WriteSyncPort. readData starts a thread that
 * repeatedly calls HandleDate, which splits incoming bytes at CR or LF and passes each non-empty
 * line to NotifyBroadCast. One of the open methods must run before any read or write, because
 * m_serialFd stays 0 until then. SetContent must be called first for replies to reach receivers;
 * until then NotifyBroadCast drops them.
 */
package com.lormevex.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvora.android.serialnative;

public class BtSerial {
	/**
	 * Created lazily by getInstance; the public constructor still allows separate instances that
	 * share nothing with it.
	 */
	private static BtSerial instance = null;
	public static final String SERIAL_BT_DATA = "BtReadData";
	/**
	 * Extra key for the num_handle value sent with each line.
	 */
	public static final String SERIAL_BT_DATA_NUM = SERIAL_BT_DATA + "_NAMENUM";
	public static final String SERIAL_BT_ACTION = "com.lormevex.device.BtReadUart";
	public static final int SERIAL_BT_PORT = 1;
	public static final int SERIAL_BT_BAUDRATE_9600 = 9600;
	public static final int SERIAL_BT_BAUDRATE_115200 = 115200;
	public static final int SERIAL_BT_NBITS = 8;
	public static final char SERIAL_BT_PARARY = 'N';
	public static final int SERIAL_BT_STOPBITS = 1;
	/**
	 * Starts at 9600 and is set to 115200 when the module sends the line "BR-115200"; nothing here
	 * reopens the port with the new rate.
	 */
	public int tempBaudrate = SERIAL_BT_BAUDRATE_9600;

	private serialnative m_pSerial = null;
	/**
	 * Descriptor returned by jni_serial_open and passed to every later read, write and close.
	 */
	private int m_serialFd = 0;
	private Context m_context = null;
	private Thread m_OnSeriesRead;
	private OnSeriesRead m_OnSeriesReadRunnable;

	/**
	 * Holds the line being assembled; it is sized like the 520-byte read chunk, and bytes past its
	 * end are dropped until the next CR or LF.
	 */
	private byte charbuf_handle[] = new byte[520];
	/**
	 * Number of bytes in the current line; it is also the length passed to NotifyBroadCast.
	 */
	private int j_handle = 0;
	/**
	 * The 1-based position of the last 0xFF byte in the current line, or 0 if none; it resets
	 * after each broadcast line.
	 */
	private int num_handle = 0;

	public BtSerial() {
		m_pSerial = new serialnative();
	}

	/**
	 * Once the instance exists it is returned without locking; the recheck inside the lock stops
	 * two first callers from each creating one.
	 */
	public static BtSerial getInstance() {
		if (instance != null) {
			return instance;
		} else {
			synchronized (BtSerial.class) {
				if (instance == null) {
					instance = new BtSerial();
				}
				return instance;
			}
		}
	}

	public void SetContent(Context context) {
		m_context = context;
	}

	public void Open_115200() {

		// Opens native port 1 and sets it to 115200 baud, 8 data bits, no parity, 1 stop bit.
		m_serialFd = m_pSerial.jni_serial_open(SERIAL_BT_PORT);
		m_pSerial.jni_serial_setup(m_serialFd, SERIAL_BT_BAUDRATE_115200, SERIAL_BT_NBITS, SERIAL_BT_PARARY, SERIAL_BT_STOPBITS);

	}

	public void open_9600() {
		m_serialFd = m_pSerial.jni_serial_open(SERIAL_BT_PORT);
		m_pSerial.jni_serial_setup(m_serialFd, SERIAL_BT_BAUDRATE_9600, SERIAL_BT_NBITS, SERIAL_BT_PARARY, SERIAL_BT_STOPBITS);
	}

	public void openPc6() {
		// Uses native port 50 at 921600 baud instead of SERIAL_BT_PORT, with the same 8N1 framing.
		m_serialFd = m_pSerial.jni_serial_open(50);
		m_pSerial.jni_serial_setup(m_serialFd, 921600, SERIAL_BT_NBITS, SERIAL_BT_PARARY, SERIAL_BT_STOPBITS);
	}

	/**
	 * Each call starts a new reader thread, and only the last one's Runnable is kept for Close to
	 * stop; two threads would share the line buffer.
	 */
	public void readData() {
		m_OnSeriesReadRunnable = new OnSeriesRead();
		m_OnSeriesRead = new Thread(m_OnSeriesReadRunnable);
		m_OnSeriesRead.start();
	}

	/**
	 * The reader loop checks its flag only between reads, so it stops after its current read
	 * returns; the descriptor is closed right away.
	 */
	public void Close() {
		if (m_OnSeriesReadRunnable != null) {
			m_OnSeriesReadRunnable.shutDown();
		}
		m_pSerial.jni_serial_close(m_serialFd);
	}

	/**
	 * Encodes with the platform default charset and writes bufLen bytes; callers pass
	 * String.length(), which equals the byte count only while the text is single-byte.
	 */
	public void WriteSyncPort(String data, int bufLen) {
		if (m_pSerial != null) {
			byte[] buf = data.getBytes();
			m_pSerial.jni_serial_write(m_serialFd, buf, bufLen);
		}
	}

	public void NotifyBroadCast(byte[] value, int len, int num) {
		try {
			// Only the first len bytes are decoded, so bytes left in the buffer from an earlier,
			// longer line are never sent.
			String str = new String(value, 0, len, "UTF-8");
			if (m_context != null) {
				Intent mIntent = new Intent();
				mIntent.setAction(SERIAL_BT_ACTION);
				mIntent.putExtra(SERIAL_BT_DATA, str);
				mIntent.putExtra(SERIAL_BT_DATA_NUM, num);
				m_context.sendBroadcast(mIntent);

				// The baud-rate check runs only after a successful broadcast, so with no Context
				// set this reply is ignored too.
				if (str.equals("BR-115200")) {
					tempBaudrate = SERIAL_BT_BAUDRATE_115200;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 按行(CR/LF)拆分串口数据并广播
	private void HandleDate() {
		byte[] value;
		// Reads up to 520 bytes per call, passing 0 as the oversec argument; a null or empty
		// result adds nothing.
		value = m_pSerial.jni_serial_read(m_serialFd, 520, 0);
		if (value != null && value.length > 0) {
			for (int j = 0; j < value.length; j++) {
				byte b = value[j];
				System.out.println(Integer.toHexString(b));
				// CR and LF both end a line, but an empty line is never sent: for "OK\r\n", CR
				// broadcasts "OK" with length 2 and LF finds j_handle at 0 and does nothing.
				if (b == 0x0D || b == 0x0A) {
					if (j_handle > 0) {
						NotifyBroadCast(charbuf_handle, j_handle, num_handle);
						num_handle = 0;
						j_handle = 0;
					}
				} else if (j_handle < charbuf_handle.length) {
					charbuf_handle[j_handle] = b;
					j_handle++;
					// For the line bytes 'A', 0xFF, 'B', num_handle becomes 2 and is sent along
					// with the text "A?B" decode.
					if (b == (byte) 0xFF) {
						num_handle = j_handle;
					}

				}

			}
		}
	}

	class OnSeriesRead implements Runnable {
		private boolean flag = true;

		public void run() {
			// An exception from one read is printed and the loop reads again, so only shutDown
			// ends the thread.
			while (flag) {

				try {
					HandleDate();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void shutDown() {
			flag = false;
		}

		/**
		 * Only sets the flag back to true; it does not start a Thread, so readData is still needed
		 * to read again.
		 */
		public void startThread() {
			flag = true;
		}

	}

	// 播放 暂停
	public void PlayPause() {
		String data = "AT#MA\r\n";
		WriteSyncPort(data, data.length());

	}

	// 停止
	public void StopMusic() {
		String data = "AT#MC\r\n";
		WriteSyncPort(data, data.length());

	}

	// 前一首
	public void PrevMusic() {
		String data = "AT#ME\r\n";
		WriteSyncPort(data, data.length());

	}

	// 后一首
	public void NextMusic() {
		String data = "AT#MD\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取音乐状态
	public void PlayStatus() {
		String data = "AT#VI\r\n";
		WriteSyncPort(data, data.length());

	}

	// 关闭音乐
	public void mute() {
		// Sends the same line as setBtMusicMute below.
		Log.d("BtSerial", "mute");
		String data = "AT#VA\r\n";
		WriteSyncPort(data, data.length());

	}

	// 打开音乐
	public void unMute() {
		String data = "AT#VB\r\n";
		WriteSyncPort(data, data.length());

	}

	// 连接手机
	public void ConnectToHandset() {
		String data = "AT#CC\r\n";
		WriteSyncPort(data, data.length());

	}

	// 打断手机
	public void DisconnectFromHandset() {
		String data = "AT#CD\r\n";
		WriteSyncPort(data, data.length());

	}

	// 接听电话
	public void AnswerCall() {
		String data = "AT#CE\r\n";
		WriteSyncPort(data, data.length());

	}

	// 打开蓝牙音乐
	public void setBtMusicUnmute() {
		String data = "AT#VB\r\n";
		WriteSyncPort(data, data.length());

	}

	// 关闭蓝牙音乐
	public void setBtMusicMute() {
		String data = "AT#VA\r\n";
		WriteSyncPort(data, data.length());

	}

	// 拒听电话
	public void RejectCall() {
		String data = "AT#CF\r\n";
		WriteSyncPort(data, data.length());

	}

	// 结束通话
	public void EndCall() {
		String data = "AT#CG\r\n";
		WriteSyncPort(data, data.length());

	}

	// 重新呼叫
	public void Redial() {
		String data = "AT#CH\r\n";
		WriteSyncPort(data, data.length());

	}

	// AT#CP 切换声音
	public void TransferAudio() {
		String data = "AT#CP\r\n";
		WriteSyncPort(data, data.length());

	}
	
	// AT#CO 切换声音 pc6
	public void TransferAudio6() {
		String data = "AT#CO\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取当前连接状态
	public void getCurrStatus() {
		String data = "AT#CY\r\n";
		WriteSyncPort(data, data.length());

	}

	// 拨打电话
	public void DailOneCall(String number) {
		// Removing CR and LF from the number keeps it from ending the command early and sending
		// the rest as a second command; a null number becomes the text "null".
		String data = "AT#CW" + stripLineBreaks(number) + "\r\n";
		WriteSyncPort(data, data.length());

	}

	// 发送DTMF
	public void SendDTMF(String key) {
		String data = "AT#CX" + stripLineBreaks(key) + "\r\n";
		WriteSyncPort(data, data.length());

	}

	// 修改PIN Code
	public void ChangePinCode(String code) {
		String data = "AT#MN" + stripLineBreaks(code) + "\r\n";
		WriteSyncPort(data, data.length());

	}

	// 修改名字
	public void changeLocalName(String localName) {
		String data = "AT#MM" + stripLineBreaks(localName) + "\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取A2DP状态
	public void GetA2DPstatu() {
		String data = "AT#MV\r\n";
		WriteSyncPort(data, data.length());

	}

	// 查看名字
	public void GetLocalName() {
		String data = "AT#MM\r\n";
		WriteSyncPort(data, data.length());

	}

	// 查看Pin Code
	public void GetPinCode() {
		String data = "AT#MN\r\n";
		WriteSyncPort(data, data.length());

	}

	// 打开自动连接
	public void EnableAutoConnected() {
		String data = "AT#MG\r\n";
		WriteSyncPort(data, data.length());

	}

	// 关闭自动连接
	public void DisableAutoConnected() {
		String data = "AT#MH\r\n";
		WriteSyncPort(data, data.length());

	}

	// 开启自动接听
	public void EnableAutoAnswer() {
		String data = "AT#MP\r\n";
		WriteSyncPort(data, data.length());

	}

	// 关闭自动接听
	public void DisableAutoAnswer() {
		String data = "AT#MQ\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取当前自动连接设置
	public void getAutoSetting() {
		String data = "AT#MF\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取最近拨打电话
	public void GetRecentDialedCalls() {
		String data = "AT#PH\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取最近未接电话
	public void GetRecentMissedCalls() {
		String data = "AT#PJ\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取最近接听电话
	public void GetRecentReceivedCalls() {
		String data = "AT#PI\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取最近一个电话
	public void GetRecentOneCall(int index) {
		// The index is written as decimal digits, so 7 gives "AT#PK7".
		String data = "AT#PK" + String.valueOf(index) + "\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取SIM手机电话本
	public void GetBookFromSIM() {
		String data = "AT#PA\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取手机电话本
	public void GetBookFromPhone() {
		Log.e("BtSerial", "AT#PA");
		String data = "AT#PA\r\n";
		WriteSyncPort(data, data.length());

	}
	// 获取手机电话本 pc6
	public void GetBookFromPhone6() {
		Log.e("BtSerial", "AT#PX");
		String data = "AT#PX\r\n";
		WriteSyncPort(data, data.length());

	}

	// 获取最近一个电话本
	public void GetOneBookCall() {
	}

	public void resetBt() {
		String data = "AT#CZ\r\n";
		WriteSyncPort(data, data.length());
		// The disconnected state is broadcast as soon as the reset line is written, without
		// waiting for any reply.
		broadcastState(BluetoothAdapter.STATE_DISCONNECTED);

	}

	public void getBaudrateInfo() {
		String data = "AT#BR\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#MX外设连接了哪些蓝牙设备
	 */
	public void getConnList() {
		String data = "AT#MX\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#SD搜索设备 搜索设备
	 */
	public void beginSearchDevice() {
		String data = "AT#SD\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#ST结束搜索
	 */
	public void endSearchDevice() {
		String data = "AT#ST\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#MI 配对设备
	 * @param addr
	 */
	public void pairDevice(String addr) {
		String data = "AT#MI" + stripLineBreaks(addr) + "\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#DB 蓝牙传输obd串口
	 */
	public void obdDevice(String addr) {
		String data = "AT#DB" + stripLineBreaks(addr) + "\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#CV删除配对
	 * @param addr
	 */
	public void deletePairDevice(String addr) {
		String data = "AT#CV" + stripLineBreaks(addr) + "\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#TF声音到手机
	 */
	public void voiceToPhone() {
		String data = "AT#TF\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#CP 声音到蓝牙
	 */
	public void voiceToBT() {
		String data = "AT#CP\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#BE 打开蓝牙模式
	 */
	public void openBT() {
		String data = "AT#BE\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * AT#ED 关闭蓝牙模式
	 */
	public void stopBT() {
		String data = "AT#ED\r\n";
		WriteSyncPort(data, data.length());

	}

	/**
	 * A null input comes back as null, so callers that concatenate it add the text "null".
	 */
	private static String stripLineBreaks(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\r", "").replace("\n", "");
	}

	/**
	 * 向上层发送蓝牙连接状态通知
	 * 
	 * @param newState
	 */
	private void broadcastState(int newState) {

		// Uses the standard adapter connection-state action, and only receivers holding the
		// BLUETOOTH permission get it; m_context must be set by then.
		Intent intent = new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		intent.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, newState);
		m_context.sendBroadcast(intent, android.Manifest.permission.BLUETOOTH);

	}

}
