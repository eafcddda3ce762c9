/*
 * Holds Bluetooth GATT service and characteristic UUIDs, single-byte light command payloads, and
 * shared mutable light-level state as statics. Callers read the constants directly. The name map
 * backing lookup is static, so every caller shares it.
 */
package com.quaviro.knogdroid.utils;

import java.util.HashMap;
import java.util.UUID;

public class RBLGattAttributes {
	/**
	 * Keyed by UUID string and read only through lookup; nothing here puts entries into it.
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>();

	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("9313ef4a-dfd8-426c-be86-e63797922369");

	public static final UUID GAP_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");

	public static final UUID Battery_Service_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	public static final UUID Battery_Level_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	public static final UUID Battery_Level_UUID2 = UUID.fromString("4e8f0ea8-b4b6-42b1-bf17-e14e5fa9ac50");
	public static final UUID Device_Information_Service_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
	public static final UUID Device_SerialNumber_UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
	public static final UUID Device_Firmware_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public static final UUID Device_Name_UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

	public static final UUID Write_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");

	public static final UUID Smartphone_Light_Service = UUID.fromString("51483cfb-bd7f-4981-abc5-092908c5d57a");

	/**
	 * Each command is a one-element byte array, so it can be passed as a characteristic value as
	 * it is.
	 */
	public static final byte[] Light_Off = { 0 };
	public static final byte[] Light_On_10_percent = { 1 };
	public static final byte[] Light_On_25_percent = { 2 };
	public static final byte[] Light_On_40_percent = { 3 };
	public static final byte[] Light_On_55_percent = { 4 };
	public static final byte[] Light_On_70_percent = { 5 };
	public static final byte[] Light_On_85_percent = { 6 };
	public static final byte[] Light_On_100_percent = { 7 };
	/**
	 * Public mutable state with no locking, so any caller can overwrite it; it starts at the same
	 * byte as Light_On_100_percent.
	 */
	public static byte[] LightLevel = { 7 };
	public static int LightLevelInt;
	public static final byte[] Light_Strobe = { 9 };
	public static final byte[] Light_Flash = { 8 };
	public static final byte[] Light_TestBattery = { 30 };
	/**
	 * Starts at 7, the same value LightLevel starts with.
	 */
	public static int OldLightLevel = 7;

	/**
	 * Groups the two service UUIDs as one array.
	 */
	public static UUID[] DeviceUUIDs = { Device_Information_Service_UUID, Smartphone_Light_Service };

	/**
	 * Returns the stored name for the UUID string, or defaultName when there is no entry; HashMap
	 * also accepts a null key and returns defaultName for it.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}

}
