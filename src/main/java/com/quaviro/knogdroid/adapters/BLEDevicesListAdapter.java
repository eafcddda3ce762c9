/*
 * Shows BLE devices as list rows, each with a name, a connection switch and an arrow that opens a
 * rename dialog. Row widgets are created once per recycled view and found again through a
 * ViewHolder kept in the view's tag. Toggling a switch reports the row view and the new state to
 * the hosting Context, and records in enableSwitch and bleDeviceDTO which device was switched.
 * getView reads that shared state on later passes to decide which rows' controls are enabled.
 */
package com.quaviro.knogdroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quaviro.knogdroid.dto.BLEDeviceDTO;
import com.quaviro.knogdroid.utils.CommonUtils;
import com.quaviro.knogdroid.utils.IOnBLEConnectionChangedListener;
import com.valnotec.expose.R;

import java.util.List;

public class BLEDevicesListAdapter extends ArrayAdapter<BLEDeviceDTO> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private LayoutInflater inflater;
	private int layoutId;
	private Context cntx;
	private IOnBLEConnectionChangedListener iOnBLEConnectionChangedListener;
	/**
	 * While true, every row's switch is usable; it turns false when any switch is checked, so on
	 * later getView passes only the switched device's row stays usable.
	 */
	public boolean enableSwitch = true;
	/**
	 * Device of the row whose switch changed last; getView compares it with each row by device
	 * address when enableSwitch is false.
	 */
	private BLEDeviceDTO bleDeviceDTO = null;

	public BLEDevicesListAdapter(Context context, int resource, List<BLEDeviceDTO> objects) {
		super(context, resource, objects);

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = resource;
		cntx = context;
		// The Context must implement IOnBLEConnectionChangedListener, or this cast throws
		// ClassCastException at construction.
		iOnBLEConnectionChangedListener = (IOnBLEConnectionChangedListener) cntx;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);

			holder = new ViewHolder();

			holder.bleDeviceNameTV = (TextView) convertView.findViewById(R.id.ble_device_name_tv);
			holder.bleDeviceIV = (ImageView) convertView.findViewById(R.id.ble_device_iv);
			holder.bleDeviceBatteryIV = (ImageView) convertView.findViewById(R.id.ble_device_battery_iv);
			holder.bleDeviceArrowIV = (ImageView) convertView.findViewById(R.id.ble_device_arrow_iv);
			holder.bleDeviceSwitch = (Switch) convertView.findViewById(R.id.ble_device_switch);
			holder.bleDeviceArrowRL = (RelativeLayout) convertView.findViewById(R.id.ble_device_arrow_rl);
			holder.bleDeviceArrowIV.setOnClickListener(this);
			holder.bleDeviceArrowRL.setOnClickListener(this);
			// The adapter itself handles clicks and switch changes for all rows, and tells rows
			// apart through the tags set at the end of getView.
			holder.bleDeviceSwitch.setOnCheckedChangeListener(this);
			
			convertView.setTag(holder);
		} else {
			// view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}

		BLEDeviceDTO dto = getItem(position);

		// The fallback name is written into the DTO itself, so it stays for later calls.
		if (dto.getDeviceName() == null) {
			dto.setDeviceName("Unknown");
		}

		// set device name
		holder.bleDeviceNameTV.setText(dto.getDeviceName());

		// Example: with no switch on, every switch is enabled and every arrow is off; after device
		// A is switched on, only A's row has its switch and arrow enabled and every other row is
		// fully disabled.
		if (enableSwitch) {
			holder.bleDeviceSwitch.setEnabled(true);
			holder.bleDeviceArrowIV.setEnabled(false);
			holder.bleDeviceArrowRL.setEnabled(false);
		} else {
			if (bleDeviceDTO != null && bleDeviceDTO.getDevice().getAddress().equals(dto.getDevice().getAddress())) {

				holder.bleDeviceSwitch.setEnabled(true);
				holder.bleDeviceArrowIV.setEnabled(true);
				holder.bleDeviceArrowRL.setEnabled(true);

			} else {
				holder.bleDeviceSwitch.setEnabled(false);
				holder.bleDeviceArrowIV.setEnabled(false);
				holder.bleDeviceArrowRL.setEnabled(false);
			}
		}
		
		//adding dto on tag
		holder.bleDeviceArrowIV.setTag(dto);
		holder.bleDeviceArrowRL.setTag(dto);
		holder.bleDeviceSwitch.setTag(convertView);

		return convertView;
	}

	private class ViewHolder {
		TextView bleDeviceNameTV;
		ImageView bleDeviceIV;
		ImageView bleDeviceBatteryIV;
		ImageView bleDeviceArrowIV;
		RelativeLayout bleDeviceArrowRL;
		Switch bleDeviceSwitch;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		// Both arrow views carry the row's DTO as their tag, so either one opens the rename dialog
		// for that device.
		BLEDeviceDTO bleDeviceDTO = (BLEDeviceDTO) v.getTag();

		switch (id) {
		case R.id.ble_device_arrow_iv:
		case R.id.ble_device_arrow_rl:

			CommonUtils.getDeviceRenameDialog(cntx, bleDeviceDTO);

			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		View convertView = (View) buttonView.getTag();

		if (isChecked) {
			enableSwitch = false;
		} else {
			enableSwitch = true;
		}

		// The listener is told before bleDeviceDTO is updated below.
		iOnBLEConnectionChangedListener.onBLEConnectionChanged(convertView, isChecked);

		ImageView bleDeviceArrowIV = (ImageView) convertView.findViewById(R.id.ble_device_arrow_iv);
		// The arrow's tag holds the DTO this row showed at its last getView.
		this.bleDeviceDTO = (BLEDeviceDTO) bleDeviceArrowIV.getTag();
	}

}
