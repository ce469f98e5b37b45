/*
 * Defines the numeric type codes carried in MCU serial frames and the action strings used to
 * broadcast them, and resolves one to the other in the static SetActionType lookup. Apart from
 * that method the class holds only constants and no state, so the lookup is a pure switch. Codes
 * with no case, including every constant below 0x80, resolve to the generic read action, while
 * source data resolves to null.
 */
package com.lormevex.model;

/**
 * Holds integer type codes and the action strings that SetActionType maps them to.
 */
public class McuMessage {

	/**
	 * Of the source codes, only the change-data and data codes appear in SetActionType; the enter
	 * code and the source identifiers have no case and so map to the generic action.
	 */
	public  static final int SERIAL_MCU_SOURCE_CHANGE_DATA = 0x87;	
	public  static final int SERIAL_MCU_SOURCE_DATA = 0x86;	
	public  static final int SERIAL_MCU_SOURCE_ENTER = 0x83;	
	public  static final int SERIAL_MCU_SOURCE_DISC = 0x01;	
	public  static final int SERIAL_MCU_SOURCE_SD = 0x02;	
	public  static final int SERIAL_MCU_SOURCE_USB = 0x03;	
	public  static final int SERIAL_MCU_SOURCE_RADIO = 0x05;	
	public  static final int SERIAL_MCU_SOURCE_BT = 0x0F;	
	public  static final int SERIAL_MCU_SOURCE_IPOD = 0x10;	
	public  static final int SERIAL_MCU_SOURCE_NAVI = 0x12;	
	public  static final int SERIAL_MCU_SOURCE_AUX = 0x0B;	
	public  static final int SERIAL_MCU_SOURCE_OTHER = 0x43;	
	public  static final int SERIAL_MCU_SOURCE_SETTINGS = 0x45;	
	public  static final int SERIAL_MCU_SOURCE_CANBUSFKS = 0x50;	
	public  static final int SERIAL_MCU_SOURCE_AUDIO = 0x44;	
	public  static final int SERIAL_MCU_SOURCE_CANBUS = 0x48;
	public  static final int SERIAL_MCU_SOURCE_MEDAIPLAYER = 0x49;	
	public  static final int SERIAL_MCU_SOURCE_XINGCHE = 0x4a;	
	
	/**
	 * The calibrate, display-set and version codes have no case in SetActionType, so they resolve
	 * to SERIAL_MCU_ACTION.
	 */
	public  static final int SERIAL_MCU_SOURCE_CALIBRATE = 0x9a;	
	public  static final int SERIAL_MCU_DISPLAY_SET = 0x98;	
	public  static final int SERIAL_MCU_VERSION = 0x97;	
	public  static final int SERIAL_MCU_RADIO_RDSINFO = 0x9F;	
	public  static final int SERIAL_MCU_RADIO_ENTER = 0x8C;	
	public  static final int SERIAL_MCU_RADIO_KEY = 0x8D;	
	public  static final int SERIAL_MCU_RADIO_ST_STATE = 0xDD;	
	public  static final int SERIAL_MCU_RADIO_SEARCH_STATE = 0xEF;	
	
	public  static final int SERIAL_MCU_RADIO_DATA = 0x90;	
	public  static final int SERIAL_MCU_RADIO_SCAN = 0xCC;	
	public  static final int SERIAL_MCU_RADIO_INIT_DATA = 0x8F;	
	public  static final int SERIAL_MCU_DEVICE_STATUS = 0x82;	
	public  static final int SERIAL_MCU_DEVICE_LOAD = 0xF1;	
	public  static final int SERIAL_MCU_SETTINGS = 0xF2;	
	public  static final int SERIAL_MCU_BRIGHTNESS = 0xEE;	
	public  static final int SERIAL_MCU_AUDIO_INIT_DATA = 0x89;	
	public  static final int SERIAL_MCU_AUDIO_CHANGE_DATA = 0x8A;	
	public  static final int SERIAL_MCU_SHGM = 0xF6;	
	
	
	public  static final int SERIAL_MCU_BRAKE_DATA = 0xF0;	

	public  static final int SERIAL_MCU_CANBUS_IPOD = 0xB0;
	public  static final int SERIAL_MCU_CANBUS_USB = 0xB1;
	public  static final int SERIAL_MCU_CANBUS_DZ = 0xB5;
	public  static final int SERIAL_MCU_XINGCHE = 0xB6;	
	public  static final int SERIAL_MCU_CANBUS_FKS = 0xB8;	
	public  static final int SERIAL_MCU_CANBUSGLOF = 0xE8;	
	public  static final int SERIAL_MCU_CANBUSTOA9 = 0xEA;	
	public  static final int SERIAL_MCU_CANBUSTYKT = 0xE7;	
	
		
	public  static final int SERIAL_MCU_UPGRADE_RECEIVE1 = 0x94;
	public  static final int SERIAL_MCU_UPGRADE_RECEIVE2 = 0x95;
	public  static final int SERIAL_MCU_UPGRADE_RECEIVE3 = 0x96;
	
	/**
	 * The two answer codes have no case in SetActionType and resolve to the generic action.
	 */
	public  static final int SERIAL_MCU_UPGRADE_ANSWER1 = 0x15;
	public  static final int SERIAL_MCU_UPGRADE_ANDWER2 = 0x16;
	public  static final int SERIAL_MCU_IPOD_DATA = 0xE6; //read ipod data;
	/**
	 * The old and new steering codes, together with their OK variants, all share
	 * SERIAL_MCU_SWC_ACTION.
	 */
	public  static final int SERIAL_MCU_SWC_DATA = 0xA2;
	public  static final int SERIAL_MCU_SWCOK_DATA = 0xA5;
	public  static final int SERIAL_MCU_NEWSWC_DATA = 0xD2;
	public  static final int SERIAL_MCU_NEWSWCOK_DATA = 0xD5;
	

	
	/**
	 * The extra keys of the frames that McuSerial broadcasts.
	 */
	public static final String SERIAL_MCU_DATA = "McuReadData";
	public static final String SERIAL_MCU_DATA_LEN = "McuReadDataLen";
	
	/**
	 * These are the values SetActionType returns; several type codes can share one action, so the
	 * exact code cannot be recovered from the action alone.
	 */
	public static final String SERIAL_MCU_VIDEO_ACTION = "com.lormevex.device.McuReadUartToVideo";	
	public static final String SERIAL_MCU_ACTION = "com.lormevex.device.McuReadUart";	
	public static final String SERIAL_MCU_RADIO_ACTION = "com.lormevex.device.McuReadUartToRadio";
	public static final String SERIAL_MCU_SOURCE_ACTION = "com.lormevex.device.McuReadUartToSource";
	public static final String SERIAL_MCU_AUDIOI_ACTION = "com.lormevex.device.McuReadUartToAudioInit";
	public static final String SERIAL_MCU_AUDIOC_ACTION = "com.lormevex.device.McuReadUartToAudioChange";
	public static final String SERIAL_MCU_KEY_ACTION = "com.lormevex.device.McuReadKeyToApp";
	public static final String SERIAL_MCU_UPGRADE = "com.lormevex.mcu.upgrade";
	public static final String SERIAL_MCU_SWC_ACTION = "com.lormevex.device.McuReadUartToSwc";
	public static final String SERIAL_MCU_CANBUS_ACTION = "com.lormevex.device.McuReadUartToCanBus";
	public static final String SERIAL_MCU_CANBUS_GLOF_ACTION = "com.lormevex.device.McuReadUartToCanBusGLOF";
	public static final String SERIAL_MCU_SHGM_ACTION = "com.lormevex.device.McuReadUartFromSHGM";
	
	public static final String SERIAL_MCU_CANBUS_DZ_ACTION = "com.lormevex.device.McuReadUartToCanBusDZ";
	public static final String SERIAL_MCU_CANBUS_FKS_ACTION = "com.lormevex.device.McuReadUartToCanBusFKS";
	public static final String SERIAL_MCU_CANBUS_TY__TOA9_ACTION = "com.lormevex.device.McuReadUartTOA9";
	public static final String SERIAL_MCU_CANBUS_TY__KT_ACTION = "com.lormevex.device.McuReadUartFromTYKT";
	
	public static final String SERIAL_MCU_DEVICE_ACTION = "com.lormevex.device.McuReadUartToDeviceStatus";
	public static final String SERIAL_MCU_SETTING = "com.lormevex.settings";
	public static final String SERIAL_MCU_IPOD_ACTION = "com.lormevex.device.McuReadUartToIpod";
	public static final String SERIAL_MCU_XINGCHE_ACTION = "com.lormevex.device.McuReadUartToXingChe";
	
	/**
	 * Expects the type as a non-negative int; a byte passed without masking turns negative for
	 * codes of 0x80 and up, so 0xDD arrives as -35, matches no case and falls to the generic
	 * action. Returns null only for SERIAL_MCU_SOURCE_DATA.
	 */
	public static String SetActionType(int type){
		// Preset to the generic action, so any code not listed below, such as 0x83, keeps it
		// through the default branch.
		String str =SERIAL_MCU_ACTION;
		
		// Case labels must be distinct compile-time constants, so two type constants that share a
		// value cannot both be added as cases.
		switch (type) {

		case SERIAL_MCU_SOURCE_DATA:
			// source data has no broadcast action
			str = null;
			break;
		case SERIAL_MCU_SOURCE_CHANGE_DATA:
			str = SERIAL_MCU_SOURCE_ACTION;
			break;
		case SERIAL_MCU_DEVICE_STATUS:
			str = SERIAL_MCU_DEVICE_ACTION;
			break;
			
		// The device-load code is routed to the video action, not to the device action.
		case SERIAL_MCU_DEVICE_LOAD:
			str = SERIAL_MCU_VIDEO_ACTION;
			break;			
			
			
		// Seven radio codes share one action; 0x8D, although named as radio, goes to the key
		// action instead.
		case SERIAL_MCU_RADIO_ST_STATE:
		case SERIAL_MCU_RADIO_INIT_DATA:
		case SERIAL_MCU_RADIO_SEARCH_STATE:
		case SERIAL_MCU_RADIO_RDSINFO:	
		case SERIAL_MCU_RADIO_ENTER:	
		case SERIAL_MCU_RADIO_SCAN:			
		case SERIAL_MCU_RADIO_DATA:	
			str = SERIAL_MCU_RADIO_ACTION;
			break;
		case SERIAL_MCU_SETTINGS:
			str = SERIAL_MCU_SETTING;
			break;
		case SERIAL_MCU_AUDIO_CHANGE_DATA:
			str = SERIAL_MCU_AUDIOC_ACTION;
			break;
		case SERIAL_MCU_AUDIO_INIT_DATA:
			str = SERIAL_MCU_AUDIOI_ACTION;
			break;
		case SERIAL_MCU_RADIO_KEY:
			str = SERIAL_MCU_KEY_ACTION;
			break;
	
		// The CAN bus USB and iPod codes 0xB1 and 0xB0 share the generic CAN bus action, while the
		// other CAN bus variants each get their own.
		case SERIAL_MCU_CANBUS_USB:
		case SERIAL_MCU_CANBUS_IPOD:			
			str = SERIAL_MCU_CANBUS_ACTION;
			break;
		case SERIAL_MCU_CANBUS_DZ:
			str = SERIAL_MCU_CANBUS_DZ_ACTION;
			break;
		case SERIAL_MCU_XINGCHE:
			str = SERIAL_MCU_XINGCHE_ACTION;
			break;
		case SERIAL_MCU_CANBUS_FKS:
			str = SERIAL_MCU_CANBUS_FKS_ACTION;
			break;
			
		case SERIAL_MCU_CANBUSGLOF:
			str = SERIAL_MCU_CANBUS_GLOF_ACTION;
			break;	
		case SERIAL_MCU_SWC_DATA:
		case SERIAL_MCU_NEWSWC_DATA:
		case SERIAL_MCU_SWCOK_DATA:
		case SERIAL_MCU_NEWSWCOK_DATA:		
			str = SERIAL_MCU_SWC_ACTION;
			break;
		// Brake data reuses the device-status action, so 0x82 and 0xF0 yield the same action
		// string.
		case SERIAL_MCU_BRAKE_DATA:
			str = SERIAL_MCU_DEVICE_ACTION;
			break;	
			
		// The three receive codes 0x94 to 0x96 all resolve to the single upgrade action.
		case SERIAL_MCU_UPGRADE_RECEIVE1:
		case SERIAL_MCU_UPGRADE_RECEIVE2:
		case SERIAL_MCU_UPGRADE_RECEIVE3:
			str = SERIAL_MCU_UPGRADE;
			break;
		case SERIAL_MCU_IPOD_DATA:
			str = SERIAL_MCU_IPOD_ACTION;	
			break;
		case SERIAL_MCU_CANBUSTYKT:
			str = SERIAL_MCU_CANBUS_TY__KT_ACTION;	
			break;
		case SERIAL_MCU_SHGM:
			str = SERIAL_MCU_SHGM_ACTION;	
			break;
		case SERIAL_MCU_CANBUSTOA9:
			str = SERIAL_MCU_CANBUS_TY__TOA9_ACTION;	
			break;
		// Also reached for values outside 0 to 255; str keeps its initial generic action.
		default:				

			break;
		}
		return str;
	}
			
}
