/*
 * Holds one scanned device for the home list. HomeActivity creates it with the name the scan
 * reported, replaces that name after a rename write, and fills firmware and serial from the reads
 * made after connecting.
 */
package com.quaviro.knogdroid.dto;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth LE device found by the scan, with the name shown in the list and the firmware and
 * serial numbers read from it once connected.
 */
public class BLEDeviceDTO {

	private BluetoothDevice device;
	/**
	 * May be null when the device reported no name.
	 */
	private String deviceName;
	/**
	 * Firmware and serial stay null until the reads that follow a connection complete.
	 */
	private String firmware;
	private String serial;

	public BLEDeviceDTO(BluetoothDevice device, String deviceName) {
		this.device = device;
		this.deviceName = deviceName;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
