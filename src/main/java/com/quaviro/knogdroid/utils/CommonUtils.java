/*
 * Static helpers for the app's dialogs, toasts, logging, library file listing, camera preview
 * sizing, storage checks and media scanning. The delete and rename dialogs keep their Dialog in
 * one shared static field and cast the calling Context to a callback interface. Shared click
 * listeners then route button taps to that Context, so the Context must implement the matching
 * interface, and only the most recently opened such dialog is tracked. The walkthrough keeps its
 * page number in a static field that each new walkthrough resets to 1.
 */
package com.quaviro.knogdroid.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.hardware.Camera.Size;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.knogdroid.dto.BLEDeviceDTO;
import com.quaviro.knogdroid.dto.LibraryItemDTO;
import com.valnotec.expose.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CommonUtils {
	private static final String TAG = "======Expose=====";
	/**
	 * Holds whichever delete or rename dialog was opened last. The shared listeners below act on
	 * this field, not on the dialog that owns the clicked button.
	 */
	private static Dialog dialog = null;
	private static IOnDeleteConfirmation iOnDeleteConfirmation;
	private static IOnRenamePopupClosed iOnRenamePopupClosed;
	/**
	 * Current walkthrough page, shared by every walkthrough dialog. The setup walkthrough runs
	 * from 1 to 6 and the lighting walkthrough from 1 to 5.
	 */
	private static int page=0;
	public static final List<String> PHOTO_FILE_EXTN = Arrays.asList("jpg",
			"jpeg", "png");
	public static final List<String> VIDEO_FILE_EXTN = Arrays.asList("mp4");

	/**
	 * Used for both Cancel and OK of the delete dialog. It dismisses the dialog and passes the
	 * clicked view on, so the receiver must tell the buttons apart by the view.
	 */
	private static OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			iOnDeleteConfirmation.onDelete(v);
		}
	};

	/**
	 * Unlike the delete listener, this one does not dismiss. It hands the dialog to the receiver,
	 * which decides whether to close it, for example after validating the new name.
	 */
	private static OnClickListener bleRenameDialogButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			iOnRenamePopupClosed.onPopupClosed(v, dialog);
		}
	};

	public static void getLogs(String logStr) {
		Log.i(TAG, "======" + logStr + "======");
	}

	/**
	 * Shows a toast message for short time.
	 * 
	 * @param cntx
	 * @param message
	 */
	public static void getToastMessage(Context cntx, String message) {
		Toast.makeText(cntx, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows about knog details.
	 * 
	 * @param cntx
	 */
	public static void getAboutKnogDialog(Context cntx) {
		final Dialog dialog = new Dialog(cntx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_about_knog);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(true);
		dialog.show();
		TextView aboutKnogTV = (TextView) dialog
				.findViewById(R.id.about_knog_content_tv);
		// Newlines in the string resource are turned into <br> before HTML parsing, because
		// Html.fromHtml would otherwise collapse them. The movement method makes any links in the
		// text clickable.
		aboutKnogTV.setText(Html.fromHtml(cntx.getString(
				R.string.about_knog_content).replaceAll("\n", "<br>")));
		aboutKnogTV.setMovementMethod(LinkMovementMethod.getInstance());
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows help information dialog.
	 * 
	 * @param cntx
	 */
	public static void getHelpDialog(final Context cntx) {

		final Dialog dialog = new Dialog(cntx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_help);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.setCancelable(true);
		dialog.show();
		// The help dialog is not dismissed by these buttons, so it stays open beneath the
		// walkthrough or the opened link.
		Button setupBtn = (Button) dialog.findViewById(R.id.setup_btn);
		setupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				walkthroughDialog(cntx, true);
			}
		});
		Button lightSettingsBtn = (Button) dialog.findViewById(R.id.light_settings_btn);
		lightSettingsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				walkthroughDialog(cntx, false);
			}
		});
		Button walkthroughBtn = (Button) dialog.findViewById(R.id.walkthrough_btn);
		walkthroughBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens an external video link with ACTION_VIEW. This needs an app on the device
				// that can handle the URI.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/qsza5yVzLfg"));
				cntx.startActivity(intent);
			}
		});			
	}
	
	/**
	 * Shows a paged walkthrough for either the setup or the light settings.
	 * 
	 * @param cntx
	 * @param isSetup
	 */
	public static void walkthroughDialog(final Context cntx, final boolean isSetup){
		final Dialog dialog = new Dialog(cntx);
		// Resets the shared counter so a fresh walkthrough always starts on page 1, even if an
		// earlier one was closed midway.
		page = 1;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_walkthrough);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.show();
		Button logo_button = (Button) dialog.findViewById(R.id.logo_iv);
		logo_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		final ImageView walkthroughImage = (ImageView) dialog.findViewById(R.id.walkthroughImage);
		final TextView walkthroughText = (TextView) dialog.findViewById(R.id.walkthroughText);
		if(isSetup){
			walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_1);
			walkthroughText.setText("Quickly tap the [expose] button to enable Bluetooth.");
		}else{
			walkthroughText.setText("Choose video or camera mode.");
			walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_1);
		}
		final Button PrevoisBtn = (Button) dialog.findViewById(R.id.Previous_btn);
		// Previous is hidden on page 1. Next becomes visible again when the user steps back from
		// the last page.
		PrevoisBtn.setVisibility(View.INVISIBLE);			
		final Button NextBtn = (Button) dialog.findViewById(R.id.next_btn);
		PrevoisBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The page is decremented first and then matched. Previous is only visible from
				// page 2 upward, so page never drops below 1 here.
				page--;
				if(isSetup){
					if(page == 6){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_6);
						walkthroughText.setText("Once connected successfully, more details will appear.");					
					}else if(page == 5){
						NextBtn.setVisibility(View.VISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_5);
						walkthroughText.setText("Click the switch to start Bluetooth connection.");						
					}else if(page == 4){
						NextBtn.setVisibility(View.VISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_4);
						walkthroughText.setText("Detected devices will appear.");						
					}else if(page == 3){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_3);
						walkthroughText.setText("Scanning for devices will begin.");						
					}else if(page == 2){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_2);
						walkthroughText.setText("Click the device icon to reveal pop-up.");						
					}else if(page == 1){
						// Back on the first page, so there is nothing earlier to show.
						PrevoisBtn.setVisibility(View.INVISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_1);
						walkthroughText.setText("Quickly tap the [expose] button to enable Bluetooth.");
					}
				}else{
					if(page == 5){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_5);
						walkthroughText.setText("Hold or move the upper slider left or right to adjust white balance.");						
					}else if(page == 4){
						NextBtn.setVisibility(View.VISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_4);
						walkthroughText.setText("Hold or move the lower slider left or right to adjust brightness.");						
					}else if(page == 3){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_3);
						walkthroughText.setText("Click the 'power' icon to choose between flash or constant.");						
					}else if(page == 2){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_2);
						walkthroughText.setText("Click the flash icon to access flash pop up options.");						
					}else if(page == 1){
						PrevoisBtn.setVisibility(View.INVISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_1);
						walkthroughText.setText("Choose video or camera mode.");
					}
				}
			}
		});

		NextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The page is incremented first and then matched. Next is hidden on the last page
				// (6 for setup, 5 for lighting), which stops the counter running past it.
				page++;
				if(isSetup){
					if(page == 6){
						// Last setup page: hide Next so the counter cannot pass 6.
						NextBtn.setVisibility(View.INVISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_6);
						walkthroughText.setText("Once connected successfully, more details will appear.");					
					}else if(page == 5){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_5);
						walkthroughText.setText("Click the switch to start Bluetooth connection.");						
					}else if(page == 4){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_4);
						walkthroughText.setText("Detected devices will appear.");						
					}else if(page == 3){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_3);
						walkthroughText.setText("Scanning for devices will begin.");						
					}else if(page == 2){
						// Leaving page 1 makes going back possible, so Previous is shown.
						PrevoisBtn.setVisibility(View.VISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_2);
						walkthroughText.setText("Click the device icon to reveal pop-up.");						
					}else if(page == 1){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_setup_diagram_1);
						walkthroughText.setText("Quickly tap the [expose] button to enable Bluetooth.");
					}
				}else{
					if(page == 5){
						NextBtn.setVisibility(View.INVISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_5);
						walkthroughText.setText("Hold or move the upper slider left or right to adjust white balance.");						
					}else if(page == 4){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_4);
						walkthroughText.setText("Hold or move the lower slider left or right to adjust brightness.");						
					}else if(page == 3){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_3);
						walkthroughText.setText("Click the 'power' icon to choose between flash or constant.");						
					}else if(page == 2){
						PrevoisBtn.setVisibility(View.VISIBLE);
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_2);
						walkthroughText.setText("Click the flash icon to access flash pop up options.");						
					}else if(page == 1){
						walkthroughImage.setBackgroundResource(R.drawable.expose_help_lighting_diagram_1);
						walkthroughText.setText("Choose video or camera mode.");
					}
				}
			}
		});
	}

	
		/**
		 * Settings dialog with a location switch. The switch starts from the stored preference
		 * (false when nothing is saved yet), and every toggle is written straight away, so Cancel
		 * only closes the dialog.
		 */
		public static void getSettingsDialog(final Context cntx) {
		final Dialog dialog = new Dialog(cntx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_settings);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.show();
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		Switch locationSwitch = (Switch) dialog.findViewById(R.id.location_switch);
		locationSwitch.setChecked(PreferenceConnector.readBoolean(cntx,
				cntx.getString(R.string.location_data_key), false));
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		locationSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						PreferenceConnector.writeBoolean(cntx,
								cntx.getString(R.string.location_data_key),
								isChecked);
					}
				});
	}

	/**
	 * Shows a dialog confirming the removal of an item from the Library.
	 * 
	 * @param cntx
	 * @param dialogMessageStr
	 * @return
	 */
	public static Dialog getDeleteConfirmationDialog(Context cntx,
			String dialogMessageStr) {
		// Overwrites the shared dialog field, so the shared listener dismisses this dialog.
		dialog = new Dialog(cntx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete_confirmation);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.show();

		// Throws ClassCastException unless the Context passed in implements IOnDeleteConfirmation.
		iOnDeleteConfirmation = (IOnDeleteConfirmation) cntx;

		TextView dialogMessageTV = (TextView) dialog
				.findViewById(R.id.dialog_message_tv);
		dialogMessageTV.setText(dialogMessageStr);

		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);

		cancelBtn.setOnClickListener(buttonClickListener);
		okBtn.setOnClickListener(buttonClickListener);

		return dialog;
	}

	/**
	 * Shows a dialog that allows the user to rename their device.
	 * 
	 * @param cntx
	 * @param dto
	 * @return 
	 */
	public static Dialog getDeviceRenameDialog(final Context cntx, BLEDeviceDTO dto) {
		// Replaces the shared dialog field; bleRenameDialogButtonClickListener passes this
		// instance to the receiver.
		dialog = new Dialog(cntx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_device_rename);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.show();

		// The Context must implement IOnRenamePopupClosed, or this cast throws ClassCastException.
		iOnRenamePopupClosed = (IOnRenamePopupClosed) cntx;
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		Button renameBtn = (Button) dialog.findViewById(R.id.rename_btn);
		final EditText bleRenameET = (EditText) dialog
				.findViewById(R.id.ble_rename_et);
		TextView FirmwareNumber =  (TextView) dialog
				.findViewById(R.id.firmware_number_tv);
		TextView SerialNumber =  (TextView) dialog
				.findViewById(R.id.serial_number_tv);
		final View bleNameView =  dialog.findViewById(R.id.ble_name_et_line);

		cancelBtn.setOnClickListener(bleRenameDialogButtonClickListener);
		renameBtn.setOnClickListener(bleRenameDialogButtonClickListener);
		// Pre-fills the editable name and shows the device's firmware and serial values taken from
		// the DTO.
		bleRenameET.setText(dto.getDeviceName());
		FirmwareNumber.setText(dto.getFirmware());
		SerialNumber.setText(dto.getSerial());

		//changes color when the edit text is clicked
		bleRenameET.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Highlights the underline view when the field is tapped. Nothing here resets the
				// colour afterwards.
				bleNameView.setBackgroundColor(cntx.getResources().getColor(R.color.selected_library_bg));
			}
		});

		return dialog;
	}

	/**
	 * Collects the file paths of photos and videos in the Library.
	 * 
	 * @param cntx
	 * @return
	 */
	public static ArrayList<LibraryItemDTO> getFilePaths(Context cntx) {
		// Always returns a list and never null. It is empty when the folder is missing, empty, or
		// holds no supported files.
		ArrayList<LibraryItemDTO> libraryList = new ArrayList<LibraryItemDTO>();
		// Pictures directory plus "/Expose", for example <Pictures>/Expose.
		String directoryPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ AppConstants.DIRECTORY_NAME;
		File directory = new File(directoryPath);
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();

			// listFiles can return null on an I/O error. That case and an empty folder both show
			// the "empty library" toast.
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					String filePath = file.getAbsolutePath();
					LibraryItemDTO libraryItemDTO = new LibraryItemDTO();
					// Unsupported files are skipped silently. Supported ones become a DTO with the
					// path and the Photo or Video type. IsSupportedFile is re-evaluated for each
					// check.
					if (IsSupportedFile(filePath) != null) {
						libraryItemDTO.setPath(filePath);
						if (IsSupportedFile(filePath).equals(
								LibraryItemType.Photo)) {
							libraryItemDTO.setItemType(LibraryItemType.Photo);
						} else if (IsSupportedFile(filePath).equals(
								LibraryItemType.Video)) {
							libraryItemDTO.setItemType(LibraryItemType.Video);
						}
						libraryList.add(libraryItemDTO);
					}
				}
			} else {
				getToastMessage(cntx, cntx.getString(R.string.empty_library));
			}
		} else {
			// No folder means no list; the user only sees a toast.
			getToastMessage(cntx,
					cntx.getString(R.string.directory_does_not_exists));
		}
		return libraryList;
	}

	/**
	 * Classifies a path by its extension, ignoring case. It returns null when the extension is
	 * neither a photo nor a video one.
	 */
	private static LibraryItemType IsSupportedFile(String filePath) {
		// Takes the text after the last dot, so "IMG_01.JPG" gives "jpg" and becomes Photo. With
		// no dot, lastIndexOf gives -1, the whole path is taken as the extension and it normally
		// matches nothing.
		String ext = filePath.substring(filePath.lastIndexOf(".") + 1,
				filePath.length());
		if (PHOTO_FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())))
			return LibraryItemType.Photo;
		else if (VIDEO_FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())))
			return LibraryItemType.Video;
		else
			return null;
	}

	/**
	 * Gets the data directory of the application, or the package name if it cannot be found.
	 * 
	 * @param cntx
	 * @return
	 */
	public static String getPackageLocation(Context cntx){
		PackageManager mpackageManager = cntx.getPackageManager();  
		String packageName = cntx.getPackageName();  
		// Fallback value: the package name is returned when the package lookup fails.
		String app_location = packageName;  
		try {  
			PackageInfo mpackageInfo = mpackageManager.getPackageInfo(packageName,0);  
			app_location = mpackageInfo.applicationInfo.dataDir;  
		} catch (NameNotFoundException e) {  
			e.printStackTrace();  
		} 
		return app_location;
	}

	/**
	 * Converts to pixel value of screen.
	 * 
	 * @param dp
	 * @return
	 */
	public static int dpToPx(int dp){
		// Scales by the system density and truncates. For example, 15 dp at density 1.5 gives
		// 22.5, returned as 22.
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density);
	}

	/**
	 * Get pixel value of timer margins.
	 * 
	 * @param context
	 * @return
	 */
	public static int getTimerMargins(Context context) {
		int margin = 0;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);

		// Picks a margin by density bucket: 10 dp up to hdpi, 15 dp for xhdpi and 20 dp for
		// xxhdpi. It passes through dpToPx, so xxhdpi at density 3.0 gives 60 px.
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			margin = dpToPx(10);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			margin = dpToPx(10);
			break;
		case DisplayMetrics.DENSITY_HIGH:
			margin = dpToPx(10);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			margin = dpToPx(15);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			margin = dpToPx(20);
			break;
		// Any other densityDpi value, including buckets above xxhdpi or in-between values, leaves
		// the margin at 0.
		default:
			break;
		}
		return margin;
	}

	/**
	 * Returns the preview size closest to the given width and height.
	 * 
	 * @param sizes
	 * @param w
	 * @param h
	 * @return
	 */
	public static Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		// Computed before the null check. Sizes are ranked only by how close their height is to h,
		// and aspect ratio acts just as a filter.
		double targetRatio=(double)w/h;
		if (sizes == null) return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;


		for (Size size : sizes){ 
			double ratio = (double)size.width / size.height;
			// Rejects sizes whose width/height ratio differs from w/h by more than 0.1. For a
			// 1920x1080 target (1.78), 640x480 (1.33) is skipped, while 1280x720 (diff 360) loses
			// to 1920x1080 (diff 0).
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff =Math.abs(size.height - targetHeight);
			}
		}
		// If no size matched the aspect ratio, the closest height is chosen regardless of shape.
		// Null is returned only when the list is empty.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Gets whether there is more than 10 MB of storage available.
	 * @param cntx 
	 * @return True if there is more than 10 MB of storage available. 
	 */
	public static boolean getAvailbleSpace(Context cntx) {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size gives bytes, and dividing by 1048576 gives MB. For
		// example, 2560 blocks of 4096 bytes is exactly 10 MB.
		double sdAvailSize = (double)stat.getAvailableBlocks()
		* (double)stat.getBlockSize() / 1048576;
		boolean hasSpace = true;
		//if space is 10Mb or less - return false
		if(sdAvailSize <= 10){
			hasSpace = false;
			CommonUtils.getToastMessage(cntx, cntx.getString(R.string.the_external_SD_card_does_not_have_enough_space));
		}
		return hasSpace;
	}

	/**
	 * Asks the media scanner to index one path. When isDelete is true, the MediaStore entry the
	 * scan returns is removed in the completion callback.
	 */
	public static void scanGallery(final Context cntx, String pathScan, final boolean isDelete){
		try{
			MediaScannerConnection.scanFile(cntx, new String[] { pathScan }, null, 
					new OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							// The callback runs asynchronously after the scan. The uri is null
							// when the file could not be indexed, and then nothing is deleted.
							if(isDelete && uri != null){
								cntx.getContentResolver().delete(uri, null, null);
							}  
						} 
					});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
