/*
 * Drives HomeActivity's device list through Robolectric's Bluetooth shadows. Setup reports two
 * devices to the scan callback, one of them twice. The tests then toggle row switches and let a
 * shadow GATT connect with chosen services. They check the list rows, the GATT connections, and
 * the rename dialog and its write.
 */
package com.valnotec.expose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaviro.knogdroid.utils.RBLGattAttributes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BLEDevicesTest {

	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private ListView list;
	private BluetoothDevice light;
	private BluetoothDevice unnamed;

	@Before
	public void openHomeAndFindTwoDevices() {
		// Enables the shadow adapter before the activity starts its scan in onCreate.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		list = (ListView) home.findViewById(R.id.ble_devices_lv);
		light = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(light).setName("Light");
		unnamed = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		find(light);
		find(unnamed);
		// light is reported a second time to check that it is listed only once; unnamed has no
		// name set.
		find(light);
	}

	private void find(BluetoothDevice device) {
		// getSingleLeScanCallback returns the one callback the activity registered, and idling the
		// main looper runs any list update it posted.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int position) {
		return list.getChildAt(position);
	}

	private String name(int position) {
		return ((TextView) row(position).findViewById(R.id.ble_device_name_tv)).getText().toString();
	}

	/**
	 * Setting the switch goes through the row's listener to connect or disconnect, as the tests
	 * below check.
	 */
	private void setSwitch(int position, boolean on) {
		((Switch) row(position).findViewById(R.id.ble_device_switch)).setChecked(on);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static BluetoothGattService service(UUID uuid, UUID characteristicUuid, int property, String value) {
		// A primary service with one characteristic holding value, for the shadow GATT to offer.
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid, property, 0);
		characteristic.setValue(value);
		service.addCharacteristic(characteristic);
		return service;
	}

	/**
	 * Switches the light's row on and lets it connect; the device offers its firmware and serial
	 * numbers and, with writableName, a name that can be written.
	 */
	private Dialog connectAndOpenRename(boolean writableName) {
		setSwitch(0, true);
		// The connection made by connectGatt when the switch went on.
		BluetoothGatt gatt = shadowOf(light).getBluetoothGatts().get(0);
		BluetoothGattService information = service(RBLGattAttributes.Device_Information_Service_UUID,
				RBLGattAttributes.Device_Firmware_UUID, BluetoothGattCharacteristic.PROPERTY_READ, "1.4.2");
		BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(RBLGattAttributes.Device_SerialNumber_UUID,
				BluetoothGattCharacteristic.PROPERTY_READ, 0);
		serial.setValue("SN-0042");
		information.addCharacteristic(serial);
		// Discoverable services are what discoverServices reports once the connection comes up.
		shadowOf(gatt).addDiscoverableService(information);
		if (writableName) {
			shadowOf(gatt).addDiscoverableService(service(RBLGattAttributes.Write_UUID,
					RBLGattAttributes.Device_Name_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, "Light"));
		}
		// Reporting the connection starts the activity's chain: discover services, read firmware,
		// then read serial, so both are set before the dialog opens.
		shadowOf(gatt).notifyConnection(light.getAddress());
		// Only the connected row's arrow is enabled, so this opens the rename dialog for light.
		row(0).findViewById(R.id.ble_device_arrow_iv).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void scanListsEachDeviceOnceAndStopsWithTheScreen() {
		assertEquals(2, list.getCount());
		assertEquals("Light", name(0));
		// The unnamed device's row shows Unknown.
		assertEquals("Unknown", name(1));

		controller.destroy();
		// Destroying the screen must leave no scan callback registered.
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void switchOnConnectsAndDisablesOtherRowsOffDisconnects() {
		// Before any switch is on, even the named device's arrow is disabled.
		assertFalse(row(0).findViewById(R.id.ble_device_arrow_iv).isEnabled());
		setSwitch(0, true);
		assertEquals(1, shadowOf(light).getBluetoothGatts().size());
		assertTrue(row(0).findViewById(R.id.ble_device_switch).isEnabled());
		assertTrue(row(0).findViewById(R.id.ble_device_arrow_iv).isEnabled());
		assertFalse(row(1).findViewById(R.id.ble_device_switch).isEnabled());
		// With row 0 on, row 1's switch and its arrow container are both disabled.
		assertFalse(row(1).findViewById(R.id.ble_device_arrow_rl).isEnabled());

		setSwitch(0, false);
		// Switching off closes the connection and re-enables the other rows, with row 0's arrow
		// disabled again.
		assertTrue(shadowOf(shadowOf(light).getBluetoothGatts().get(0)).isClosed());
		assertTrue(row(1).findViewById(R.id.ble_device_switch).isEnabled());
		assertFalse(row(0).findViewById(R.id.ble_device_arrow_iv).isEnabled());
	}

	@Test
	public void renameDialogShowsNumbersReadAfterConnectAndWritesTheName() {
		Dialog rename = connectAndOpenRename(true);
		assertEquals("Light", ((EditText) rename.findViewById(R.id.ble_rename_et)).getText().toString());
		assertEquals("1.4.2", ((TextView) rename.findViewById(R.id.firmware_number_tv)).getText().toString());
		assertEquals("SN-0042", ((TextView) rename.findViewById(R.id.serial_number_tv)).getText().toString());

		((EditText) rename.findViewById(R.id.ble_rename_et)).setText(" Front light ");
		// The surrounding spaces are trimmed before the name is written.
		rename.findViewById(R.id.rename_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals("Front light".getBytes(),
				shadowOf(shadowOf(light).getBluetoothGatts().get(0)).getLatestWrittenBytes());
		assertEquals("Front light", name(0));
		// Once the write has been started, the row shows the new name and the dialog closes.
		assertFalse(rename.isShowing());
	}

	@Test
	public void renameRefusesABlankNameAndCancelCloses() {
		Dialog rename = connectAndOpenRename(true);
		((EditText) rename.findViewById(R.id.ble_rename_et)).setText("  ");
		rename.findViewById(R.id.rename_btn).performClick();
		assertEquals(home.getString(R.string.please_enter_device_name), ShadowToast.getTextOfLatestToast());
		// A blank name leaves the dialog open with the warning toast.
		assertTrue(rename.isShowing());

		rename.findViewById(R.id.cancel_btn).performClick();
		assertFalse(rename.isShowing());
		// Cancel closes the dialog without changing the shown name.
		assertEquals("Light", name(0));
	}

	@Test
	public void renameWithoutAWritableNameSaysItFailed() {
		// Without the Write_UUID service there is no name characteristic, so the rename fails.
		Dialog rename = connectAndOpenRename(false);
		((EditText) rename.findViewById(R.id.ble_rename_et)).setText("Front light");
		rename.findViewById(R.id.rename_btn).performClick();
		assertEquals(home.getString(R.string.failed_to_rename_the_device), ShadowToast.getTextOfLatestToast());
		assertEquals("Light", name(0));
	}
}
