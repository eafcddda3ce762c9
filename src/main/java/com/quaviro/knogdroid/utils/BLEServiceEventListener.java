/*
 * Callback contract for Bluetooth LE events, with one method for each kind of report: found
 * devices with signal strength, advertisement bytes and service UUIDs, connection state, read
 * values, characteristic discovery and RSSI updates.
 */
package com.quaviro.knogdroid.utils;

import android.os.ParcelUuid;

public interface BLEServiceEventListener {

	public void onDeviceFound(String name, String address, int rssi, int rssi_dbm, byte[] advData, ParcelUuid[] uuids);

	public void onDeviceConnectStateChange(String pAddress, int pConnectState);

	public void onDeviceReadValue(int bytes[]);

	public void onDeviceCharacteristicFound();

	public void onDeviceRssiUpdate(String pAddress, int rssi_dbm, int rssi_status);

}
