/*
 * Singleton that sits between a serial Bluetooth hands-free module (BtSerial) and the rest of the
 * app. Commands arrive in WriteData as BtMessage codes. They are checked against the tracked link
 * and call state and then forwarded to BtSerial. Module replies arrive as strings in HadleData,
 * whose first two characters select what every handler does. The handlers update the call flags,
 * the status string and the call and book lists, and report each change as a broadcast built by
 * NotifyObservers. btType switches between "bc5" and "bc6" behaviour, and SetContent must run
 * before any reply is handled.
 */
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
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static BtModel instance = null;

    private Context m_context = null;
    private BtSerial m_pBtSerial = null;
    /**
     * Set to 10 in HadleData when a reply starting with IC or ID arrives, and back to 0 by the
     * IA/S9, IH and IF replies in HandlePhoneData.
     */
    public static int currBtstatu = 0; // 10 通话中
    /**
     * Holds the part of an IC/ID reply after its first four characters. It is cleared on
     * disconnect and at call end, and being static it can be read without the instance.
     */
    public static String inOutPhoneNum = "";
    public int tempCount = 0;
    /**
     * Compared against BC5 and BC6 throughout. While it is still empty it matches neither, so
     * model-specific branches are skipped, and the plain else branches (TransferAudio,
     * GetBookFromPhone6) are taken.
     */
    public String btType = "";
    public String BC6 = "bc6";
    public String BC5 = "bc5";
    /**
     * Remembers the last auto-answer or auto-connect request, so that the module's bare "OK" reply
     * can be tied to it in HandleSetupData.
     */
    private String m_strCodeToUart = "";
    public String deviceID = "";

    private BtModel() {
    }

    /**
     * Locking on the class means two threads calling this first at the same time still share a
     * single instance.
     */
    public static BtModel getInstance() {
        synchronized (BtModel.class) {
            if (instance == null) {
                instance = new BtModel();
            }
            return instance;
        }
    }

    /**
     * Must be called before replies or commands are processed. HadleData and HandlePhoneData use
     * m_context without a null check, and every command dereferences m_pBtSerial.
     */
    public void SetContent(Context context, BtSerial pBtSerial) {
        this.m_context = context;
        this.m_pBtSerial = pBtSerial;
    }

    public void setBtType(String btType) {
        this.btType = btType;
    }

    /**
     * Sends an intent with action "com.lormevex.model.btsenddata" and extras btwparam/btlparam. If
     * no context has been set, the notification is dropped. lparam must not be null because equals
     * is called on it first. For "S1" a stack trace is also printed to the log.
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

    /**
     * These flags are changed only by module replies in HandlePhoneData and serve as guards for
     * the outgoing commands.
     */
    private boolean bLinked = false;
    private boolean bDailing = false;
    private boolean bTalking = false;
    private boolean bCallinTalk = false;
    private boolean bCallin = false;
    private boolean bCallout = false;

    /**
     * Cached status string: BT_UNLINK, BT_LINKING, BT_LINKED, BT_PAIROK, BT_DAILING, BT_INCOMING,
     * BT_TALKING or "NO". While it is BT_TALKING, the IB, IC, IT and ID replies are ignored, and
     * AnswerCall/RejectCall/EndCall are gated on BT_INCOMING.
     */
    private String mBtStatus = "BT_UNLINK";
    private String mPhoneNum = "";
    private String mCodeNum = "";
    public String mLocalName = "";
    private boolean mAutoEnable = false;
    private boolean mAutoConnEnable = false;
    /**
     * Last requested call-history category. GetCallsFromModel only queries the module when the
     * requested type differs from this one.
     */
    private String mCallsType = "";
    /**
     * Filled from PD replies and, for BC6, from PB phonebook entries stored under CALLS_NUM.
     */
    private ArrayList<HashMap<String, Object>> mCallsListData = new ArrayList<HashMap<String, Object>>();
    private boolean bCallsSearching = false;
    private ArrayList<HashMap<String, Object>> mBookListData = new ArrayList<HashMap<String, Object>>();
    private boolean bBookSearching = false;



    //===========================================
    // 执行操作
    //===========================================

    private void ConnectToHandset() {
        // A connect request is sent only while no link is recorded.
        if (!bLinked) {
            m_pBtSerial.ConnectToHandset();
        }
    }

    /**
     * BC5 sends a disconnect only while linked, BC6 sends it unconditionally, and any other btType
     * sends nothing.
     */
    private void DisconnectFromHandset() {
        if (BC5.equals(btType)) {
            if (bLinked) {
                m_pBtSerial.DisconnectFromHandset();
            }
        } else if (BC6.equals(btType)) {
            m_pBtSerial.DisconnectFromHandset();
        }

    }

    /**
     * An empty number is ignored, and a null number would throw. Dialing happens only when linked
     * and neither dialing nor talking. For example, once an IG reply has set bTalking, a new dial
     * request does nothing.
     */
    private void DailOneCall(String strPhoneNum) {
        if (strPhoneNum.equals("")) {
            return;
        }
        if (bLinked && !bDailing && !bTalking) {
            bDailing = false;
            m_pBtSerial.DailOneCall(strPhoneNum);
        }
    }

    /**
     * Tones are sent only during a call, i.e. after IC, ID, IR or IG set bTalking.
     */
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

    /**
     * Answers only while ringing. BTW_DAIL_ONE relies on this to double as the answer button.
     */
    private void AnswerCall() {
        if (mBtStatus.equals("BT_INCOMING")) {
            m_pBtSerial.AnswerCall();
        }

    }

    /**
     * Only while ringing. EndCall below excludes that state, so BTW_TALK_EXIT performs exactly one
     * of the two.
     */
    private void RejectCall() {
        if (mBtStatus.equals("BT_INCOMING")) {
            m_pBtSerial.RejectCall();
        }
    }

    /**
     * Ends an active or outgoing call. A ringing call is left to RejectCall.
     */
    private void EndCall() {
        if (bLinked && !mBtStatus.equals("BT_INCOMING")) {
            m_pBtSerial.EndCall();
        }
    }

    /**
     * Audio transfer is requested only during a call. TransferAudio6 below is the BC6 variant
     * chosen in WriteData.
     */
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
        // IA (unlink) and S9 both reset link and call state. S9 leaves the status as "NO" instead
        // of BT_UNLINK. BT_TALKEXIT is sent before the new status, so listeners can close a call
        // screen first.
        if (strR.equals("IA") || strR.equals("S9")) {
            if (bTalking) {
                NotifyObservers(BtMessage.BTU_BT_STATUS, "BT_TALKEXIT");
            }
            // 断开就会什么都没有
            Settings.System.putString(m_context.getContentResolver(), "btPhone", "");
            // The disconnect also clears the "btPhone" system setting written by IC and ID.
            bLinked = false;
            bDailing = false;
            bTalking = false;
            mBtStatus = "BT_UNLINK";
            if (strR.equals("S9"))
                mBtStatus = "NO";
            mPhoneNum = "";
            currBtstatu = 0;
            inOutPhoneNum = "";
            NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);
        } else if (strR.equals("IV")) {
            bLinked = false;
            bTalking = false;
            mBtStatus = "BT_LINKING";
            NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);
        } else if (strR.equals("IB") && !mBtStatus.equals("BT_TALKING")) {
            bLinked = true;
            bTalking = false;
            mBtStatus = "BT_LINKED";
            NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);
        } else if (strR.equals("MX")) {
            if (BC5.equals(btType)) {
                Log.e("get BTU_NAME", "" + strReceiveNum);
                NotifyObservers(BtMessage.BTU_BT_STATUS, strReceiveNum);
            }
        } else if (strR.equals("II")) {
            mBtStatus = "BT_PAIROK";
            NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);
        } else if (strR.equals("IC") && !mBtStatus.equals("BT_TALKING")) {
            // OutCall Phone Num
            bLinked = true;
            bTalking = true;
            mBtStatus = "BT_DAILING";
            // The number starts after the first four characters. For example, "ICxx5551234" gives
            // "5551234". It is broadcast as BTU_DAIL_NUM before the status, so listeners already
            // hold the number when BT_DAILING arrives.
            mPhoneNum = strReceiveNum.substring(4);
            Settings.System.putString(m_context.getContentResolver(),
                    "btPhone", mPhoneNum);
            NotifyObservers(BtMessage.BTU_DAIL_NUM, mPhoneNum);
            NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);
        } else if (strR.equals("IR")) {
            // OutCall Phone Num
            bLinked = true;
            bTalking = true;
            // The number here starts after two characters. For example, "IR5551234" gives
            // "5551234", and BC5 listeners receive "IOIR5551234" on BTU_CALLS_UPDAT.
            mPhoneNum = strReceiveNum.substring(2);
            String strPhoneNum = "IO" + strReceiveNum;

            // A call already in progress keeps BT_TALKING, and only the flags are refreshed.
            if (!mBtStatus.equals("BT_TALKING")) {
                mBtStatus = "BT_DAILING";
                NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);
            }

            if (BC5.equals(btType)) {
                NotifyObservers(BtMessage.BTU_CALLS_UPDAT, strPhoneNum);
            }
        } else if (strR.equals("IT") && !mBtStatus.equals("BT_TALKING")) {
            // InCall
            if (BC5.equals(btType)) {
                // Recorded only for BC5 so that the IF handler can tell a missed ring from an
                // answered call.
                bCallin = true;
            }
        } else if (strR.equals("ID") && !mBtStatus.equals("BT_TALKING")) {
            // InCall Phone Num
            bLinked = true;
            bTalking = true;
            // Same four-character offset as IC. The number goes out before BT_INCOMING, which is
            // the state AnswerCall and RejectCall require.
            mPhoneNum = strReceiveNum.substring(4);
            Settings.System.putString(m_context.getContentResolver(),
                    "btPhone", mPhoneNum);

            NotifyObservers(BtMessage.BTU_DAIL_NUM, mPhoneNum);
            mBtStatus = "BT_INCOMING";
            NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);
        } else if (strR.equals("IH")) {
            // TalkExit
            bLinked = true;
            bDailing = false;
            bTalking = false;
            mBtStatus = "BT_LINKED";
            mPhoneNum = "";
            currBtstatu = 0;
            inOutPhoneNum = "";
            NotifyObservers(BtMessage.BTU_BT_STATUS, "BT_TALKEXIT");
        } else if (strR.equals("IG")) {
            // TalkBegin
            if (BC5.equals(btType)) {
                // Marks the BC5 incoming call as answered, so a following IF reports "IGIF".
                bCallinTalk = true;
            }
            bLinked = true;
            bTalking = true;
            mBtStatus = "BT_TALKING";
            NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);
            // BT_TALKING is sent both as a status and as a calls update.
            NotifyObservers(BtMessage.BTU_CALLS_UPDAT, mBtStatus);
        } else if (strR.equals("IF")) {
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
                // mPhoneNum was cleared just above, so strR stays "IF" here.
                strR = strR + mPhoneNum;// IF
                // For BC5 the end of a call is reported on BTU_CALLS_UPDAT. "IF" alone means a ring
                // that was never answered, and "IGIF" means an answered incoming call ended. Both
                // flags are reset afterwards.
                if (!bCallinTalk && bCallin) {
                    NotifyObservers(BtMessage.BTU_CALLS_UPDAT, strR);
                    bCallin = false;
                }
                if (bCallinTalk && bCallin) {
                    NotifyObservers(BtMessage.BTU_CALLS_UPDAT, "IG" + strR);
                }
                bCallin = false;
                bCallinTalk = false;
            }
            NotifyObservers(BtMessage.BTU_BT_STATUS, "BT_TALKEXIT");
        } else if (strR.equals("JH")) {
            // The full reply, prefix included, is broadcast as the device id.
            NotifyObservers(BtMessage.BTU_DEVICE_ID, strReceiveNum);
        }

        // Every reply passes through here, so mPhoneNum is always empty once this method returns.
        // The number only lives on in the "btPhone" system setting, in inOutPhoneNum and in the
        // BTU_DAIL_NUM broadcast.
        mPhoneNum = "";
    }

    private void EnableAutoToUart(boolean bState) {
        // mAutoEnable is not changed here. It flips only when the module answers "OK", so
        // BTW_GET_AUTO reports the confirmed state.
        if (bState) {
            m_strCodeToUart = "EnableAuto";
            m_pBtSerial.EnableAutoAnswer();
        } else {
            m_strCodeToUart = "DisableAuto";
            m_pBtSerial.DisableAutoAnswer();
        }
    }

    private void EnableAutoConn(boolean bState) {
        // As with auto-answer, mAutoConnEnable waits for the "OK" reply.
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
            // PIN code (MN) and local name (MM) both start after the two-character prefix.
            mCodeNum = strTemp.substring(2);
            NotifyObservers(BtMessage.BTU_GET_CODE, mCodeNum);
        } else if (strT.equals("MM")) {
            mLocalName = strTemp.substring(2);
            NotifyObservers(BtMessage.BTU_GET_LOCALNAME, mLocalName);
        } else if (strT.equals("OK")) {
            // The OK is matched against the last request. m_strCodeToUart keeps its value
            // afterwards, so any later "OK" reports that same setting again.
            if (m_strCodeToUart.equals("EnableAuto")) {
                mAutoEnable = true;
                NotifyObservers(BtMessage.BTU_AUTO_ENABLE, "");
            }

            else if (m_strCodeToUart.equals("DisableAuto")) {
                mAutoEnable = false;
                NotifyObservers(BtMessage.BTU_AUTO_DISABLE, "");
            } else if (m_strCodeToUart.equals("EnableAutoConn")) {
                mAutoConnEnable = true;
                NotifyObservers(BtMessage.BTU_AUTO_CONN_ENABLE, "");
            } else if (m_strCodeToUart.equals("DisableAutoConn")) {
                mAutoConnEnable = false;
                NotifyObservers(BtMessage.BTU_AUTO_CONN_DISABLE, "");
            }
        }
    }

    //===========================================
    // Calls呼叫记录处理
    //===========================================

    private void DailOneCallFromCalls(int nIndex) {
        // Out-of-range indexes such as -1 or size() return without dialing.
        if (nIndex < 0 || nIndex >= mCallsListData.size()) {
            return;
        }

        HashMap<String, Object> item = mCallsListData.get(nIndex);
        String strPhoneNum = (String) item.get("CALLS_NUM");
        DailOneCall(strPhoneNum);
    }

    private void DailOneCallFromCalls(String phone) {
        // The number from BTW_DAIL_CALLS is dialed as given, under DailOneCall's checks.
        DailOneCall(phone);
    }

    private void GetCallsFromModel(String callsType) {
        // Nothing is requested without a link. Repeating the same category does not query again.
        // For example, two "CALLS_IN" requests in a row send only one query, until a different
        // type is requested.
        if (!bLinked) {
            return;
        }
        if (!mCallsType.equals(callsType)) {
            bCallsSearching = true;
            mCallsType = callsType;
            GetCallsFromUart();
            NotifyObservers(BtMessage.BTU_CALLS_START, "");
        }
    }

    private void GetCallsFromUart() {
        // The list is emptied even when the category matches none of the three names, and in that
        // case nothing is sent.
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
        // PC or PE ends the search. PC also ends a phonebook search in HandleBookData, because
        // every reply reaches both handlers.
        if (strT.equals("PC") || strT.equals("PE")) {
            bCallsSearching = false;
            NotifyObservers(BtMessage.BTU_CALLS_EXIT, "");
        } else if (strT.equals("PD")) {
            // Each PD reply appends one number, taken after the two-character prefix.
            String strPhoneNumber = strReceiveNum.substring(2);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("CALLS_NUM", strPhoneNumber);
            mCallsListData.add(map);
            NotifyObservers(BtMessage.BTU_CALLS_UPDAT, strPhoneNumber);
        }
    }

    //===========================================
    // 通讯录处理
    //===========================================

    private void DailOneCallFromBook(int nIndex) {
        // Same bounds check as the calls list, but reading BOOK_NUM, which only BC5 entries carry.
        if (nIndex < 0 || nIndex >= mBookListData.size()) {
            return;
        }

        HashMap<String, Object> item = mBookListData.get(nIndex);
        String strPhoneNum = (String) item.get("BOOK_NUM");
        DailOneCall(strPhoneNum);
    }

    private void DailOneCallFromBook(String object) {
        // An empty number is skipped here before DailOneCall repeats the check.
        if (object.length() > 0) {
            DailOneCall(object);
        }
    }

    private void GetBookFromModel() {
        // Both lists are cleared because BC6 phonebook entries are stored in the calls list. No
        // link check is made. BC5 uses GetBookFromPhone, and every other btType uses
        // GetBookFromPhone6.
        bBookSearching = true;
        mCallsListData.clear();
        mBookListData.clear();
        if (BC5.equals(btType)) {
            m_pBtSerial.GetBookFromPhone();
        } else {
            m_pBtSerial.GetBookFromPhone6();
        }
        NotifyObservers(BtMessage.BTU_BOOK_START, "");
    }

    private void HandleBookData(String strT, String strReceiveNum) {
        if (BC5.equals(btType)) {
            // For BC5, each PA reply asks the module for the next entry.
            if (strT.equals("PA")) {
                // BC5 免提需要设置这个命令
                m_pBtSerial.GetOneBookCall();
            }
        }
        if (strT.equals("PC")) {
            bBookSearching = false;
            NotifyObservers(BtMessage.BTU_BOOK_EXIT, "");
        } else if (strT.equals("PB")) {
            // strTemp drops the "PB" prefix. Characters 2-3 of it give the number length, and the
            // number is the last that many characters. For example, "PBxx05Anna12345" gives length
            // 5, number "12345" and name part "xx05Anna". Non-digits there throw
            // NumberFormatException, and a length beyond the string throws from substring.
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
            // BC5 stores under BOOK_NUM in the book list, and BC6 under CALLS_NUM in the calls
            // list. Other types store nothing but still broadcast.
            if (BC5.equals(btType)) {
                map.put("BOOK_NUM", strTempNum);
                mBookListData.add(map);
            } else if (BC6.equals(btType)) {
                map.put("CALLS_NUM", strTempNum);
                mCallsListData.add(map);
            }
            // The broadcast carries strTemp with the name and the number.
            NotifyObservers(BtMessage.BTU_BOOK_UPDAT, strTemp);
        }
    }

    /**
     * 处理音乐数据
     */
    private void HandleMusicData(String strT, String strReceiveNum) {
        // Play-state replies MA and MB are forwarded as bare codes.
        if ("MA".equals(strT) || "MB".equals(strT)) {
            NotifyObservers(BtMessage.BTU_MUSIC_STATUS, strT);
        }
    }

    //===========================================
    // 接口函数（收命令）
    //===========================================

    private void HandlePairDevice(String strT, String strReceiveNum) {
        // Called for every reply, so each reply, whatever its code, is also broadcast as
        // BTU_PAIR_DEVICE.
        NotifyObservers(BtMessage.BTU_PAIR_DEVICE, strReceiveNum);
    }

    public void HadleData(String strReceiveNum, int nNameNum) {
        // Reply entry point. A null reply is ignored, and one shorter than two characters makes
        // substring throw.
        Log.e(TAG, MessageFormat.format("bt rece data is {0}", strReceiveNum));

        if (strReceiveNum != null) {
            String strT = strReceiveNum.substring(0, 2);
            // IB and IA are compared against the whole reply, so they only match when nothing
            // follows the code.
            if ("IB".equals(strReceiveNum)) {
                Intent intent = new Intent("com.lormevex.bluetooth.linked");
                m_context.sendBroadcast(intent);
            } else if ("IA".equals(strReceiveNum)) {
                Intent intent = new Intent("com.lormevex.bluetooth.unlink");
                m_context.sendBroadcast(intent);
            } else if ("IS".equals(strReceiveNum)) {
                // For BC5, a module "IS" triggers a connect attempt. For BC6 it is reported as a
                // successful init.
                if (BC5.equals(btType)) {
                    ConnectToHandset();
                } else if (BC6.equals(btType)) {
                    Log.d("test1", strReceiveNum);
                    NotifyObservers(BtMessage.BTU_INIT_SUCCESS, strReceiveNum);
                }
            } else if (strReceiveNum.startsWith("S")
                    && !strReceiveNum.startsWith("SA")) {
                Intent intent = new Intent("com.lormevex.bluetooth.unlink");
                m_context.sendBroadcast(intent);
            } else if (strReceiveNum.startsWith("IX")) {
                NotifyObservers(BtMessage.BTU_SEARCH_LIST, strReceiveNum);
            } else if (strReceiveNum.startsWith("JI")) {
                NotifyObservers(BtMessage.BTU_CONN_DEVICES, strReceiveNum);
            } else if (strReceiveNum.startsWith("IY")) {
                NotifyObservers(BtMessage.BTU_SEARCH_SUCCESS, strReceiveNum);
            } else if ("IC".equals(strT) || "ID".equals(strT)) {
                // These statics are set even during a call, when HandlePhoneData skips IC and ID.
                // They use the same four-character offset.
                String ic_id = strReceiveNum.substring(4);
                Log.d(TAG, "ic_id:" + ic_id);
                currBtstatu = 10;
                inOutPhoneNum = ic_id;

            }
            // Every reply goes to all six handlers and each one ignores codes that aren't its own.
            // A shared code like "PC" therefore ends both the calls search (BTU_CALLS_EXIT) and the
            // book search (BTU_BOOK_EXIT). The phone handler runs first, so call state is already
            // updated when the later handlers notify.
            HandlePhoneData(strT, strReceiveNum);
            HandleSetupData(strT, strReceiveNum);
            HandleCallsData(strT, strReceiveNum);
            HandleBookData(strT, strReceiveNum);
            HandleMusicData(strT, strReceiveNum);
            HandlePairDevice(strT, strReceiveNum);
        }
    }

    /**
     * Command entry point keyed by BtMessage codes, including a few BTU_ codes used as commands.
     * Unknown codes are ignored.
     */
    public void WriteData(int wparam, String lparam) {

        Log.d(TAG, "writeData code:=" + wparam);
        switch (wparam) {
            case BtMessage.BTW_UNLINK:
                DisconnectFromHandset();
                break;
            case BtMessage.BTW_LINK:
                ConnectToHandset();
                break;
            case BtMessage.BTW_DAIL_ONE:
                // Whichever call applies takes effect. When idle and linked, this dials. When
                // ringing, the ID reply has already set bTalking, which blocks the dial, and the
                // state is BT_INCOMING, so the call is answered.
                DailOneCall(lparam);
                AnswerCall();
                break;
            case BtMessage.BTW_DAIL_DTMF:
                SendDTMF(lparam);
                break;
            case BtMessage.BTW_TALK_EXIT:
                // Rejects a ringing call, otherwise ends the current one.
                RejectCall();
                EndCall();
                break;
            case BtMessage.BTW_REDAIL:
                Redial();
                break;
            case BtMessage.BTW_AUDIO:
                if (BC6.equals(btType)) {
                    TransferAudio6();
                } else {
                    TransferAudio();
                }
                break;
            case BtMessage.BTW_GET_STATUS:
                // The query or unmute goes out, and the cached status is broadcast at once without
                // waiting for the reply.
                if (BC6.equals(btType)) {
                    m_pBtSerial.getCurrStatus();
                } else if (BC5.equals(btType)) {
                    m_pBtSerial.setBtMusicUnmute();
                }
                NotifyObservers(BtMessage.BTU_BT_STATUS, mBtStatus);

                break;
            case BtMessage.BTW_GET_BAUDRATE:
                if (BC5.equals(btType)) {
                    m_pBtSerial.getBaudrateInfo();
                }
                break;
            case BtMessage.BTW_SET_LOCALNAME:
                m_pBtSerial.changeLocalName(lparam);
                break;
            case BtMessage.BTW_SET_CODE:
                m_pBtSerial.ChangePinCode(lparam);
                break;
            case BtMessage.BTW_GET_CODE:
                m_pBtSerial.GetPinCode();
                break;
            case BtMessage.BTW_SET_AUTO:
                // Toggles relative to the confirmed state, so two presses without an OK in between
                // send the same request twice.
                EnableAutoToUart(!mAutoEnable);// 自动接听开关
                break;
            case BtMessage.BTW_GET_AUTO:
                if (mAutoEnable) {
                    NotifyObservers(BtMessage.BTU_AUTO_ENABLE, "");
                } else {
                    NotifyObservers(BtMessage.BTU_AUTO_DISABLE, "");
                }
                break;
            case BtMessage.BTW_SET_AUTO_CONN:
                // ---------------自动连接开关------------------------------
                EnableAutoConn(!mAutoConnEnable);// 自动连接开关
                break;
            case BtMessage.BTW_GET_AUTO_CONN:
                if (mAutoConnEnable) {
                    NotifyObservers(BtMessage.BTU_AUTO_CONN_ENABLE, "");
                } else {
                    NotifyObservers(BtMessage.BTU_AUTO_CONN_DISABLE, "");
                }
                break;
            case BtMessage.BTW_GET_A2DP_STATU:
                // 获取播放的状态
                m_pBtSerial.GetA2DPstatu();
                break;
            case BtMessage.BTW_PLAY_MUSIC:
                m_pBtSerial.PlayPause();
                break;
            case BtMessage.BTW_STOP_MUSIC:
                m_pBtSerial.StopMusic();
                break;
            case BtMessage.BTW_PREV_MUSIC:
                m_pBtSerial.PrevMusic();
                break;
            case BtMessage.BTW_NEXT_MUSIC:
                m_pBtSerial.NextMusic();
                break;
            case BtMessage.BTW_MUTE_MUSIC:
                // 不让播音乐
                m_pBtSerial.mute();
                break;
            case BtMessage.BTW_UNMUTE_MUSIC:
                m_pBtSerial.unMute();
                break;
            case BtMessage.BTW_GET_CALLS:
                // lparam names the category, such as "CALLS_IN", "CALLS_OUT" or "CALLS_MISS".
                GetCallsFromModel(lparam);
                break;
            case BtMessage.BTW_DAIL_CALLS:
                DailOneCallFromCalls(lparam);
                break;
            case BtMessage.BTW_GET_BOOK:
                GetBookFromModel();
                break;
            case BtMessage.BTW_DAIL_BOOK:// 通过蓝牙拨打电话
                DailOneCallFromBook(lparam);
                break;
            case BtMessage.BTW_RESET_BT:
                Log.d(TAG, "CODE:" + wparam + "- DATA2:" + lparam);
                // Only the status string is reset. The flags stay as they are, and no broadcast is
                // sent.
                mBtStatus = "BT_UNLINK";
                // 重启蓝牙
                m_pBtSerial.resetBt();

                break;
            case BtMessage.BTW_GET_AUTO_SETTING:
                if (BC5.equals(btType)) {
                    m_pBtSerial.getAutoSetting();
                }
                break;
            case BtMessage.BTW_GET_PLAY_STATUS:
                // 获取播放状态
                if (BC5.equals(btType)) {
                    m_pBtSerial.PlayStatus();
                }

                break;
            case BtMessage.BTW_STOP:
                m_pBtSerial.stopBT();
                break;
            case BtMessage.BTW_START:
                m_pBtSerial.openBT();
                break;
            // From here on, BTU_ codes act as outgoing commands, with lparam passed to BtSerial as
            // a device argument where needed.
            case BtMessage.BTU_SEARCH_BEGIN:
                m_pBtSerial.beginSearchDevice();
                break;
            case BtMessage.BTU_SEARCH_END:
                m_pBtSerial.endSearchDevice();
                break;
            case BtMessage.BTU_CONN_LIST:
                m_pBtSerial.getConnList();
                break;
            case BtMessage.BTU_PAIRTO_DEVICE:
                m_pBtSerial.pairDevice(lparam);
                break;
            case BtMessage.BTU_DELETE_PAIR:
                m_pBtSerial.deletePairDevice(lparam);
                break;
            case BtMessage.BTU_OBD_DEVICE:
                m_pBtSerial.obdDevice(lparam);
                break;
        }
    }

}
