/*
 * Shows saved library media in a three-column grid, opens a tapped item in a pager screen, and in
 * multi-choice mode shares or deletes the selected items. onCreate sizes the grid and then posts
 * loadOnCreate, which fetches the paths, reverses them and binds a new LibraryAdapter. Selection
 * is kept twice: the adapter's selected ids drive deletion and the files Uri list drives sharing,
 * and onItemCheckedStateChanged updates both. Deletion waits for the confirmation dialog's
 * onDelete callback, which updates the adapter first and then deletes the files on an AsyncTask.
 * The grid reloads when the pager returns with data, or when ACTION_REFRESH_LIBRARY is broadcast
 * between onStart and onStop.
 */
package com.valnotec.expose;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaviro.knogdroid.adapters.LibraryAdapter;
import com.quaviro.knogdroid.dto.LibraryItemDTO;
import com.quaviro.knogdroid.utils.AppConstants;
import com.quaviro.knogdroid.utils.CommonUtils;
import com.quaviro.knogdroid.utils.IOnDeleteConfirmation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LibraryActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.MultiChoiceModeListener, IOnDeleteConfirmation, View.OnClickListener {

	/**
	 * Replaced on each load. It is indexed by grid position in onItemCheckedStateChanged, so its
	 * order must match the adapter's.
	 */
	private ArrayList<LibraryItemDTO> libraryList = new ArrayList<LibraryItemDTO>();
	private GridView libraryGV;
	private LibraryAdapter libraryAdapter = null;
	/**
	 * Saved in onCreateActionMode because onDelete arrives from the dialog outside the ActionMode
	 * callbacks and must finish the mode itself.
	 */
	private ActionMode actionMode = null;
	private Datareceiver dataReceiver;
	private ActionBar actionBar;
	private ImageView backToCameraIV;

	/**
	 * Set by InitilizeGridLayout and read each time loadOnCreate builds an adapter.
	 */
	private int columnWidth;
	private static final int NUM_OF_COLUMNS = 3;
	private static final int GRID_PADDING = 3;
	private static final int REQUEST_CODE = 1234;

	/**
	 * Uris of the checked items. A new list is made in each onCreateActionMode, so it stays null
	 * until the first action mode starts.
	 */
	private ArrayList<Uri> files;

	// Runnable for loading list of files 
	Runnable loadOnCreate = new Runnable() {
		// Runs on the main thread because it is posted through a Handler created there, so it can
		// touch the grid directly; each run builds a fresh list and adapter.
		@Override
		public void run() {
			// List all library files
			libraryList = CommonUtils.getFilePaths(LibraryActivity.this);

			// Flips the order getFilePaths returned, so its last entry shows first.
			Collections.reverse(libraryList);

			libraryAdapter = new LibraryAdapter(LibraryActivity.this, R.layout.library_grid_item, libraryList,
					columnWidth);
			libraryGV.setAdapter(libraryAdapter);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		setContentView(R.layout.activity_library);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Setting only DISPLAY_SHOW_CUSTOM clears the other display options, so the custom view
		// below stands in for the title bar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.action_bar, null);

		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		backToCameraIV = (ImageView) v.findViewById(R.id.back_to_camera);
		// A tap on the back icon reaches onClick, which goes back through onBackPressed.
		backToCameraIV.setOnClickListener(this);
		libraryGV = (GridView) findViewById(R.id.library_gv);

		// Computes columnWidth; the load is posted, so the runnable reads the value after onCreate
		// returns.
		InitilizeGridLayout();
		loadGridAdapter();

		// A long press starts an ActionMode, and its callbacks come to this activity.
		libraryGV.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		libraryGV.setMultiChoiceModeListener(this);
		libraryGV.setOnItemClickListener(this);
	}

	/**
	 * The Handler uses the calling thread's looper, and post defers the load until the current
	 * message (e.g. onCreate) is done. Every caller shown runs on the main thread.
	 */
	private void loadGridAdapter() {
		Handler handler = new Handler();
		handler.post(loadOnCreate);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandledClick = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			isHandledClick = true;
			break;

		default:
			isHandledClick = super.onOptionsItemSelected(item);
			break;
		}

		return isHandledClick;
	}

	/**
	 * This method will initialize grid view of library.
	 * 
	 */
	private void InitilizeGridLayout() {
		Resources r = getResources();
		// Example: GRID_PADDING 3dp at density 2.0 gives 6px; on a 1080px screen the width is
		// (1080 - 4*6) / 3 = 352. The four gaps are the left padding, two spacings and the right
		// padding.
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, r.getDisplayMetrics());

		columnWidth = (int) ((getScreenWidth() - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);

		libraryGV.setNumColumns(NUM_OF_COLUMNS);
		libraryGV.setColumnWidth(columnWidth);
		// NO_STRETCH keeps the computed width exact, so the padding and spacing set below fill the
		// rest.
		libraryGV.setStretchMode(GridView.NO_STRETCH);
		libraryGV.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		libraryGV.setHorizontalSpacing((int) padding);
		libraryGV.setVerticalSpacing((int) padding);
	}

	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		// Display.getSize is missing on old platform versions and throws NoSuchMethodError there,
		// so the deprecated getWidth is the fallback.
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point.x;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Called after super.onBackPressed so that the finish uses the slide-right animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, LibraryViewPagerActivity.class);
		Bundle bun = new Bundle();
		bun.putInt(getString(R.string.position_key), position);
		// The whole list goes with the position so the pager can page through every item;
		// startActivityForResult lets onActivityResult reload afterward.
		bun.putSerializable(getString(R.string.library_list_key), libraryList);
		intent.putExtras(bun);
		startActivityForResult(intent, REQUEST_CODE);

	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		actionMode = mode;
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.menu_library, menu);
		// Each new mode starts an empty share list so the last mode's picks aren't kept.
		files = new ArrayList<Uri>();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		// False tells the framework the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		// True is returned only for delete; share and unknown items return false.
		boolean isDeleteProcess = false;
		switch (item.getItemId()) {
		case R.id.share:
			onShareClick();
			break;
		case R.id.delete:
			SparseBooleanArray _selectedArray = libraryAdapter.getSelectedIds();
			String msg;
			// Example: 3 selected ids give "3 " plus the plural text; a size of 1 or 0 takes the
			// singular branch with a fixed "1 ".
			if (_selectedArray.size() > 1) {
				msg = _selectedArray.size() + " " + getString(R.string.items_will_be_deleted);
			} else {
				msg = "1 " + getString(R.string.item_will_be_deleted);
			}
			// Nothing is removed here; the activity is passed in as the confirmation listener, and
			// removal happens in onDelete.
			CommonUtils.getDeleteConfirmationDialog(LibraryActivity.this, msg);
			isDeleteProcess = true;
			break;
		default:
			isDeleteProcess = false;
			break;
		}

		return isDeleteProcess;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clears the adapter's selection however the mode ends, including after actionMode.finish
		// in onDelete.
		libraryAdapter.removeSelection();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// The count already includes the change being reported.
		int checkedItemCount = libraryGV.getCheckedItemCount();
		mode.setTitle(checkedItemCount + " Selected");
		libraryAdapter.toggleSelection(position);
		if (checked) {
			File f1 = new File(libraryList.get(position).getPath());
			Uri u1 = Uri.fromFile(f1);
			files.add(u1);
		} else {
			File f1 = new File(libraryList.get(position).getPath());
			Uri u1 = Uri.fromFile(f1);
			// Removal matches because Uri.fromFile on the same path gives an equal Uri.
			files.remove(u1);
		}

	}

	@Override
	public void onDelete(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			try {

				// Read before actionMode.finish, since finishing clears the adapter's selection.
				SparseBooleanArray selectedArray = this.libraryAdapter.getSelectedIds();

				ArrayList<String> filePaths = new ArrayList<String>();
				LibraryItemDTO selecteditem;
				// Keys are positions in ascending order, so walking from the end removes higher
				// positions first. With 2 and 5 selected, 5 goes first; removing 2 first would
				// shift item 5 to 4.
				for (int index = selectedArray.size() - 1; index >= 0; index--) {
					// Entries can hold false, so only true ones count as selected.
					if (selectedArray.valueAt(index)) {
						selecteditem = libraryAdapter.getItem(selectedArray.keyAt(index));

						filePaths.add(selecteditem.getPath());
						libraryAdapter.remove(selecteditem);
					}
				}
				// The files are deleted off the main thread after the grid has already dropped the
				// items.
				new FilesDeletionThread(filePaths).execute();
				actionMode.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Deletes each path that still exists and passes it to CommonUtils.scanGallery. The try wraps
	 * the whole loop, so one exception skips all remaining paths.
	 */
	private class FilesDeletionThread extends AsyncTask<Void, Void, Void> {

		private ArrayList<String> filePaths = null;

		public FilesDeletionThread(ArrayList<String> filesPaths) {
			this.filePaths = filesPaths;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				for (String file : filePaths) {
					File f = new File(file);
					if (f.exists()) {
						f.delete();
						CommonUtils.scanGallery(LibraryActivity.this, file, true);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private void onShareClick() {
		// Zero selected files falls into the multi-file branch with an empty list.
		int libFilesCount = files.size();
		Uri uri = null;
		// setup empty intent and its settings
		Intent email_intent = new Intent();
		email_intent.setAction(Intent.ACTION_SEND);
		String intent_type = "";
		Intent shareIntent = null;
		if (libFilesCount == 1) {
			uri = files.get(0);
			if (uri.toString().endsWith("jpg")) {
				intent_type = "image/*";
			} else {
				intent_type = "video/*";
			}
			shareIntent = new Intent(Intent.ACTION_SEND);

			email_intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else {
			shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			email_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent_type = "*/*";
			email_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

		}
		email_intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));
		email_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));

		email_intent.setType(intent_type);

		PackageManager pm = getPackageManager();
		// shareIntent is never launched; it only queries which apps accept this action and MIME
		// type.
		shareIntent.setType(intent_type);

		// The chooser wraps email_intent, which is pinned below to any package whose name contains
		// "android.email".
		Intent openInChooser = Intent.createChooser(email_intent, "Share Via");
		List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0, size = resInfo.size(); i < size; i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName.contains("android.email")) {
				email_intent.setPackage(packageName);
			} else {
				// Every other app gets an explicit-component intent carrying the same stream.
				// Twitter, Facebook and Instagram get the tag string as text and subject; the rest
				// get the email subject and body.
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				if (libFilesCount == 1) {
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

				}
				intent.setType(intent_type);
				if (packageName.contains("twitter") || packageName.contains("facebook")
						|| packageName.contains("instagram")) {
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.knog_expose_tag));
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.knog_expose_tag));

				} else {
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));
				}
				// LabeledIntent keeps the app's own label and icon in the chooser list.
				LabeledIntent labeledIntent = new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon);

				intentList.add(labeledIntent);
			}
		}
		// Build.VERSION.SDK is the API level as a string. The labeled per-app intents are attached
		// only below API 21; from 21 on, the chooser lists only apps that match email_intent.
		int deviceVersion = Integer.valueOf(Build.VERSION.SDK);
		if (deviceVersion < 21) {
			LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		}

		startActivity(openInChooser);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE) {
			// A null data intent, for example when the pager gives no result, skips the reload.
			if (data != null) {

				loadGridAdapter();
			}
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is made on each start and unregistered in onStop, so registrations stay
		// paired.
		dataReceiver = new Datareceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_REFRESH_LIBRARY);
		registerReceiver(dataReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(dataReceiver);
	}

	/**
	 * Any ACTION_REFRESH_LIBRARY broadcast while the activity is started reloads the whole grid;
	 * onReceive runs on the main thread, so posting the load there is valid.
	 */
	private class Datareceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				CommonUtils.getLogs("onReceive Called");
				loadGridAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
