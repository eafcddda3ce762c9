/*
 * Shows library items, passed in as a serializable list plus a start index, one per page in a
 * ViewPager, and tracks the shown index and a file URI for it. The menu offers back, share and
 * delete. Share builds an ACTION_SEND chooser for that URI. Delete removes the file on a
 * background task, drops it from the list and refreshes the pager. When the list becomes empty, a
 * second task deletes every file CommonUtils.getFilePaths reports and then leaves through
 * onBackPressed, which always returns RESPONSE_CODE, with an intent only if something was deleted.
 */
package com.valnotec.expose;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.quaviro.knogdroid.adapters.LibraryViewPagerAdapter;
import com.quaviro.knogdroid.dto.LibraryItemDTO;
import com.quaviro.knogdroid.utils.CommonUtils;
import com.quaviro.knogdroid.utils.IOnDeleteConfirmation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to display files of Library in a viewpager with sharing options
 * 
 */
public class LibraryViewPagerActivity extends BaseActivity implements  OnPageChangeListener,IOnDeleteConfirmation{

	/**
	 * Index of the page shown; set from the extras, then kept in step by onPageSelected and
	 * onDelete, and used to pick the item to share or delete.
	 */
	private int position;
	/**
	 * File URI of the item at position; null until onCreateOptionsMenu or onPageSelected sets it.
	 */
	private Uri uri;
	private LibraryViewPagerAdapter libraryViewPagerAdapter;
	private ArrayList<LibraryItemDTO> libraryList;
	private ViewPager viewPager;
	/**
	 * Set once any delete is confirmed, so onBackPressed passes a non-null intent with its result.
	 */
	private boolean isDeleted = false;
	private final int RESPONSE_CODE = 4321;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_view_pager);

		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		
		// Getting intent extras and assigning to variables
		Bundle extras = getIntent().getExtras();
		// Without extras, position stays 0 and libraryList stays null.
		if(extras!=null){
			position = extras.getInt(getString(R.string.position_key));
			libraryList = (ArrayList<LibraryItemDTO>) extras.getSerializable(getString(R.string.library_list_key));
		}
		
		// Set viewpageradapter
		setViewpagerAdapter();

		// Setting viewpager onPageChangeListener
		viewPager.setOnPageChangeListener(this);
	}

	// Initial method to set ViewPager Adapter
	private void setViewpagerAdapter() {
		libraryViewPagerAdapter = new LibraryViewPagerAdapter(LibraryViewPagerActivity.this, libraryList);
		viewPager.setAdapter(libraryViewPagerAdapter);
		viewPager.setCurrentItem(position);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			onBackPressed();
			return true;

		case R.id.share:

			onShareClick();
			return super.onOptionsItemSelected(item);
		case R.id.delete:
			// The activity itself is passed as the IOnDeleteConfirmation, so the removal runs
			// later from onDelete.
			CommonUtils.getDeleteConfirmationDialog(LibraryViewPagerActivity.this, getString(R.string.delete_this_item));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.library_view_pager, menu);

		// Creating URI object from filePath
		File file = new File(libraryList.get(position).getPath());
		// Sets the URI for the start page, so share works before any swipe.
		uri = Uri.fromFile(file);
		return true;
	}

	private void onShareClick() {
		try {
			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);
			String intent_type = "";
			if (uri.toString().endsWith("jpg")) {
				intent_type = "image/*";
			} else {
				intent_type = "video/*";
			}
			// sendIntent only serves the package query below; emailIntent is what the chooser
			// wraps.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
			emailIntent.setType(intent_type);
			PackageManager pm = getPackageManager();
			sendIntent.setType(intent_type);

			Intent openInChooser = Intent.createChooser(emailIntent, "Share Via");

			List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
			int packagesSIze = resInfo.size();
			for (int i = 0; i < packagesSIze; i++) {
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				// Matching packages are not listed separately; emailIntent is pinned to them
				// instead, and with several matches the last one wins.
				if (packageName.contains("android.email")) {
					emailIntent.setPackage(packageName);
				} else {
					Intent targetIntent = new Intent();
					targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					targetIntent.setAction(Intent.ACTION_SEND);
					targetIntent.putExtra(Intent.EXTRA_STREAM, uri);
					targetIntent.setType(intent_type);
					// Apps whose package name contains one of these words get the tag string as
					// subject and text; all others get the email subject and body.
					if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("instagram")) {
						targetIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.knog_expose_tag));
						targetIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.knog_expose_tag));
					} else {
						targetIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
						targetIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));
					}
					LabeledIntent intent = new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon);
					intentList.add(intent);
				}
			}
			// Build.VERSION.SDK holds the API level as a string. Below 21 the labeled intents are
			// added as initial chooser entries; from 21 on they are built but not used.
			int deviceVersion = Integer.valueOf(Build.VERSION.SDK);
			if (deviceVersion < 21) {
				LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			}
			startActivity(openInChooser);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ViewPager.OnPageChangeListener
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ViewPager.OnPageChangeListener
	 */
	@Override
	public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see ViewPager.OnPageChangeListener
	 */
	@Override
	public void onPageSelected(int position) {
		try {
			// Keeps position and uri on the selected page so share and delete target it; an
			// out-of-range index is caught and printed.
			this.position = position;
			File file = new File(libraryList.get(position).getPath());
			uri = Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Background task to delete a file and refresh the gallery
	 * 
	 */
	private class FilesDeletionThread extends AsyncTask<Void, Void, Void>{

		/**
		 * The path is captured when the task is built, because onDelete removes the list entry
		 * right after execute().
		 */
		private String filePath=null;
		public FilesDeletionThread(String filePath){
			this.filePath = filePath;
		}
		/**
		 * {@inheritDoc}

		 */
		@Override
		protected Void doInBackground(Void... voids) {
			try{
				File file = new File(filePath);
				// Only an existing file is deleted; the gallery is then rescanned for that path.
				if(file.exists()){
					file.delete();
					CommonUtils.scanGallery(LibraryViewPagerActivity.this,filePath,true);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
	}
	@Override
	public void onDelete(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.ok_btn:
			try {
				// Marks the deletion before the work starts, so any later back press reports it.
				isDeleted = true;
				// delete Files
				 new FilesDeletionThread(libraryList.get(position).getPath()).execute();
				libraryList.remove(position);
				// The position check below reads this size after the removal.
				int size = libraryList.size();
				// Steps back one page only when the last item was removed and items remain. For
				// example, removing index 2 of 3 leaves size 2 and moves position to 1, while
				// removing index 1 of 3 keeps position 1, now the next item.
				if (position == size && size != 0) {
					position--;
				}
				// The adapter must see the shorter list before setCurrentItem, or the pager could
				// target an index that no longer exists.
				libraryViewPagerAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(position);
				if(size==0){
					// The last item is gone, so the remaining files are cleared and the activity
					// closes once that task finishes.
					new DeleteHiddenImagesIfExists().execute();
				} else {
					// setCurrentItem fires no onPageSelected when the index stays, so the share
					// URI is moved to the item now shown here.
					onPageSelected(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		
	}
	
	@Override
    public void onBackPressed() {
        Intent intent = null;
        // With no deletion the intent stays null, but RESPONSE_CODE is sent either way.
        if (isDeleted) {
            intent = new Intent();
        }
        setResult(RESPONSE_CODE, intent);
		super.onBackPressed();
	}
	
	/**
	 * Deletes any remaining library files and then
	 * exits the view pager activity
	 * 
	 */
	private class DeleteHiddenImagesIfExists extends AsyncTask<Void, Void, Void>{

		/**
		 * {@inheritDoc}

		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Replaces libraryList with a fresh list from CommonUtils.getFilePaths, then
				// deletes and rescans each entry whose file still exists.
				libraryList = CommonUtils.getFilePaths(LibraryViewPagerActivity.this);
				if(libraryList.size()>0){
					for (LibraryItemDTO dto : libraryList) {
						File file = new File(dto.getPath());
						if(file.exists()){
							file.delete();
							CommonUtils.scanGallery(LibraryViewPagerActivity.this,dto.getPath(),true);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * {@inheritDoc}

		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the deletions. isDeleted is already true here, so the
			// caller gets a result intent.
			onBackPressed();
		}

	}
}
