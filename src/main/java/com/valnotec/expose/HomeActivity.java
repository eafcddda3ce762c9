/*
 * Runs the home screen. onCreate wires the menu rows to onClick and starts a filtered LE scan
 * whose callback fills devices, the list shared with the adapter. Turning a row's switch on calls
 * onBLEConnectionChanged, which opens one GATT connection and records connectedDevice;
 * gattCallback then discovers services and reads firmware and serial into that device. The rename
 * dialog reports back through onPopupClosed, which writes the new name to the device and, once the
 * write has started, to the list. onDestroy stops the scan and closes any connection.
 */
package com.valnotec.expose;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quaviro.knogdroid.adapters.BLEDevicesListAdapter;
import com.quaviro.knogdroid.dto.BLEDeviceDTO;
import com.quaviro.knogdroid.utils.CameraFormatView;
import com.quaviro.knogdroid.utils.CommonUtils;
import com.quaviro.knogdroid.utils.IOnBLEConnectionChangedListener;
import com.quaviro.knogdroid.utils.IOnRenamePopupClosed;
import com.quaviro.knogdroid.utils.RBLGattAttributes;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Home screen: the menu rows, the format overlay and the list of Bluetooth LE devices found by the
 * scan. A row's switch connects to its device, and its arrow opens the rename dialog.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
		IOnBLEConnectionChangedListener, IOnRenamePopupClosed {

	private CameraFormatView cameraFormatView;
	/**
	 * The same list object is handed to the adapter, so additions appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<BLEDeviceDTO> devices = new ArrayList<BLEDeviceDTO>();
	private BLEDevicesListAdapter bleDevicesListAdapter;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * The connection opened by the last switch turned on; null after that switch is turned off.
	 */
	private BluetoothGatt bluetoothGatt;
	/**
	 * The device whose switch is on; only its row's arrow is enabled, so the rename dialog is
	 * always for this device.
	 */
	private BLEDeviceDTO connectedDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		cameraFormatView = (CameraFormatView) findViewById(R.id.camera_format_view);
		findViewById(R.id.main_menu_library_tr).setOnClickListener(this);
		findViewById(R.id.main_menu_help_tr).setOnClickListener(this);
		findViewById(R.id.main_menu_settings_tr).setOnClickListener(this);
		findViewById(R.id.main_menu_about_knog_tr).setOnClickListener(this);
		findViewById(R.id.format_ib).setOnClickListener(this);

		bleDevicesListAdapter = new BLEDevicesListAdapter(this, R.layout.ble_devices_list_item, devices);
		((ListView) findViewById(R.id.ble_devices_lv)).setAdapter(bleDevicesListAdapter);

		// The default adapter is null on a device without Bluetooth; the list then stays empty.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			// Only devices advertising one of the RBLGattAttributes.DeviceUUIDs services are
			// reported.
			bluetoothAdapter.startLeScan(RBLGattAttributes.DeviceUUIDs, leScanCallback);
		}
	}

	@Override
	protected void onDestroy() {
		if (bluetoothAdapter != null) {
			// The same callback object must be passed to stop the scan it started.
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
		super.onDestroy();
	}

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The list and the adapter are changed only on the UI thread, whatever thread the scan
			// reports on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The scan reports a device again with every advertisement; it is listed once.
					for (BLEDeviceDTO dto : devices) {
						if (dto.getDevice().getAddress().equals(device.getAddress())) {
							return;
						}
					}
					devices.add(new BLEDeviceDTO(device, device.getName()));
					bleDevicesListAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	/**
	 * Once connected, reads the firmware and then the serial number of the device information
	 * service; each read is started when the one before it has finished.
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Reads need the services discovered first; onServicesDiscovered then starts them.
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The status is not looked at. If the information service or the firmware
			// characteristic is missing, nothing is read and firmware and serial stay null.
			readCharacteristic(gatt, RBLGattAttributes.Device_Firmware_UUID);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (RBLGattAttributes.Device_Firmware_UUID.equals(characteristic.getUuid())) {
				// getStringValue(0) takes the whole value, from its first byte, as text.
				// connectedDevice is the DTO chosen when the switch went on.
				connectedDevice.setFirmware(characteristic.getStringValue(0));
				readCharacteristic(gatt, RBLGattAttributes.Device_SerialNumber_UUID);
			} else if (RBLGattAttributes.Device_SerialNumber_UUID.equals(characteristic.getUuid())) {
				connectedDevice.setSerial(characteristic.getStringValue(0));
			}
		}
	};

	private void readCharacteristic(BluetoothGatt gatt, UUID uuid) {
		BluetoothGattService service = gatt.getService(RBLGattAttributes.Device_Information_Service_UUID);
		BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(uuid);
		if (characteristic != null) {
			gatt.readCharacteristic(characteristic);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_library_tr:
			startActivity(new Intent(this, LibraryActivity.class));
			break;
		case R.id.main_menu_help_tr:
			CommonUtils.getHelpDialog(this);
			break;
		case R.id.main_menu_settings_tr:
			CommonUtils.getSettingsDialog(this);
			break;
		case R.id.main_menu_about_knog_tr:
			CommonUtils.getAboutKnogDialog(this);
			break;
		case R.id.format_ib:
			// Steps through square, grid, then no format.
			if (CameraFormatView.MODE_RESULT == CameraFormatView.MODE_NONE) {
				CameraFormatView.MODE_RESULT = CameraFormatView.MODE_SQUARE;
			} else if (CameraFormatView.MODE_RESULT == CameraFormatView.MODE_SQUARE) {
				CameraFormatView.MODE_RESULT = CameraFormatView.MODE_GRID;
			} else {
				cameraFormatView.clearFormat();
			}
			cameraFormatView.invalidator();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBLEConnectionChanged(View view, boolean isChecked) {
		// The row's arrow view carries its BLEDeviceDTO as its tag, which identifies the device
		// the switch belongs to.
		BLEDeviceDTO dto = (BLEDeviceDTO) view.findViewById(R.id.ble_device_arrow_iv).getTag();
		if (isChecked) {
			connectedDevice = dto;
			// autoConnect false asks for a direct connection now; the result arrives later through
			// gattCallback.
			bluetoothGatt = dto.getDevice().connectGatt(this, false, gattCallback);
		} else if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
			// Nulling the field makes a later rename fail with a toast and keeps onDestroy from
			// closing the connection twice.
			bluetoothGatt = null;
		}
		// The redraw applies the adapter's rule: with a switch on, the other rows are disabled.
		bleDevicesListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPopupClosed(View v, Dialog mDialog) {
		switch (v.getId()) {
		case R.id.rename_btn:
			String name = ((EditText) mDialog.findViewById(R.id.ble_rename_et)).getText().toString().trim();
			// The name is trimmed, so spaces alone count as empty. The break without a dismiss
			// keeps the dialog open for another try.
			if (name.length() == 0) {
				CommonUtils.getToastMessage(this, getString(R.string.please_enter_device_name));
				break;
			}
			// The name is written to Device_Name_UUID under the Write_UUID service, not to the
			// information service that the reads use.
			BluetoothGattService service = bluetoothGatt == null ? null
					: bluetoothGatt.getService(RBLGattAttributes.Write_UUID);
			BluetoothGattCharacteristic characteristic = service == null ? null
					: service.getCharacteristic(RBLGattAttributes.Device_Name_UUID);
			// A missing service or characteristic, a refused setValue, or a write that could not
			// be started all give the failure toast and leave the dialog open.
			if (characteristic == null || !characteristic.setValue(name.getBytes())
					|| !bluetoothGatt.writeCharacteristic(characteristic)) {
				CommonUtils.getToastMessage(this, getString(R.string.failed_to_rename_the_device));
				break;
			}
			// The shown name changes once the write has been started, without waiting for
			// onCharacteristicWrite.
			connectedDevice.setDeviceName(name);
			bleDevicesListAdapter.notifyDataSetChanged();
			mDialog.dismiss();
			break;
		case R.id.cancel_btn:
			mDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
