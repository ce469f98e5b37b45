package com.lormevex.model;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.lormevex.device.BtSerial;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BtModel {
    private static final String TAG = "BtModel";
    private static BtModel instance = null;

    private Context m_context = null;
    private BtSerial m_pBtSerial = null;
    /**
     * Set to 10 while a call is in progress and back to 0 when it ends.
     */
    public static int currBtstatu = 0; // 10 通话中
    public static String inOutPhoneNum = "";
    public int tempCount = 0;
    public String btType = "";
    public String BC6 = "bc6";
    public String BC5 = "bc5";
    private String m_strCodeToUart = "";
    public String deviceID = "";

    private BtModel() {
    }

    /**
     * Creation is synchronized so that threads share one instance. SetContent must still be called
     * before replies arrive, because the handlers use m_context and m_pBtSerial directly.
     */
    public static BtModel getInstance() {
        synchronized (BtModel.class) {
            if (instance == null) {
                instance = new BtModel();
            }
            return instance;
        }
    }

    public void SetContent(Context context, BtSerial pBtSerial) {
        this.m_context = context;
        this.m_pBtSerial = pBtSerial;
    }

    public void setBtType(String btType) {
        this.btType = btType;
    }

    /**
     * lparam must not be null. Broadcasts are silently dropped until a context is set. An "S1"
     * notification also prints a stack trace to show where it came from.
     */
    public void NotifyObservers(int wparam, String lparam) {
        if (lparam.equals("S1")) {
            Exception ex = new Exception();
            ex.printStackTrace();
        }
        if (m_context != null) {
            Log.d(TAG, "NotifyObservers:" + wparam + "_" + lparam);
            Intent mIntent = new Intent();
            mIntent.setAction("com.lormevex.model.btsenddata");
            mIntent.putExtra("btwparam", wparam);
            mIntent.putExtra("btlparam", lparam);
            m_context.sendBroadcast(mIntent);
        }
    }

    private boolean bLinked = false;
    private boolean bDailing = false;
    private boolean bTalking = false;
    private boolean bCallinTalk = false;
    private boolean bCallin = false;
    private boolean bCallout = false;

    private String mBtStatus = "BT_UNLINK";
    private String mPhoneNum = "";
    private String mCodeNum = "";
    public String mLocalName = "";
    private boolean mAutoEnable = false;
    private boolean mAutoConnEnable = false;
    private String mCallsType = "";
    private ArrayList<HashMap<String, Object>> mCallsListData = new ArrayList<HashMap<String, Object>>();
    private boolean bCallsSearching = false;
    private ArrayList<HashMap<String, Object>> mBookListData = new ArrayList<HashMap<String, Object>>();
    private boolean bBookSearching = false;



    //===========================================
    // 执行操作
    //===========================================

    private void ConnectToHandset() {
        if (!bLinked) {
            m_pBtSerial.ConnectToHandset();
        }
    }

    private void DisconnectFromHandset() {
        // BC5 only sends the disconnect while linked. BC6 always sends it, and any other btType
        // sends nothing.
        if (BC5.equals(btType)) {
            if (bLinked) {
                m_pBtSerial.DisconnectFromHandset();
            }
        } else if (BC6.equals(btType)) {
            m_pBtSerial.DisconnectFromHandset();
        }

    }

    private void DailOneCall(String strPhoneNum) {
        // An empty number is never sent to the module.
        if (strPhoneNum.equals("")) {
            return;
        }
        if (bLinked && !bDailing && !bTalking) {
            bDailing = false;
            m_pBtSerial.DailOneCall(strPhoneNum);
        }
    }

    private void SendDTMF(String strPhoneNum) {
        if (strPhoneNum.equals("")) {
            return;
        }
        if (bTalking) {
            m_pBtSerial.SendDTMF(strPhoneNum);
        }
    }

    private void Redial() {
        if (bLinked && !bDailing && !bTalking) {
            bDailing = false;
            m_pBtSerial.Redial();
        }
    }

    private void AnswerCall() {
        // Answer and reject are only sent while a call is ringing.
        if (mBtStatus.equals("BT_INCOMING")) {
            m_pBtSerial.AnswerCall();
        }

    }

    private void RejectCall() {
        if (mBtStatus.equals("BT_INCOMING")) {
            m_pBtSerial.RejectCall();
        }
    }

    private void EndCall() {
        // Hang-up is not sent while ringing, because RejectCall handles that case.
        if (bLinked && !mBtStatus.equals("BT_INCOMING")) {
            m_pBtSerial.EndCall();
        }
    }

    private void TransferAudio() {
        if (bTalking) {
            m_pBtSerial.TransferAudio();
        }
    }

    private void TransferAudio6() {
        if (bTalking) {
            m_pBtSerial.TransferAudio6();
        }
    }

    //===========================================
    // 处理读回的数据
    //===========================================

    private void HandlePhoneData(String strR, String strReceiveNum) {
        if (strR.equals("IA") || strR.equals("S9")) {
            // "IA" and "S9" both drop the link and clear the stored phone number. An active call
            // first gets "BT_TALKEXIT" so observers close it. "S9" reports status "NO" instead of
            // "BT_UNLINK".
            if (bTalking) {
                NotifyObservers(1101, "BT_TALKEXIT");
            }
            // 断开就会什么都没有
            Settings.System.putString(m_context.getContentResolver(), "btPhone", "");
            bLinked = false;
            bDailing = false;
            bTalking = false;
            mBtStatus = "BT_UNLINK";
            if (strR.equals("S9"))
                mBtStatus = "NO";
            mPhoneNum = "";
            currBtstatu = 0;
            inOutPhoneNum = "";
            NotifyObservers(1101, mBtStatus);
        } else if (strR.equals("IV")) {
            bLinked = false;
            bTalking = false;
            mBtStatus = "BT_LINKING";
            NotifyObservers(1101, mBtStatus);
        } else if (strR.equals("IB") && !mBtStatus.equals("BT_TALKING")) {
            bLinked = true;
            bTalking = false;
            mBtStatus = "BT_LINKED";
            NotifyObservers(1101, mBtStatus);
        } else if (strR.equals("MX")) {
            if (BC5.equals(btType)) {
                Log.e("get BTU_NAME", "" + strReceiveNum);
                NotifyObservers(1101, strReceiveNum);
            }
        } else if (strR.equals("II")) {
            mBtStatus = "BT_PAIROK";
            NotifyObservers(1101, mBtStatus);
        } else if (strR.equals("IC") && !mBtStatus.equals("BT_TALKING")) {
            // OutCall Phone Num
            bLinked = true;
            bTalking = true;
            mBtStatus = "BT_DAILING";
            // The number starts after the two-letter code and two more characters. A reply shorter
            // than four characters throws.
            mPhoneNum = strReceiveNum.substring(4);
            Settings.System.putString(m_context.getContentResolver(),
                    "btPhone", mPhoneNum);
            NotifyObservers(1102, mPhoneNum);
            NotifyObservers(1101, mBtStatus);
        } else if (strR.equals("IR")) {
            // OutCall Phone Num
            bLinked = true;
            bTalking = true;
            mPhoneNum = strReceiveNum.substring(2);
            String strPhoneNum = "IO" + strReceiveNum;

            // A talking call keeps its status, so "IR" only moves an idle link to "BT_DAILING".
            if (!mBtStatus.equals("BT_TALKING")) {
                mBtStatus = "BT_DAILING";
                NotifyObservers(1101, mBtStatus);
            }

            if (BC5.equals(btType)) {
                NotifyObservers(4103, strPhoneNum);
            }
        } else if (strR.equals("IT") && !mBtStatus.equals("BT_TALKING")) {
            // InCall
            if (BC5.equals(btType)) {
                bCallin = true;
            }
        } else if (strR.equals("ID") && !mBtStatus.equals("BT_TALKING")) {
            // InCall Phone Num
            bLinked = true;
            bTalking = true;
            mPhoneNum = strReceiveNum.substring(4);
            Settings.System.putString(m_context.getContentResolver(),
                    "btPhone", mPhoneNum);

            NotifyObservers(1102, mPhoneNum);
            mBtStatus = "BT_INCOMING";
            NotifyObservers(1101, mBtStatus);
        } else if (strR.equals("IH")) {
            // TalkExit
            bLinked = true;
            bDailing = false;
            bTalking = false;
            mBtStatus = "BT_LINKED";
            mPhoneNum = "";
            currBtstatu = 0;
            inOutPhoneNum = "";
            NotifyObservers(1101, "BT_TALKEXIT");
        } else if (strR.equals("IG")) {
            // TalkBegin
            if (BC5.equals(btType)) {
                bCallinTalk = true;
            }
            bLinked = true;
            bTalking = true;
            mBtStatus = "BT_TALKING";
            NotifyObservers(1101, mBtStatus);
            NotifyObservers(4103, mBtStatus);
        } else if (strR.equals("IF")) {
            // This ends the call state that HadleData set to 10 on "IC"/"ID".
            currBtstatu = 0;
            // TalkExit
            bLinked = true;
            bDailing = false;
            bTalking = false;
            Settings.System.putString(m_context.getContentResolver(),
                    "btPhone", "");
            mBtStatus = "BT_LINKED";
            mPhoneNum = "";
            inOutPhoneNum = "";
            if (BC5.equals(btType)) {
                // mPhoneNum was just cleared, so strR stays "IF".
                strR = strR + mPhoneNum;// IF
                // For BC5 the end of a call is reported on 4103. "IF" alone means a ring that was
                // never answered, and "IGIF" means an answered incoming call ended. Both flags are
                // reset afterwards.
                if (!bCallinTalk && bCallin) {
                    NotifyObservers(4103, strR);
                    bCallin = false;
                }
                if (bCallinTalk && bCallin) {
                    NotifyObservers(4103, "IG" + strR);
                }
                bCallin = false;
                bCallinTalk = false;
            }
            NotifyObservers(1101, "BT_TALKEXIT");
        } else if (strR.equals("JH")) {
            NotifyObservers(5106, strReceiveNum);
        }

        // Every reply passes through here, so mPhoneNum is always empty once this method returns.
        // The number only lives on in the "btPhone" system setting, in inOutPhoneNum and in the
        // 1102 broadcast.
        mPhoneNum = "";
    }

    private void EnableAutoToUart(boolean bState) {
        if (bState) {
            m_strCodeToUart = "EnableAuto";
            m_pBtSerial.EnableAutoAnswer();
        } else {
            m_strCodeToUart = "DisableAuto";
            m_pBtSerial.DisableAutoAnswer();
        }
    }

    private void EnableAutoConn(boolean bState) {
        if (bState) {
            m_strCodeToUart = "EnableAutoConn";
            m_pBtSerial.EnableAutoConnected();
        } else {
            m_strCodeToUart = "DisableAutoConn";
            m_pBtSerial.DisableAutoConnected();
        }
    }

    private void HandleSetupData(String strT, String strTemp) {
        if (strT.equals("MN")) {
            mCodeNum = strTemp.substring(2);
            NotifyObservers(2101, mCodeNum);
        } else if (strT.equals("MM")) {
            mLocalName = strTemp.substring(2);
            NotifyObservers(2104, mLocalName);
        } else if (strT.equals("OK")) {
            if (m_strCodeToUart.equals("EnableAuto")) {
                mAutoEnable = true;
                NotifyObservers(2102, "");
            }

            else if (m_strCodeToUart.equals("DisableAuto")) {
                mAutoEnable = false;
                NotifyObservers(2103, "");
            } else if (m_strCodeToUart.equals("EnableAutoConn")) {
                mAutoConnEnable = true;
                NotifyObservers(2105, "");
            } else if (m_strCodeToUart.equals("DisableAutoConn")) {
                mAutoConnEnable = false;
                NotifyObservers(2106, "");
            }
        }
    }

    //===========================================
    // Calls呼叫记录处理
    //===========================================

    private void DailOneCallFromCalls(int nIndex) {
        // An out-of-range index is ignored rather than thrown.
        if (nIndex < 0 || nIndex >= mCallsListData.size()) {
            return;
        }

        HashMap<String, Object> item = mCallsListData.get(nIndex);
        String strPhoneNum = (String) item.get("CALLS_NUM");
        DailOneCall(strPhoneNum);
    }

    private void DailOneCallFromCalls(String phone) {
        DailOneCall(phone);
    }

    private void GetCallsFromModel(String callsType) {
        if (!bLinked) {
            return;
        }
        // A request for the type already fetched does nothing. mCallsType is only ever set here,
        // so a second fetch of the same list needs a different type requested in between.
        if (!mCallsType.equals(callsType)) {
            bCallsSearching = true;
            mCallsType = callsType;
            GetCallsFromUart();
            NotifyObservers(4101, "");
        }
    }

    private void GetCallsFromUart() {
        // The list is cleared before the request goes out, so entries from "PD" replies belong
        // only to the current type.
        mCallsListData.clear();
        if (mCallsType.equals("CALLS_IN")) {
            m_pBtSerial.GetRecentReceivedCalls();
        } else if (mCallsType.equals("CALLS_OUT")) {
            m_pBtSerial.GetRecentDialedCalls();
        } else if (mCallsType.equals("CALLS_MISS")) {
            m_pBtSerial.GetRecentMissedCalls();
        }
    }

    private void HandleCallsData(String strT, String strReceiveNum) {
        if (strT.equals("PC") || strT.equals("PE")) {
            bCallsSearching = false;
            NotifyObservers(4102, "");
        } else if (strT.equals("PD")) {
            String strPhoneNumber = strReceiveNum.substring(2);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("CALLS_NUM", strPhoneNumber);
            mCallsListData.add(map);
            NotifyObservers(4103, strPhoneNumber);
        }
    }

    //===========================================
    // 通讯录处理
    //===========================================

    private void DailOneCallFromBook(int nIndex) {
        if (nIndex < 0 || nIndex >= mBookListData.size()) {
            return;
        }

        HashMap<String, Object> item = mBookListData.get(nIndex);
        String strPhoneNum = (String) item.get("BOOK_NUM");
        DailOneCall(strPhoneNum);
    }

    private void DailOneCallFromBook(String object) {
        // An empty entry dials nothing, though DailOneCall would also ignore it.
        if (object.length() > 0) {
            DailOneCall(object);
        }
    }

    private void GetBookFromModel() {
        bBookSearching = true;
        mCallsListData.clear();
        mBookListData.clear();
        if (BC5.equals(btType)) {
            m_pBtSerial.GetBookFromPhone();
        } else {
            m_pBtSerial.GetBookFromPhone6();
        }
        NotifyObservers(5101, "");
    }

    private void HandleBookData(String strT, String strReceiveNum) {
        if (BC5.equals(btType)) {
            // For BC5, each "PA" reply asks the module for the next phonebook entry, so the
            // download advances one entry per reply.
            if (strT.equals("PA")) {
                // BC5 免提需要设置这个命令
                m_pBtSerial.GetOneBookCall();
            }
        }
        if (strT.equals("PC")) {
            bBookSearching = false;
            NotifyObservers(5102, "");
        } else if (strT.equals("PB")) {
            String strTemp = strReceiveNum.substring(2);
            strTemp.indexOf("\ufffd");

            // 第 2~4 位是号码长度，号码在末尾
            int num_lenght = Integer.valueOf(strTemp.substring(2, 4));
            String strTempNum = strTemp
                    .substring(strTemp.length() - num_lenght, strTemp.length());
            String strTempName = strTemp.substring(0, strTemp.length()
                    - num_lenght);
            strTempName.substring(4, strTempName.length());

            HashMap<String, Object> map = new HashMap<String, Object>();
            // For BC6, book entries are stored in the calls list under "CALLS_NUM", so they are
            // dialled by index through DailOneCallFromCalls. For BC5 they go into the book list
            // under "BOOK_NUM".
            if (BC5.equals(btType)) {
                map.put("BOOK_NUM", strTempNum);
                mBookListData.add(map);
            } else if (BC6.equals(btType)) {
                map.put("CALLS_NUM", strTempNum);
                mCallsListData.add(map);
            }
            NotifyObservers(5103, strTemp);
        }
    }

    /**
     * 处理音乐数据
     */
    private void HandleMusicData(String strT, String strReceiveNum) {
        if ("MA".equals(strT) || "MB".equals(strT)) {
            NotifyObservers(5104, strT);
        }
    }

    //===========================================
    // 接口函数（收命令）
    //===========================================

    private void HandlePairDevice(String strT, String strReceiveNum) {
        NotifyObservers(5105, strReceiveNum);
    }

    public void HadleData(String strReceiveNum, int nNameNum) {
        Log.e(TAG, MessageFormat.format("bt rece data is {0}", strReceiveNum));

        if (strReceiveNum != null) {
            // The first two characters pick the handler, so a reply shorter than two characters
            // throws here. A null reply is skipped entirely.
            String strT = strReceiveNum.substring(0, 2);
            // "IB", "IA" and "IS" are matched on the whole reply, but the branches below match on
            // a prefix. These broadcasts go out before HandlePhoneData updates mBtStatus.
            if ("IB".equals(strReceiveNum)) {
                Intent intent = new Intent("com.lormevex.bluetooth.linked");
                m_context.sendBroadcast(intent);
            } else if ("IA".equals(strReceiveNum)) {
                Intent intent = new Intent("com.lormevex.bluetooth.unlink");
                m_context.sendBroadcast(intent);
            } else if ("IS".equals(strReceiveNum)) {
                if (BC5.equals(btType)) {
                    ConnectToHandset();
                } else if (BC6.equals(btType)) {
                    Log.d("test1", strReceiveNum);
                    NotifyObservers(6107, strReceiveNum);
                }
            } else if (strReceiveNum.startsWith("S")
                    && !strReceiveNum.startsWith("SA")) {
                Intent intent = new Intent("com.lormevex.bluetooth.unlink");
                m_context.sendBroadcast(intent);
            } else if (strReceiveNum.startsWith("IX")) {
                NotifyObservers(6103, strReceiveNum);
            } else if (strReceiveNum.startsWith("JI")) {
                NotifyObservers(6102, strReceiveNum);
            } else if (strReceiveNum.startsWith("IY")) {
                NotifyObservers(6106, strReceiveNum);
            } else if ("IC".equals(strT) || "ID".equals(strT)) {
                String ic_id = strReceiveNum.substring(4);
                Log.d(TAG, "ic_id:" + ic_id);
                currBtstatu = 10;
                inOutPhoneNum = ic_id;

            }
            // Every reply goes to all six handlers and each one ignores codes that aren't its own.
            // A shared code like "PC" therefore ends both the calls search (4102) and the book
            // search (5102). The phone handler runs first, so call state is already updated when
            // the later handlers notify.
            HandlePhoneData(strT, strReceiveNum);
            HandleSetupData(strT, strReceiveNum);
            HandleCallsData(strT, strReceiveNum);
            HandleBookData(strT, strReceiveNum);
            HandleMusicData(strT, strReceiveNum);
            HandlePairDevice(strT, strReceiveNum);
        }
    }

    public void WriteData(int wparam, String lparam) {

        Log.d(TAG, "writeData code:=" + wparam);
        switch (wparam) {
            case 101:
                DisconnectFromHandset();
                break;
            case 102:
                ConnectToHandset();
                break;
            case 103:
                // When a call is ringing, "ID" has already set bTalking, so the dial is skipped
                // and only the answer goes out. When the handset is linked and idle, the dial goes
                // out and the answer is skipped because the status is not "BT_INCOMING".
                DailOneCall(lparam);
                AnswerCall();
                break;
            case 104:
                SendDTMF(lparam);
                break;
            case 105:
                // Exactly one of these acts: RejectCall only while "BT_INCOMING", EndCall only
                // while linked and not incoming.
                RejectCall();
                EndCall();
                break;
            case 106:
                Redial();
                break;
            case 107:
                if (BC6.equals(btType)) {
                    TransferAudio6();
                } else {
                    TransferAudio();
                }
                break;
            case 108:
                if (BC6.equals(btType)) {
                    m_pBtSerial.getCurrStatus();
                } else if (BC5.equals(btType)) {
                    m_pBtSerial.setBtMusicUnmute();
                }
                // The cached status is re-announced at once, without waiting for the module's
                // reply.
                NotifyObservers(1101, mBtStatus);

                break;
            case 109:
                if (BC5.equals(btType)) {
                    m_pBtSerial.getBaudrateInfo();
                }
                break;
            case 200:
                m_pBtSerial.changeLocalName(lparam);
                break;
            case 201:
                m_pBtSerial.ChangePinCode(lparam);
                break;
            case 202:
                m_pBtSerial.GetPinCode();
                break;
            case 203:
                // This toggles from the cached flag. mAutoEnable only changes when the module
                // answers "OK", so two presses before that reply both send the same request.
                EnableAutoToUart(!mAutoEnable);// 自动接听开关
                break;
            case 204:
                if (mAutoEnable) {
                    NotifyObservers(2102, "");
                } else {
                    NotifyObservers(2103, "");
                }
                break;
            case 205:
                // ---------------自动连接开关------------------------------
                EnableAutoConn(!mAutoConnEnable);// 自动连接开关
                break;
            case 206:
                if (mAutoConnEnable) {
                    NotifyObservers(2105, "");
                } else {
                    NotifyObservers(2106, "");
                }
                break;
            case 209:
                // 获取播放的状态
                m_pBtSerial.GetA2DPstatu();
                break;
            case 301:
                m_pBtSerial.PlayPause();
                break;
            case 302:
                m_pBtSerial.StopMusic();
                break;
            case 303:
                m_pBtSerial.PrevMusic();
                break;
            case 304:
                m_pBtSerial.NextMusic();
                break;
            case 305:
                // 不让播音乐
                m_pBtSerial.mute();
                break;
            case 306:
                m_pBtSerial.unMute();
                break;
            case 401:
                GetCallsFromModel(lparam);
                break;
            case 402:
                DailOneCallFromCalls(lparam);
                break;
            case 501:
                GetBookFromModel();
                break;
            case 502:// 通过蓝牙拨打电话
                DailOneCallFromBook(lparam);
                break;
            case 503:
                Log.d(TAG, "CODE:" + wparam + "- DATA2:" + lparam);
                // The status is forced to unlinked before the reset, since no unlink reply is
                // guaranteed while the module restarts.
                mBtStatus = "BT_UNLINK";
                // 重启蓝牙
                m_pBtSerial.resetBt();

                break;
            case 504:
                if (BC5.equals(btType)) {
                    m_pBtSerial.getAutoSetting();
                }
                break;
            case 505:
                // 获取播放状态
                if (BC5.equals(btType)) {
                    m_pBtSerial.PlayStatus();
                }

                break;
            case 506:
                m_pBtSerial.stopBT();
                break;
            case 507:
                m_pBtSerial.openBT();
                break;
            case 6100:
                m_pBtSerial.beginSearchDevice();
                break;
            case 6101:
                m_pBtSerial.endSearchDevice();
                break;
            case 6102:
                m_pBtSerial.getConnList();
                break;
            case 6103:
                m_pBtSerial.pairDevice(lparam);
                break;
            case 6104:
                m_pBtSerial.deletePairDevice(lparam);
                break;
            case 6105:
                m_pBtSerial.obdDevice(lparam);
                break;
        }
    }

}
