/*
 * Exchanges binary frames with a microcontroller on serial port 2 at 38400 baud, 8N1, and
 * rebroadcasts each received frame as an Android intent. Open sets up the port and starts a reader
 * thread whose HandleDate reassembles frames across reads in the buffer fields and passes each
 * complete one to NotifyBroadCast. lcdRunnableStart starts a second thread that polls a native LCD
 * sleep reading every 500 ms and writes a frame back when the reading drops from 1 to 0.
 * SetContent must be called before frames can be broadcast.
 */
package com.lormevex.device;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvora.android.serialnative;
import com.lormevex.command.Command;
import com.lormevex.model.McuMessage;

public class McuSerial {
    private static McuSerial instance = null;

    public static final int SERIAL_MCU_PORT = 2;
    public static final int SERIAL_MCU_BAUDRATE = 38400;
    public static final int SERIAL_MCU_NBITS = 8;
    public static final char SERIAL_MCU_PARARY = 'N';
    public static final int SERIAL_MCU_STOPBITS = 1;

    private serialnative m_pSerial = null;
    private int m_serialFd = 0;
    private Context m_context = null;
    /**
     * lcd_open is the descriptor from jni_sleep_lcd_open, lcd_sleep the last reading, and
     * lcd_sleep_tag stays 1 from the first reading of 1 until the wake frame is sent.
     */
    private static int lcd_open;
    private static int lcd_sleep;
    private static int lcd_sleep_tag = 0;

    private Thread m_OnSeriesRead;
    private OnSeriesRead m_OnSeriesReadRunnable;
    private Thread LcdDisplayThread;
    private static final String TAG = "McuSerial";

    /**
     * Holds the frame in progress: 0x5a, 0xa5, the length byte, then that many further values.
     */
    private int charbuf_handle[] = new int[520];
    private int j_handle = 0;
    /**
     * Set by 0x5a; bGet_handle is then set by an immediately following 0xa5 and means the frame
     * body is being collected.
     */
    private boolean bStart_handle = false;
    private boolean bGet_handle = false;

    public McuSerial() {
        m_pSerial = new serialnative();
    }

    public static McuSerial getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (McuSerial.class) {
                if (instance == null) {
                    instance = new McuSerial();
                }
                return instance;
            }
        }
    }

    public void SetContent(Context context) {
        m_context = context;
    }

    public int Open() {
        m_serialFd = m_pSerial.jni_serial_open(SERIAL_MCU_PORT);
        m_pSerial.jni_serial_setup(m_serialFd, SERIAL_MCU_BAUDRATE, SERIAL_MCU_NBITS, SERIAL_MCU_PARARY, SERIAL_MCU_STOPBITS);
        m_OnSeriesReadRunnable = new OnSeriesRead();
        m_OnSeriesRead = new Thread(m_OnSeriesReadRunnable);
        m_OnSeriesRead.start();
        // Returns the descriptor so callers can see what the native open gave back.
        return m_serialFd;
    }

    public void Close() {
        if (m_OnSeriesReadRunnable != null) {
            m_OnSeriesReadRunnable.shutDown();
        }
        m_pSerial.jni_serial_close(m_serialFd);
    }

    public void WriteSyncPort(int[] data, int bufLen) {

        if (m_pSerial != null) {
            // Converts bufLen entries with Command.getByteFromInt and writes them.
            byte[] buf = Command.getByteFromInt(data, bufLen);
            m_pSerial.jni_serial_write(m_serialFd, buf, bufLen);
        }
    }

    class OnSeriesRead implements Runnable {
        private boolean flag = true;

        public void run() {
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

        public void startThread() {
            flag = true;
        }

    }

    /**
     * Open should run first, because read_lcd writes through m_serialFd.
     */
    public void lcdRunnableStart() {
        lcd_open = m_pSerial.jni_sleep_lcd_open();
        LcdDisplayThread = new Thread(new LcdDisplayRunnable());
        LcdDisplayThread.start();

    }

    class LcdDisplayRunnable implements Runnable {

        public void run() {
            // There is no stop flag; an interrupt only cuts the current 500 ms sleep short.
            while (true) {
                try {
                    read_lcd();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int sleep_lcd_read(int fd) {
        return m_pSerial.jni_sleep_lcd_read(fd);
    }

    /**
     * 通知上层APK
     *
     * @param value
     * @param len
     */
    public void NotifyBroadCast(int[] value, int len) {
        if (m_context != null) {

            Intent mIntent = new Intent();
            // value[3] is the command byte; it picks the broadcast action. Command 0x83, and a
            // frame too short to hold a command, are parsed but never broadcast.
            String action = McuMessage.SetActionType(value[3]);
            if (value[3] == McuMessage.SERIAL_MCU_SOURCE_ENTER || len < 4) {
                // 0x83 不广播
            } else {
                mIntent.setAction(action);

                // Copies just len values so receivers never see leftover bytes from the 520-entry
                // buffer.
                int[] data = new int[len];
                for (int i = 0; i < len; i++) {
                    data[i] = value[i];
                }

                mIntent.putExtra("McuReadData", data);
                mIntent.putExtra("McuReadDataLen", len);
                if (data[3] == McuMessage.SERIAL_MCU_RADIO_KEY && len > 5) {
                    switch (data[5]) {
                        case 0x11:
                        case 0x14:
                        case 0x15:
                            // An ordered broadcast reaches receivers one at a time by priority,
                            // and any of them can abort it.
                            m_context.sendOrderedBroadcast(mIntent, null);
                            break;
                        default:
                            m_context.sendBroadcast(mIntent);
                            break;
                    }
                } else {
                    m_context.sendBroadcast(mIntent);
                }

            }
        }
    }

    public void read_lcd() {
        lcd_sleep = sleep_lcd_read(lcd_open);
        if (lcd_sleep == 1) {
            lcd_sleep_tag = 1;
        }
        // Sends one frame per 1-to-0 change, however many readings of 1 came between.
        if (lcd_sleep_tag == 1 && lcd_sleep == 0) {
            int[] data = new int[6];
            data[0] = 0x5a;
            data[1] = 0xa5;
            data[2] = 3;
            data[3] = 0x32;
            data[4] = 1;
            // The checksum is 0 - 3 - 0x32 - 1 = -54, so the length, command, data and checksum
            // values sum to 0.
            data[5] = 0 - data[2] - data[3] - data[4];
            WriteSyncPort(data, data.length);
            lcd_sleep_tag = 0;
        }

    }

    // 帧格式: 0x5a 0xa5 长度 ...
    private void HandleDate() {
        byte[] value;
        value = m_pSerial.jni_serial_read(m_serialFd, 520, 0);
        if (value != null && value.length > 0) {
            Log.e(TAG, "HandleDate buf.length == " + value.length);
            for (int j = 0; j < value.length; j++) {
                int i = Command.getIntFromByte(value[j]);
                // The sync bytes are recognized only outside a frame; inside one, 0x5a and 0xa5
                // are stored as ordinary data.
                if (i == 0x5a && bGet_handle == false) {
                    bStart_handle = true;
                    j_handle = 0;
                    charbuf_handle[j_handle] = i;
                    j_handle++;

                } else if (i == 0xa5 && bGet_handle == false) {
                    if (bStart_handle == true) {
                        bGet_handle = true;
                        charbuf_handle[j_handle] = i;
                        j_handle++;
                    }

                } else {
                    if (bGet_handle == true) {
                        charbuf_handle[j_handle] = i;
                        // A frame ends when the stored count reaches the length byte plus 3: for
                        // 5a a5 03 32 01 ca, the last value goes in at index 5, 5 - 2 equals 3,
                        // and 6 values are broadcast.
                        if (charbuf_handle[2] == j_handle - 2) {
                            j_handle++;
                            NotifyBroadCast(charbuf_handle, j_handle);
                            bStart_handle = false;
                            bGet_handle = false;
                            j_handle = 0;
                        } else {
                            j_handle++;
                        }

                    } else {
                        // Any other byte outside a frame cancels a pending 0x5a, so 0xa5 must come
                        // right after it.
                        bStart_handle = false;

                    }

                }

            }

        }

    }

}
