/*
 * Runs as a background service that opens the MCU and Bluetooth serial links when created and then
 * keeps them in step with what the user sees and hears. onCreate opens both ports, sends staggered
 * startup frames through mcuHandler, registers two receivers and sets up GPS time sync. onStart
 * starts a thread that polls the foreground app every 300 ms; it sends MCU frames, force-stops
 * competing players and closes system dialogs when the top app changes. The media receiver
 * arbitrates between players and lowers music while navigation speaks, sharing stateData and the
 * over flag with two delayed runnables. The upgrade receiver copies and verifies a firmware file,
 * then streams it to the MCU in numbered 128-byte blocks, sending the next block or resending the
 * same one after each MCU reply. Every frame built here has two constant leading bytes, then a
 * count of the bytes that follow, and ends with zero minus the sum of all bytes from the count
 * byte up to it.
 */
package com.lormevex.init.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.lormevex.device.BtSerial;
import com.lormevex.device.McuSerial;
import com.lormevex.model.Binary;
import com.lormevex.model.BtMessage;
import com.lormevex.model.BtModel;
import com.lormevex.model.McuMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class InitDeviceService extends Service {
    /**
     * Singletons fetched in onCreate and kept static for the static helpers below;
     * WriteSyncPortToMcu drops frames while m_pMcuSerial is null, whereas the Bluetooth helpers
     * dereference m_pBtModel directly.
     */
    private static McuSerial m_pMcuSerial = null;
    private static BtSerial m_pBtSerial = null;
    private static BtModel m_pBtModel = null;
    public static final String NAVI = "navi";
    public static boolean home = false;
    /**
     * Set to the service in onCreate; the static WriteSyncPortToMcu and the monitoring thread send
     * their broadcasts through it.
     */
    static Context mContext;

    /**
     * Package of the player that last claimed music playback in musicAppReceiver, empty until
     * then; the monitoring loop and later start events force-stop it when another source takes
     * over.
     */
    private static String musicPackageName = "";
    /**
     * Foreground package at the time system dialogs were last closed; each loop pass compares the
     * current top app with it.
     */
    private static String backPackageName = "";
    public static SharedPreferences sharePreferences;
    public static SharedPreferences.Editor shareEditor;

    /**
     * While one of these packages is on top, it gets the close-system-dialogs broadcast on every
     * loop pass, because it can never match the skip case.
     */
    private static List<String> recentAppsNoShow = Arrays.asList("com.lormevex.dvd", "com.lormevex.auxx.activity", "com.lormevex.xingche3", "com.lormevex.cmmv");
    /**
     * Top package from the previous loop pass, written once per pass and read at the start of the
     * next to detect a switch into a foreign app.
     */
    public static String packageName = "";
    /**
     * When true, navigation voice prompts do not lower the music volume and no restore is
     * scheduled on stop.
     */
    public static boolean noSund = false;
    /**
     * Read from a system property in onCreate before BtBaudrateRun starts; 1 selects the bc6 path,
     * any other value the bc5 baud-rate probe.
     */
    public static int pc6 = 0;
    static int count = 0;
    private FileObserver arco_sd_FileObserver;
    private FileObserver arco_usb_FileObserver;
    private FileObserver sdcard_FileObserver;
    /**
     * Rewritten on every loop pass from the 'navi' preference: the text before the first '&', or
     * the default navigation package when the preference is empty.
     */
    String naviPackage = "";
    /**
     * Packages treated as audio sources; when one of them is on top, a third-party player recorded
     * in musicPackageName is force-stopped.
     */
    List<String> sourceList = Arrays.asList("com.lormevex.dvd", "com.lormevex.usb", "com.lormevex.sd", "com.lormevex.bt", "com.lormevex.auxx.activity"
            , "com.lormevex.radio.activity", "com.lormevex.ipod", "com.lormevex.canbus", "com.lormevex.xingche3", "com.lormevex.cmmv");
    /**
     * Top apps in this list never trigger the foreign-app frame. The naviPackage entry is copied
     * when the list is built, while that field is still empty, so later updates to naviPackage do
     * not reach this list.
     */
    List<String> myAppList = Arrays.asList("com.lormevex.dvd", "com.lormevex.video", "com.lormevex.bt", "com.lormevex.auxx.activity", "com.lormevex.radio.activity"
            , "com.lormevex.ipod", "com.lormevex.music", naviPackage, "com.android.Mylauncher2", "com.lormevex.init.service", "com.android.APKTools"
            , "com.gtp.nextlauncher.os", "com.lormevex.xingche3", "com.lormevex.cmmv");
    AudioManager mAudioManager;
    /**
     * Baseline music volume set in onCreate; navigation prompts lower the stream to volume minus 4
     * and soundRun restores this value.
     */
    public static int volume;
    /**
     * Created in onCreate, so soundRun and shortSoundRun run on the service's main thread.
     */
    public Handler mNaviSoundHadler;

    /**
     * 根据GPS模块获取时间*
     */
    String provider;
    String serviceName = Context.LOCATION_SERVICE;
    LocationManager locationManager;//获取系统GPS服务的实例对象
    Criteria criteria = new Criteria();
    Location mLocation;
    LocationListener locationListener;

    /**
     * Its only job is to run updateTime; onStart posts an empty message here so the clock is
     * synced once per start command.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTime();//根据位置变化更新时间
        }
    };

    /**
     * main activity task info
     */
    static ActivityManager am;
    ComponentName cn;
    /**
     * Package and class of the last top app that was not navigation, this service or the other
     * exempt packages; written by the monitoring loop.
     */
    public static String beforePackageClass;
    public static String beforePackageName;
    /**
     * False between the 'play' and 'stop' navigation voice events; soundRun restores volume, and
     * short media sounds raise the prompt state, only while it is true.
     */
    public boolean over = true;

    /**
     * Loaded from the 'reversing_mirror' preference in onCreate before message 2 is handled; 1
     * selects the enabled mirror frame, anything else the disabled one.
     */
    private int isMirror;

    /**
     * Set when the top package differs from the previous pass; forces the next dialog-closing
     * check to broadcast even if backPackageName matches, and is cleared by that broadcast.
     */
    private boolean turnApp = false;
    private String tempPackageName = "";

    /**
     * read bin file
     */
    private String mcuFileFromPath = "/mnt/navi_sd/lormevex.smy";
    /**
     * Verified copy of mcuFileFromPath; readFileToSdcard writes it and opens fis on it,
     * sendComplete and upgradeFail delete it.
     */
    private String mcuFileToPath = "/mnt/sdcard/lormevex.smy";
    /**
     * Upgrade stream read block by block by creatByte; marked after each read and reset on a
     * wrong-data reply.
     */
    BufferedInputStream fis;
    /**
     * Threshold in ms: a start event longer than this, or with duration 0, claims the music
     * source, while 101 to 3999 ms counts as a short sound.
     */
    private int musicDuration = 4000;
    private boolean isHome = false;

    /**
     * Shared prompt-state frame: index 4 becomes 1 when a prompt starts and 0 when it ends, and
     * index 5 is recomputed each time, giving 0 - 3 - 0x33 - 1 = -55 for state 1 and -54 for state
     * 0.
     */
    int stateData[] = {0x5A, 0xA5, 0x03, 0x33, 0x01, 0};

    /**
     * Handles the startup frames that onCreate and onStart post at 200, 400, 700 and 1000 ms, so
     * the MCU gets them one at a time in that order.
     */
    private Handler mcuHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Byte 5 follows the system sound-effects setting, 0x02 when enabled and 0
                // otherwise; the enabled checksum is 0 - 4 - 0x18 - 3 - 2 = -33. If the setting
                // does not exist, the exception is caught and nothing is sent.
                case 1: // steer send
                    try {
                        int isEnable = Settings.System
                                .getInt(getContentResolver(),
                                        Settings.System.SOUND_EFFECTS_ENABLED);
                        if (isEnable == 1) {
                            int[] steerBytes = {0x5A, 0xA5, 0x04, 0x18, 0x03,
                                    0x02, 0};
                            steerBytes[steerBytes.length - 1] = 0 - steerBytes[2] - steerBytes[3] - steerBytes[4] - steerBytes[steerBytes.length - 2];
                            m_pMcuSerial.WriteSyncPort(steerBytes,
                                    steerBytes.length);
                        } else {
                            int[] steerBytes = {0x5A, 0xA5, 0x04, 0x18, 0x03,
                                    0, 0};
                            steerBytes[steerBytes.length - 1] = 0 - steerBytes[2] - steerBytes[3] - steerBytes[4] - steerBytes[steerBytes.length - 2];
                            m_pMcuSerial.WriteSyncPort(steerBytes,
                                    steerBytes.length);
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: // mirror
                    // With byte 5 set to 1, the checksum is 0 - 4 - 0x18 - 0x0C - 1 = -41.
                    if (isMirror == 1) {
                        int[] mirrorBytes = {0x5A, 0xA5, 0x04, 0x18, 0x0C,
                                0x01, 0};
                        mirrorBytes[mirrorBytes.length - 1] = 0 - mirrorBytes[2] - mirrorBytes[3] - mirrorBytes[4] - mirrorBytes[mirrorBytes.length - 2];
                        m_pMcuSerial.WriteSyncPort(mirrorBytes,
                                mirrorBytes.length);
                    } else {
                        int[] mirrorBytes = {0x5A, 0xA5, 0x04, 0x18, 0x0C, 0, 0};
                        mirrorBytes[mirrorBytes.length - 1] = 0 - mirrorBytes[2] - mirrorBytes[3] - mirrorBytes[4] - mirrorBytes[mirrorBytes.length - 2];
                        m_pMcuSerial.WriteSyncPort(mirrorBytes,
                                mirrorBytes.length);
                    }
                    break;
                case 3: // Requst mcu version;
                    int[] versionBytes = {0x5A, 0xA5, 0x02, 0x17, 0};
                    // The body is only two bytes, so the checksum covers indices 2 and 3: 0 - 2 -
                    // 0x17 = -25.
                    versionBytes[versionBytes.length - 1] = 0 - versionBytes[2] - versionBytes[3];
                    m_pMcuSerial
                            .WriteSyncPort(versionBytes, versionBytes.length);
                    break;
                case 4:
                    int[] gpsFWBytes = {0x5A, 0xA5, 0x04, 0, 0x01, 0x02, 0};
                    gpsFWBytes[gpsFWBytes.length - 1] = 0 - gpsFWBytes[2] - gpsFWBytes[3] - gpsFWBytes[4] - gpsFWBytes[gpsFWBytes.length - 2];
                    // Goes through WriteSyncPortToMcu rather than straight to the port; with byte
                    // 3 equal to 0, the source-switch side effects there do not apply.
                    WriteSyncPortToMcu(gpsFWBytes, gpsFWBytes.length);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mNaviSoundHadler = new Handler();

        getGPS();
        m_pMcuSerial = McuSerial.getInstance();
        m_pMcuSerial.SetContent(this);
        // The returned descriptor is published as a system property right after the port opens.
        int fd = m_pMcuSerial.Open();
        m_pMcuSerial.lcdRunnableStart();
        SystemProperties.set("net.emxx.serial.fd", String.valueOf(fd));
        // pc6 must be read before BtBaudrateRun starts below, because that thread branches on it.
        pc6 = SystemProperties.getInt("net.bt.start_goc", 0);

        m_pBtSerial = BtSerial.getInstance();
        m_pBtSerial.SetContent(this);
        // Opens at 115200 first; BtBaudrateRun may later reopen the port at 9600 after probing.
        m_pBtSerial.Open_115200();
        m_pBtSerial.readData();
        m_pBtModel = BtModel.getInstance();
        m_pBtModel.SetContent(this, m_pBtSerial);
        new Thread(new BtBaudrateRun()).start();

        // Holds the chosen navigation app under 'navi' and the mirror flag; the monitoring loop
        // and the media receiver read 'navi' from it.
        sharePreferences = getSharedPreferences("versionShare",
                Context.MODE_WORLD_READABLE);
        shareEditor = sharePreferences.edit();
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Resets music to the platform default on each creation and keeps it as the baseline that
        // navigation ducking lowers and restores.
        volume = AudioSystem.DEFAULT_STREAM_VOLUME[AudioManager.STREAM_MUSIC];
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        // Set steer value
        mcuHandler.sendMessageDelayed(mcuHandler.obtainMessage(1), 200);
        isMirror = sharePreferences.getInt("reversing_mirror", 0);

        // The delays keep the order steer, mirror, version; isMirror has already been read when
        // message 2 runs.
        mcuHandler.sendMessageDelayed(mcuHandler.obtainMessage(2), 400);
        mcuHandler.sendMessageDelayed(mcuHandler.obtainMessage(3), 700);

        // Publishes the navigation package as a system property, taking the text before the first
        // '&', or the default package when nothing is stored; the monitoring loop reads it back to
        // spare navigation from the foreign-app frame.
        String naviApp = sharePreferences.getString("navi", "");
        if (naviApp.equals("")) {
            SystemProperties.set("net.emxx.navi.name", "cld.navi.c2556.mainframe");
        } else {
            SystemProperties.set("net.emxx.navi.name", naviApp.split("&")[0]);
        }


        firstStart = true;
        mContext = this;
        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // One receiver handles both the start of an upgrade ('updateFile') and the MCU's replies
        // during it.
        IntentFilter filter = new IntentFilter("com.lormevex.mcu.upgrade");
        filter.addAction("com.lormevex.updateFile");
        registerReceiver(mcuUpgradeReceiver, filter);
        IntentFilter musicFilter = new IntentFilter();
        musicFilter.addAction("com.lormevex.action.music.mediastartplay");
        musicFilter.addAction("com.lormevex.action.music.mediastopplay");
        musicFilter.addAction("com.lormevex.action.music.mediapauseplay");
        // Navigation voice start and stop also arrive here and drive the music ducking.
        musicFilter.addAction("android.NaviOne.voiceprotocolarco");
        registerReceiver(musicAppReceiver, musicFilter);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        resisterFileObserver();

        Intent startIntent = new Intent();
        // Announces the start after ports and receivers are set up.
        startIntent.setAction("com.lormevex.init.start");
        sendBroadcast(startIntent);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Requested on every start command; each call also starts another monitoring thread that
        // loops forever.
        mcuHandler.sendMessageDelayed(mcuHandler.obtainMessage(4), 1000);

        new Thread(new changeSoundRunnbale()).start();
        Message msg = new Message();
        // An empty message makes mHandler run updateTime once, using the provider's last fix.
        mHandler.sendMessage(msg);
    }

    /**
     * 获取位置信息*
     */
    private void getGPS() {
        // 获取系统GPS服务的实例对象
        locationManager = (LocationManager) getSystemService(serviceName);

        // 设置服务提供者--GPS
        provider = LocationManager.GPS_PROVIDER;  //GPS定位的方式定位，返回值为:"gps"

        // Can be null if GPS has never produced a fix; updateTime re-reads it and does nothing in
        // that case.
        mLocation = locationManager.getLastKnownLocation(provider);

        // 设置监听器，自动更新时间和地理坐标
        locationListener = new LocationListener() {
            // The clock is synced whenever GPS becomes available; location changes only store the
            // fix.
            public void onStatusChanged(String provider, int status,
                                        Bundle arg2) {
                // 位置状态发生改变
                if (status == LocationProvider.AVAILABLE) //GPS可用
                    updateTime();
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }

            public void onLocationChanged(Location location) {
                // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
                mLocation = location;

            }
        };

        //将当前对象、查询条件以及用于位置更新的回调(LocationListener实现对象)绑定在一起
        //requestLocationUpdates中的参数，provider是位置服务提供者，minTime时间变更通知，minDistance位置变更监测
        locationManager.requestLocationUpdates(provider, 6000, 1, locationListener);
    }

    /**
     * Example: a fix stamped T that was taken 5 s of elapsed time ago (a difference of
     * 5,000,000,000 ns) sets the clock to T + 5000 ms.
     */
    private void updateTime() { // 更新至GPS上的时间
        mLocation = locationManager.getLastKnownLocation(provider);
        if (mLocation != null) {
            // the fix's time plus its age, so that an old fix does not set the clock back
            SystemClock.setCurrentTimeMillis(mLocation.getTime()
                    + (SystemClock.elapsedRealtimeNanos() - mLocation.getElapsedRealtimeNanos()) / 1000000);
        }
    }


    /**
     * Central MCU write path; a len of 0 means the whole array. At least five elements are needed,
     * and source frames need mContext from onCreate.
     */
    public static void WriteSyncPortToMcu(int[] data, int len) {
        if (len == 0) {
            len = data.length;
        }

        if (m_pMcuSerial != null) {
            // For a source frame (byte 3 is 0x06 and byte 4 names a listed source or 0x39), the
            // built-in player is paused unless BT is chosen while BtModel.currBtstatu is 0x0A, and
            // Bluetooth music is stopped unless BT itself is chosen.
            if (data[3] == 0x06
                    && (data[4] == McuMessage.SERIAL_MCU_SOURCE_DISC || data[4] == McuMessage.SERIAL_MCU_SOURCE_RADIO
                    || data[4] == McuMessage.SERIAL_MCU_SOURCE_AUX || data[4] == McuMessage.SERIAL_MCU_SOURCE_BT
                    || data[4] == McuMessage.SERIAL_MCU_SOURCE_IPOD || data[4] == McuMessage.SERIAL_MCU_SOURCE_CANBUS
                    || data[4] == 0x39)) {
                if (data[4] != McuMessage.SERIAL_MCU_SOURCE_MEDAIPLAYER
                        && !(data[4] == McuMessage.SERIAL_MCU_SOURCE_BT && BtModel.currBtstatu == 0x0A)) {
                    Log.d("InitDevice", data[4] + "_");
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.musicplayer.pause");
                    mContext.sendBroadcast(mIntent);
                }
                if (data[4] != McuMessage.SERIAL_MCU_SOURCE_BT) {
                    WriteSyncPortToBt(BtMessage.BTW_STOP_MUSIC, "");
                }
            }
            // Written whether or not those side effects ran; nothing is sent at all while
            // m_pMcuSerial is null.
            m_pMcuSerial.WriteSyncPort(data, len);
        }
    }

    /**
     * Delegates to BtModel; m_pBtModel is set only in onCreate, so calls must come after it.
     */
    public static void WriteSyncPortToBt(int code, String data) {
        m_pBtModel.WriteData(code, data);
    }

    /**
     * Passes the received string and naviName straight to BtModel.HadleData.
     */
    public static void ReadDataToBt(String recStr, int naviName) {// 解析数据
        m_pBtModel.HadleData(recStr, naviName);
    }

    /**
     * Foreground-app monitor started by onStart, one pass every 300 ms. Each pass reads the top
     * task, then in order handles a switch into a foreign app, the launcher, the navigation frame,
     * competing music and the closing of system dialogs.
     */
    class changeSoundRunnbale implements Runnable {
        boolean sound = true;
        /**
         * True until a navigation-like app is seen on top, so that frame goes out once per visit
         * rather than on every pass.
         */
        boolean naviFirst = true;

        @Override
        public void run() {
            while (true) {
                // Re-read each pass, so a change of navigation app takes effect without restarting
                // the service.
                String naviApp = sharePreferences.getString("navi", "");
                if (naviApp.equals("")) {
                    naviPackage = "cld.navi.c2556.mainframe";
                } else {
                    naviPackage = naviApp.split("&")[0];
                }
                // getRunningTasks(1) returns only the most recent task; its top activity is taken
                // as the foreground app.
                cn = am.getRunningTasks(1).get(0).topActivity;
                // Fires once per switch, only when the top app is outside myAppList and differs
                // from the previous pass; the frame is then skipped if the app is the navigation
                // package held in the system property.
                if (myAppList.indexOf(cn.getPackageName()) == -1 && !packageName.equals(cn.getPackageName())) {
                    int[] naviTopBytes = {0x5A, 0xA5, 0x03, 0x06, 0x98, 0};
                    // Checksum: 0 - 3 - 6 - 0x98 = -161.
                    naviTopBytes[naviTopBytes.length - 1] = 0 - naviTopBytes[2] - naviTopBytes[3] - naviTopBytes[4];
                    String naviPkgName = SystemProperties.get("net.emxx.navi.name", "");

                    Log.d("MyReceiver","naviPkgName:"+ naviPkgName+"_currentTopPkgName:"+cn.getPackageName());
                    if (!cn.getPackageName().equals(naviPkgName)) {
                        WriteSyncPortToMcu(naviTopBytes, naviTopBytes.length);
                        Log.d("MyReceiver", new Binary(naviTopBytes).getString());
                    }
                }
                packageName = cn.getPackageName();

                // isHome latches after the first gotoHome, so a launcher that stays on top for
                // many passes sends one frame; leaving the launcher clears it.
                if (packageName.equals("com.gtp.nextlauncher.os") && !isHome) {
                    gotoHome();
                    isHome = true;
                } else if (!packageName.equals("com.gtp.nextlauncher.os")) {
                    isHome = false;
                }

                //获得NAVI运行在最前端，并让单片机引导层消失
                if (packageName.equals(naviPackage)
                        || packageName.equals("com.lormevex.init.service")
                        || packageName.equals("com.lormevex.navi")
                        || packageName.equals("com.lormevex.lockscreen")) {
                    // Sent only on the first pass after entering one of these apps, and not for
                    // this service's own package; naviFirst is cleared even then, so going from
                    // this service to navigation sends nothing.
                    if (naviFirst && !packageName.equals("com.lormevex.init.service")) {
                        int[] dissDataTest = {0x5A, 0xA5, 0x03, 0x06, 0x12, 0};
                        dissDataTest[dissDataTest.length - 1] = 0 - dissDataTest[2] - dissDataTest[3] - dissDataTest[4];
                        WriteSyncPortToMcu(dissDataTest, dissDataTest.length);
                    }
                    naviFirst = false;
                } else {
                    // Remembers the last app outside that group; the video player's PlayActivity
                    // is recorded as its VideoActivity instead.
                    beforePackageName = packageName;
                    beforePackageClass = cn.getClassName();
                    if (beforePackageClass.equals("com.lormevex.video.PlayActivity")) {
                        beforePackageClass = "com.lormevex.video.VideoActivity";
                    }
                    naviFirst = true;
                }
                // A source app on top force-stops the recorded third-party player, with navigation
                // and the built-in music app exempt; musicPackageName is not cleared here, so the
                // stop repeats on every pass while a source app stays on top.
                if (sourceList.indexOf(packageName) != -1
                        && !musicPackageName.equals(naviPackage)
                        && !musicPackageName.equals("com.lormevex.music")
                        && musicPackageName != "") {
                    killProcessByPkg(musicPackageName);
                }
                // tempPackageName exists only to set turnApp when the top app changes between
                // passes.
                if (tempPackageName == "") {
                    tempPackageName = packageName;
                } else {
                    if (!tempPackageName.equals(packageName)) {
                        turnApp = true;
                        tempPackageName = packageName;
                    }
                }

                if (backPackageName == "") {
                    backPackageName = packageName;
                } else {
                    // Example: a switch from app A to app B sets turnApp, so the broadcast goes
                    // out and backPackageName becomes B; later passes with B still on top send
                    // nothing unless B is in recentAppsNoShow. The com.android.Mylauncher2 package
                    // never triggers it.
                    if ((packageName.equals(backPackageName) && recentAppsNoShow.indexOf(packageName) == -1 && !turnApp) || packageName.equals("com.android.Mylauncher2")) {
                        // same app still on top, or launcher: leave system dialogs open
                    } else {
                        Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        i.putExtra("reason", "homekey");
                        mContext.sendBroadcast(i);
                        backPackageName = packageName;
                        turnApp = false;
                    }
                }

                try {
                    // The sleep sets the polling rate; an interrupt is printed and the loop
                    // carries on.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checksum: 0 - 5 - 3 - 0 - 0 - 1 = -9. The frame is not written to m_pMcuSerial here but
     * broadcast with the McuWriteUart action in the McuWriteData extra.
     */
    public void gotoHome() {
        int[] backBytes = {0x5A, 0xA5, 0x05, 0x03, 0, 0, 0x01, 0};
        backBytes[backBytes.length - 1] = 0 - backBytes[2] - backBytes[3] - backBytes[4] - backBytes[5] - backBytes[6];
        Intent mIntent = new Intent();
        mIntent.setAction("com.lormevex.device.McuWriteUart");
        mIntent.putExtra("McuWriteData", backBytes);
        sendBroadcast(mIntent);
    }

    /**
     * Drives the MCU upgrade. 'updateFile' copies and verifies the firmware, shows UpdateWarn and
     * sends the 0x14 frame; any other action is taken as an MCU reply in McuReadData and answered
     * by sending the next block, resending the last one, or stopping.
     */
    public BroadcastReceiver mcuUpgradeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.lormevex.updateFile".equals(intent.getAction())) {
                File file = new File(mcuFileFromPath);
                if (!file.exists()) {
                    // Only a toast is shown when the source file is missing; nothing is sent to
                    // the MCU.
                    Toast.makeText(mContext, R.string.mcu_noexists, Toast.LENGTH_SHORT).show();
                } else {
                    boolean isGo = readFileToSdcard();
                    if (isGo) {
                        Intent upIntent = new Intent();
                        upIntent.setClass(context, UpdateWarn.class);
                        upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The 0x14 frame goes out only after the copy matched its MD5 and fis is
                        // open, because the MCU's replies are answered by reading fis.
                        startActivity(upIntent);
                        int[] endUpdate = {0x5A, 0xA5, 0x02, 0x14, 0};
                        endUpdate[endUpdate.length - 1] = 0 - endUpdate[2] - endUpdate[3];
                        WriteSyncPortToMcu(endUpdate, endUpdate.length);
                    }
                }
            } else {
                int[] readData = intent.getExtras().getIntArray("McuReadData");
                // Before the first block, the music app is force-stopped (killProcessByPkg skips
                // the video package); creatByte then reads the first 128 bytes, which sendByte
                // numbers 0 because byteNumber starts at -1.
                if (readData[3] == McuMessage.SERIAL_MCU_UPGRADE_RECEIVE1) { //start update mcu file
                    killProcessByPkg("com.lormevex.video");
                    killProcessByPkg("com.lormevex.music");
                    creatByte();
                    sendByte();
                } else if (readData[3] == McuMessage.SERIAL_MCU_UPGRADE_RECEIVE3 && readData[4] == 0x01) {//recive the wrong data
                    try {
                        // byteNumber is stepped back so sendByte's increment reuses the same
                        // number, and tempBuffer still holds that block, so the same data is
                        // resent. wrongCount counts errors in a row: the 11th resends and then
                        // ends the upgrade through upgradeFail.
                        byteNumber -= 1;
                        fis.reset();
                        sendByte();
                        wrongCount++;
                        if (wrongCount > 10) {
                            upgradeFail();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendComplete();
                    }
                } else if (readData[3] == McuMessage.SERIAL_MCU_UPGRADE_RECEIVE3 && readData[4] == 0x00) {// recive right data
                    // On success the next block is read and the count of errors in a row is
                    // cleared.
                    creatByte();
                    if (byteNumber != -1) { // -1 once creatByte has completed the upgrade
                        sendByte();
                    }
                    wrongCount = 0;
                }
            }
        }
    };

    /**
     * Deletes any old copy, copies the file in 10240-byte chunks and compares both MD5 values.
     * Only on a match is fis opened on the copy and true returned; a mismatch shows a toast, and
     * any IOException returns false with fis unchanged.
     */
    public boolean readFileToSdcard() {
        boolean isOk;
        File fromFile = new File(mcuFileFromPath);
        File toFile = new File(mcuFileToPath);
        try {
            if (!toFile.exists()) {
                toFile.createNewFile();
            } else {
                toFile.delete();
                toFile.createNewFile();
            }
            String fromMD5 = MD5Util.getFileMD5String(fromFile);

            int byteread = 0;
            int length = 10240;
            FileInputStream in = new FileInputStream(fromFile);
            FileOutputStream out = new FileOutputStream(toFile);
            byte[] buffer = new byte[length];
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            in.close();
            out.flush();
            out.close();
            String toMD5 = MD5Util.getFileMD5String(toFile);
            if (fromMD5.equals(toMD5)) {
                fis = new BufferedInputStream(new FileInputStream(toFile));
                isOk = true;
            } else {
                isOk = false;
                Toast.makeText(mContext, R.string.upgradeFileError, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            isOk = false;
        }
        return isOk;
    }

    public void readFile() {
        File f = new File(mcuFileFromPath);
        try {
            fis = new BufferedInputStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            sendComplete();
        } catch (Exception e) {
            e.printStackTrace();
            sendComplete();
        }

    }

    /**
     * Block size for upgrade frames; sendByte always sends exactly this many data bytes.
     */
    int max = 128;
    /**
     * Byte count of the last read, or -1 at end of file.
     */
    int currentSite = 0;
    int wrongCount = 0;
    /**
     * Number of the last block sent; -1 means no upgrade is running, so the next sendByte sends
     * block 0.
     */
    int byteNumber = -1;
    byte tempBuffer[] = new byte[max];

    /**
     * Reads into a fresh buffer, so a short last read leaves the rest zero: a 300-byte file gives
     * 128, 128 and 44 bytes, the last padded with 84 zeros. At end of file it finishes through
     * sendComplete; otherwise it marks the stream for a later reset.
     */
    public void creatByte() {
        try {
            byte buffer[] = new byte[max];
            currentSite = fis.read(buffer, 0, max);
            tempBuffer = buffer;
            if (currentSite == -1) {
                sendComplete();
            } else {
                fis.mark(currentSite);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendComplete();
        }
    }

    /**
     * Builds 136 elements: two leading bytes, count 133 (3 + 128 + 2), the answer command, block
     * number low then high, 128 data bytes, a sum byte and the checksum. Example: block 300 gives
     * 44 and 1 in bytes 4 and 5.
     */
    public void sendByte() {
        byteNumber++;
        int data[] = new int[6 + max + 2];
        data[0] = 0x5A;
        data[1] = 0xA5;
        int dataLength = 3 + max + 2;
        data[2] = dataLength;
        data[3] = McuMessage.SERIAL_MCU_UPGRADE_ANSWER1;
        data[4] = byteNumber % 256;
        data[5] = byteNumber / 256;
        for (int i = 0; i < data.length - 6; i++) {
            if (i < max) {
                data[i + 6] = tempBuffer[i];
            }
        }
        int temp = 0;
        for (int i = 0; i < tempBuffer.length; i++) {
            // Sums the data as signed Java bytes, so values above 0x7F count as negative and the
            // stored remainder can be negative.
            temp += tempBuffer[i];
        }
        data[data.length - 2] = (temp % 256);

        int temp1 = 0;
        // The loop reaches the last element, but it is still 0 here, so the checksum is zero minus
        // the sum of index 2 through the sum byte, the same rule as the other frames.
        for (int i = 0; i < data.length - 2; i++) {
            temp1 -= data[i + 2];
        }
        data[data.length - 1] = temp1;
        m_pMcuSerial.WriteSyncPort(data, data.length);
    }

    /**
     * Ends the upgrade: deletes the copy, sends the 0x66 frame, resets the counters so the
     * receiver's success branch stops sending, and closes fis. Called at end of file and on read
     * errors.
     */
    public void sendComplete() {// recive the complete data
        File file = new File(mcuFileToPath);
        if (file.exists()) {
            file.delete();
        }
        int data[] = new int[5];
        data[0] = 0x5A;
        data[1] = 0xA5;
        data[2] = 0x02;
        data[3] = 0x66;
        data[4] = 0 - data[2] - data[3];
        m_pMcuSerial.WriteSyncPort(data, data.length);
        currentSite = 0;
        wrongCount = 0;
        byteNumber = -1;

        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same cleanup as sendComplete but sends the 0x65 frame; reached after more than ten
     * wrong-data replies in a row.
     */
    public void upgradeFail() {
        File file = new File(mcuFileToPath);
        if (file.exists()) {
            file.delete();
        }
        int data[] = new int[5];
        data[0] = 0x5A;
        data[1] = 0xA5;
        data[2] = 0x02;
        data[3] = 0x65;
        data[4] = 0 - data[2] - data[3];
        m_pMcuSerial.WriteSyncPort(data, data.length);
        currentSite = 0;
        wrongCount = 0;
        byteNumber = -1;

        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean firstStart;
    /**
     * Arbitrates audio: a long start event takes over the music source and stops the previous
     * player, a short sound only toggles the MCU prompt state, and navigation voice events toggle
     * that state and duck music. Stop and pause events change nothing.
     */
    public BroadcastReceiver musicAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();

            if (action.equals("com.lormevex.action.music.mediastartplay")) {
                Log.d("Init", "mediaplay");
                String naviApp = sharePreferences.getString("navi", "");
                String naviPackage = "";
                if (naviApp.equals("")) {
                    naviPackage = "cld.navi.c2556.mainframe";
                } else {
                    naviPackage = naviApp.split("&")[0];
                }
                String mediaName = arg1.getStringExtra("MEDIANAME");
                // Start events from the settings app, or from the package prefix that
                // killProcessByPkg also exempts, are ignored outright.
                if (mediaName.equals("com.android.settings")) {
                    return;
                }
                if (mediaName.startsWith("com.goodocom.gocsdk")) {
                    return;
                }

                int time = arg1.getIntExtra("MEDIADURATION", 0);

                // MEDIANAME may be a process name; when it matches a running process, it is
                // replaced by that process's first package, so later comparisons use package
                // names.
                List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
                for (int i = 0; i < run.size(); i++) {
                    if (run.get(i).processName.equals(mediaName)) {
                        mediaName = run.get(i).pkgList[0];
                    }
                }

                // A different, non-navigation app starting long (over 4000 ms) or unknown-length
                // (0) playback stops the previous player: the built-in music app is paused by
                // broadcast, and others are force-stopped unless they are navigation or the phone
                // app.
                if (!mediaName.equals("") && !mediaName.equalsIgnoreCase(musicPackageName)
                        && !mediaName.equalsIgnoreCase(naviPackage) && (time > musicDuration || time == 0)) {
                    if (musicPackageName.equals("com.lormevex.music")) {
                        Intent mIntent = new Intent();
                        mIntent.setAction("com.musicplayer.pause");
                        arg0.sendBroadcast(mIntent);
                    } else {
                        if (!musicPackageName.equals(naviPackage) && !musicPackageName.equals("com.lormevex.music")
                                && !musicPackageName.equals("com.android.phone")) {
                            killProcessByPkg(musicPackageName);
                        }
                    }
                }
                // Claims the source: sends the 0x43 source frame, records the player in
                // musicPackageName and mutes the Bluetooth serial side. Example: a duration of 0
                // or 180000 takes this branch, but a navigation or phone app never does.
                if (!mediaName.equalsIgnoreCase(naviPackage) && !mediaName.equals("com.android.phone") && (time > musicDuration || time == 0)) {
                    int btData[] = {0x5A, 0xA5, 0x03, 0x06, 0x43, 0};
                    btData[btData.length - 1] = 0 - btData[2] - btData[3] - btData[4];
                    WriteSyncPortToMcu(btData, btData.length);
                    musicPackageName = mediaName;
                    if (!mediaName.startsWith("com.goodocom.gocsdk")) {
                        Log.d("InitDevice", "mute");
                        m_pBtSerial.mute();
                    }
                    return;
                } else if (time < musicDuration && time != 0 && time > 100) {
                    mNaviSoundHadler.removeCallbacks(shortSoundRun);
                    if (over) {
                        stateData[4] = 0x01;
                        stateData[5] = 0 - stateData[2] - stateData[3] - stateData[4];
                        WriteSyncPortToMcu(stateData, 6);
                        mNaviSoundHadler.postDelayed(shortSoundRun, time);
                        return;
                    }
                }
            } else if (action.equals("com.lormevex.action.music.mediastopplay") || action.equals("com.lormevex.action.music.mediapauseplay")) {
                // nothing to do on stop or pause
            } else if (action.equals("android.NaviOne.voiceprotocolarco")) {
                String naviSoundState = arg1.getStringExtra("VOICEPROTOCOL");
                // Prompt start cancels any pending restore, raises the MCU prompt state and,
                // unless noSund, lowers music to volume minus 4 (15 becomes 11).
                if (naviSoundState.equals("play")) {
                    mNaviSoundHadler.removeCallbacks(soundRun);
                    stateData[4] = 0x01;
                    stateData[5] = 0 - stateData[2] - stateData[3] - stateData[4];
                    WriteSyncPortToMcu(stateData, 6);

                    if (!noSund) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                volume - 4, 0);
                    }
                    over = false;
                } else if (naviSoundState.equals("stop")) {
                    // On stop, soundRun restores volume and prompt state 2 s later, and only if no
                    // new prompt has begun by then; with noSund set, nothing is scheduled.
                    over = true;
                    if (!noSund) {
                        mNaviSoundHadler.postDelayed(soundRun, 2000);
                    }
                }
            }
        }
    };

    /**
     * Acts only while over is still true: it lowers the prompt state to 0 and sets music back to
     * the baseline volume.
     */
    private Runnable soundRun = new Runnable() {
        @Override
        public void run() {
            if (over) {
                stateData[4] = 0x00;
                stateData[5] = 0 - stateData[2] - stateData[3] - stateData[4];
                WriteSyncPortToMcu(stateData, 6);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                        0);
            }
        }
    };

    /**
     * Ends a short sound's prompt state unconditionally, once the delay equal to that sound's
     * duration has passed.
     */
    private Runnable shortSoundRun = new Runnable() {
        @Override
        public void run() {
            stateData[4] = 0x00;
            stateData[5] = 0 - stateData[2] - stateData[3] - stateData[4];
            WriteSyncPortToMcu(stateData, 6);
        }
    };

    /**
     * With pc6 = 1 it takes the bc6 setup. Otherwise it queries the baud rate once a second until
     * BtModel.tempCount reaches 3, and reopens the port at 9600 if tempCount is then 3 and
     * tempBaudrate holds 9600. A failed sleep or query skips the increment, so that attempt is
     * retried.
     */
    class BtBaudrateRun implements Runnable {
        @Override
        public void run() {
            if (pc6 == 1) {
                m_pBtModel.setBtType("bc6");
                m_pBtSerial.openPc6();
            } else {
                m_pBtModel.setBtType("bc5");
                while (m_pBtModel.tempCount < 3) {
                    try {
                        Thread.sleep(1000);
                        m_pBtSerial.getBaudrateInfo();
                        m_pBtModel.tempCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (m_pBtModel.tempCount == 3
                        && m_pBtSerial.tempBaudrate == 9600) {
                    m_pBtSerial.open_9600();
                }
            }

        }
    }

    /**
     * Always returns true. SecurityException and IllegalArgumentException from the force-stop are
     * swallowed, so callers cannot tell whether the package was stopped.
     */
    private static boolean killProcessByPkg(String pkgName) {
        try {
            // the bluetooth service and the video player are never stopped
            if (!pkgName.startsWith("com.goodocom.gocsdk") && !"com.lormevex.video".equals(pkgName)) {
                am.forceStopPackage(pkgName);
            }
        } catch (SecurityException se) {
        } catch (IllegalArgumentException iae) {
        }
        return true;
    }

    private void resisterFileObserver() {
    }
}
