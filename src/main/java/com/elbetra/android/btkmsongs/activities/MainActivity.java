/*
 * Shows the song list stored in the local database, merges the server's song update into that
 * database, and starts the background audio downloads. onCreate and onStart load rows through
 * getData and, when online, mix ad items into the list. onRequestSuccess applies each server
 * record's status, queues new or changed audio files in the download table, reloads the list and
 * then offers the download. Each download path checks the storage permission, may go through the
 * permission request and its result handler, and ends in startDownloadService. A download-complete
 * broadcast prepares the options menu again, so the download-all item follows the queue.
 */
package com.elbetra.android.btkmsongs.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.android.btkmsongs.MyApplication;
import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.adapters.MyRecyclerViewAdapter;
import com.elbetra.android.btkmsongs.apiInterfaces.APIRequestHandler;
import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.dao.DownloadingFileDAO;
import com.elbetra.android.btkmsongs.dao.SongsMasterDAO;
import com.elbetra.android.btkmsongs.dbHandler.DBHandler;
import com.elbetra.android.btkmsongs.models.BathukammaSongModel;
import com.elbetra.android.btkmsongs.models.DownloadFileDTO;
import com.elbetra.android.btkmsongs.models.SongsMasterResponse;
import com.elbetra.android.btkmsongs.services.DownloadFileService;
import com.elbetra.android.btkmsongs.services.DownloadJobIntentService;
import com.elbetra.android.btkmsongs.utility.DialogManager;
import com.elbetra.android.btkmsongs.utility.Utility;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	
	/**
	 * Set to this in onCreate and used as the context in dialog callbacks and permission calls, so
	 * it is null until onCreate runs.
	 */
	private MainActivity thisActivity;
	/**
	 * Holds songs and ad items together, so adapter positions count the ads too. It is refilled in
	 * place with clear and addAll, so the adapter keeps the same list object.
	 */
	private final ArrayList<BathukammaSongModel> songsList = new ArrayList<>();
	private LinearLayout noDataLL;
	private MyRecyclerViewAdapter myRecyclerViewAdapter;
	/**
	 * Registered only in startDownloadService. It re-prepares the menu so the download-all item
	 * hides once the queue table is empty.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(MyConstants.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
				invalidateOptionsMenu();
			}
		}
	};
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The receiver is registered only when a download starts, so this call throws
			// IllegalArgumentException if no download was started; that exception is caught here.
			unregisterReceiver(br);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		thisActivity = this;
		setToolBar();
		initializeViews();
		if(Utility.isConnectingToInternet(this)) {
			// The list filled by initializeViews gets its ad items here, before the server
			// request.
			injectAds(songsList);
		}
		if(Utility.isConnectingToInternet(this)){
			// The first argument is true only when the local song table has no rows.
			if(SongsMasterDAO.getInstance().isDataAvailable(DBHandler.getReadableDb(this)) > 0){
				APIRequestHandler.getInstance().getAllMasterSongs(false, this);
			}else{
				APIRequestHandler.getInstance().getAllMasterSongs(true, this);
			}

		}else{
			// Offline, no request is made, so the no-data panel shows if the database was empty.
			checkNoData();
		}
	}
	
	private void initializeViews(){
		TextView toolbarTitle = findViewById(R.id.toolbar_title);
		Typeface teluguFont = Typeface.createFromAsset(getAssets(), "fonts/gautamib.ttf"); // for Telugu font
		toolbarTitle.setTypeface(teluguFont);
		RecyclerView recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Only content items open the song screen; taps on ad items do nothing. The full list, ads
		// included, goes along with the tapped position.
		myRecyclerViewAdapter = new MyRecyclerViewAdapter(this, songsList, (view, position) -> {
			if(songsList.get(position).getType() == MyConstants.ITEM_TYPE_CONTENT){
				Intent intent = new Intent(this, DisplaySongActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(DisplaySongActivity.EXTRA_SONG_POS, position);
				bundle.putParcelableArrayList(DisplaySongActivity.EXTRA_SONGS_LIST, songsList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(myRecyclerViewAdapter);
		AppRater.app_launched(this);
		songsList.clear();
		songsList.addAll(getData());
		myRecyclerViewAdapter.notifyDataSetChanged();
		// Must be assigned before the checkNoData call below, which reads it.
		noDataLL = findViewById(R.id.noDataLayout);
		TextView tryAgain = findViewById(R.id.tryAgain);
		tryAgain.setOnClickListener(v -> {
			if(Utility.isConnectingToInternet(MainActivity.this)) {
				// A retry always passes true, as for an empty database.
				APIRequestHandler.getInstance().getAllMasterSongs(true, MainActivity.this);
			}else{
				DialogManager.showToast(MainActivity.this, "Please check your network connection");
			}
		});
		checkNoData();
	}
	
	private void checkNoData(){
		// Ads are added only to lists of five or more songs, so an empty list stays empty and
		// shows the panel.
		if(songsList.isEmpty()){
			noDataLL.setVisibility(View.VISIBLE);
		}else{
			noDataLL.setVisibility(View.GONE);
		}
	}
	
	private void setToolBar(){
		// Setting toolbar as the ActionBar with setSupportActionBar() call
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if(ab != null){
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
		}
	}
	
	private boolean checkStoragePermission(){
		// Below Android 6.0 the permission is granted at install, so this returns true without a
		// runtime check.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The list is reloaded from the database on every start, and clear drops the old ad items,
		// so ads are injected again afterwards.
		songsList.clear();
		songsList.addAll(getData());
		if(Utility.isConnectingToInternet(this)) {
			injectAds(songsList);
		}
		myRecyclerViewAdapter.notifyDataSetChanged();
		// openedSetting is cleared before starting, so the service starts once per return from
		// settings with the permission granted, and not on every later onStart.
		if(openedSetting && Utility.getDownloadFlag(thisActivity) != 1 && checkStoragePermission()){
			openedSetting = false;
			startDownloadService();
		}
	}
	
	private ArrayList<BathukammaSongModel> getData(){
		// Returns only stored rows, with no ad items.
		return SongsMasterDAO.getInstance().getRecordsForDisplay(DBHandler.getReadableDb(this));
	}
	
	// Inserts an ad item after every 5 songs
	private void injectAds(ArrayList<BathukammaSongModel> songsList){
		// The step is 6 because each ad adds one slot, and the bound grows as ads are added. With
		// 12 songs, ads go in at 5 (size becomes 13) and at 11 (size 14), then 17 ends the loop.
		// With exactly 10 songs, the second ad lands at the end.
		for (int i = 5; i <= songsList.size(); i = i + 5 + 1) {
			BathukammaSongModel adItem = new BathukammaSongModel(MyConstants.ITEM_TYPE_AD);
			songsList.add(i, adItem);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The item shows only while the download queue table has rows.
		if (DownloadingFileDAO.getInstance().isDataAvailable(DBHandler.getReadableDb(this)) > 0) {
			menu.findItem(R.id.action_download_all).setVisible(true);
		} else {
			menu.findItem(R.id.action_download_all).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		} else if(item.getItemId() == R.id.action_share){
			// Logs the share event before opening the system share sheet with the app's share
			// text.
			MyApplication.getInstance().trackEvent("Share", "Main Screen", "Main Screen");
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareAppMsg));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}else if(item.getItemId() == R.id.action_download_all){
			if(Utility.isConnectingToInternet(this)) {
				// With the permission, the download starts at once; otherwise it waits for the
				// permission result.
				if (checkStoragePermission()) {
					startDownloadService();
				} else {
					requestForStoragePermission(true);
				}
			}else{
				DialogManager.showSingleBtnPopup(this, null, getString(R.string.alert), getString(R.string.internet_required), getString(R.string.ok));
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onRequestSuccess(Object o) {
		// Any other object, and null, is ignored.
		if (o != null && o instanceof SongsMasterResponse) {
			SongsMasterResponse response = (SongsMasterResponse) o;
			if(response.getSuccessCode() == MyConstants.RESP_CODE_SUCCESS){
				ArrayList<BathukammaSongModel> apiList = response.getResult();
				// An empty result skips all database work, but the no-data and download checks
				// below still run.
				if(apiList != null && !apiList.isEmpty()){
					Utility.setLastUpdatedTime(response.getDatetime(), thisActivity);
					List<DownloadFileDTO> downloadList = new ArrayList<>();
					for(BathukammaSongModel songModel : apiList){
						/****************************************************
						 	 Status: 0 - Delete record from DB, 1 - Normal Update
						 	 2 - Admin wants to update audio file. If we find any difference then we need to show download popup for this latest audio file.
						/*****************************************************/
						if(songModel.getStatus() == 0){
							SongsMasterDAO.getInstance().deleteRecord(songModel.getId(), DBHandler.getWritableDb(thisActivity));
						}else if(songModel.getStatus() == 1 || songModel.getStatus() == 2){
							// Status 1 and 2 are handled the same way. Any other status value
							// leaves the record unchanged.
							BathukammaSongModel dbModel = SongsMasterDAO.getInstance().getSelectedRecordById(songModel.getId(), DBHandler.getReadableDb(thisActivity));
							if(dbModel == null){
								// Need to insert new record
								if(Utility.isValidStr(songModel.getAudioFile())) {
									DownloadFileDTO downloadFileDTO = new DownloadFileDTO();
									downloadFileDTO.setId(songModel.getId());
									downloadFileDTO.setAudioFile(songModel.getAudioFile());
									downloadFileDTO.setAudioFileSize(songModel.getAudioFileSize());
									downloadList.add(downloadFileDTO);
								}
								SongsMasterDAO.getInstance().insert(songModel, DBHandler.getWritableDb(thisActivity));
							}else{
								// Check for Audio File changes and make local file is reset
								String localFile = dbModel.getAudioFile();
								// Four cases: both names present and different queues the new
								// file; only the local one present clears the local path; only the
								// server one present queues it; neither present just updates.
								if(Utility.isValidStr(localFile) && Utility.isValidStr(songModel.getAudioFile())){
									if(!localFile.equals(songModel.getAudioFile())){
										// Need to download the updated audio file
										DownloadFileDTO downloadFileDTO = new DownloadFileDTO();
										downloadFileDTO.setId(songModel.getId());
										downloadFileDTO.setAudioFile(songModel.getAudioFile());
										downloadFileDTO.setAudioFileSize(songModel.getAudioFileSize());
										downloadList.add(downloadFileDTO);
									}
								}else if(Utility.isValidStr(localFile) && !Utility.isValidStr(songModel.getAudioFile())){
									songModel.setAudioFileLocal("");
								}else if(!Utility.isValidStr(localFile) && Utility.isValidStr(songModel.getAudioFile())){
									DownloadFileDTO downloadFileDTO = new DownloadFileDTO();
									downloadFileDTO.setId(songModel.getId());
									downloadFileDTO.setAudioFile(songModel.getAudioFile());
									downloadFileDTO.setAudioFileSize(songModel.getAudioFileSize());
									downloadList.add(downloadFileDTO);
								}
								// Every existing record is written back with updatedOn cleared,
								// whether or not its audio changed.
								songModel.setUpdatedOn("");
								SongsMasterDAO.getInstance().update(songModel, DBHandler.getWritableDb(thisActivity));
							}
						}
					}
					// Downloads are queued only after every record is processed. The queue table
					// drives the download-all menu item, prepared again here, and the prompt in
					// checkDownloadAvailable.
					for(DownloadFileDTO dto : downloadList){
						DownloadingFileDAO.getInstance().insert(dto, DBHandler.getWritableDb(thisActivity));
					}
					// The queue may have changed, so the menu is prepared again.
					invalidateOptionsMenu();
					songsList.clear();
					songsList.addAll(getData());
					myRecyclerViewAdapter.notifyDataSetChanged();
					if(Utility.isConnectingToInternet(this)) {
						injectAds(songsList);
					}
				}
				checkNoData();
				checkDownloadAvailable();
			}else{
				// A non-success code only shows the server's message and leaves the list as it is.
				DialogManager.showToast(this, response.getMessage());
			}
		}
	}

	public void onRequestFailure(Throwable t) {
		// A timeout, reported as t itself or as its cause, shows the timeout message; any other
		// error shows the no-internet message.
		if(t instanceof SocketTimeoutException || t.getCause() instanceof SocketTimeoutException){
			DialogManager.showToast(this, getString(R.string.connection_timeout));
		}else{
			DialogManager.showToast(this, getString(R.string.no_internet));
		}
	}

	private void checkDownloadAvailable(){
		if(DownloadingFileDAO.getInstance().isDataAvailable(DBHandler.getReadableDb(this)) > 0){
			// Flag 1 means downloads were approved, and 2 means they were declined. Flag 2 matches
			// neither branch, so a declined prompt never shows again.
			if(Utility.getDownloadFlag(this) == 0){ // This means still download flag hasn't called at all. so need to ask for download
				// The size shown is the queued total from the download table, formatted by
				// getFormattedSize.
				String message = "Do you want to download all the songs in background\nTotal size is " + getFormattedSize(DownloadingFileDAO.getInstance().pendingDataSize(DBHandler.getReadableDb(this)));
				DialogManager.showConfirmPopup(this, position -> {
					// Position 1 is the yes button.
					if(position == 1){
						if(checkStoragePermission()){
							startDownloadService();
						}else{
							requestForStoragePermission(true);
						}
					}else{
						Utility.setDownloadFlag(MainActivity.this, 2);
					}
				}, getString(R.string.alert), message, getString(R.string.yes), getString(R.string.no));
			}else if(Utility.getDownloadFlag(this) == 1){
				// i.e Already approved for download, but may be this missed while downloading
				startDownloadService();
			}
		}
	}
	
	private String getFormattedSize(long size){
		// The input is taken as kilobytes, and integer division truncates. For example, 1536 gives
		// "1 MB", 2097152 gives "2 GB", and 900 gives "900 KB".
		if(size >= 1024){
			long mbSize = size/1024;
			if(mbSize >= 1024){
				return mbSize/1024 + " GB";
			}else {
				return mbSize + " MB";
			}
		}else{
			return size + " KB";
		}
	}
	
	private void startDownloadService(){
		// The flag is set before the running check, so approval is recorded even when a service is
		// already downloading.
		Utility.setDownloadFlag(this, 1);
		// Starts the work only if neither service class is running. The receiver is registered only
		// on this path, which is why onDestroy tolerates an unregistered receiver.
		if(isNotMyServiceRunning(DownloadFileService.class.getCanonicalName()) && isNotMyServiceRunning(DownloadJobIntentService.class.getCanonicalName())) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(MyConstants.ACTION_DOWNLOAD_COMPLETE);
			registerReceiver(br, intentFilter);
			// Android 8.0 and later get enqueued JobIntentService work; older versions start a
			// plain service.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				DownloadJobIntentService.enqueueWork(this, new Intent(this, DownloadJobIntentService.class));
			}else {
				Intent downloadIntent = new Intent(this, DownloadFileService.class);
				startService(downloadIntent);
			}
		}
	}
	
	private void requestForStoragePermission(boolean byApp){
		// byApp true shows the explanation popup before asking; false asks at once, as on a retry
		// from the denial dialog.
		if(ActivityCompat.shouldShowRequestPermissionRationale(thisActivity , Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(byApp){
				DialogManager.showSingleBtnPopup(thisActivity, position -> {
					if(position == 1){
						ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
					}
				}, getString(R.string.app_name), getString(R.string.storage_permission_msg), getString(R.string.ok));
			}else{
				ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
			}
		}else{
			// With no rationale, a first ask uses code 100. Later asks use code 101, whose denial
			// goes straight to the settings dialog.
			if(Utility.isStorageAskFirstTime(thisActivity)){
				Utility.setStorageAskFirstTime(thisActivity, false);
				ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
			}else{
				ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100: //Storage Permission
				// On a grant, the download starts with no further prompt.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
					startDownloadService();
				} else {
					// A denial with no rationale is final for the system dialog, so only the
					// settings route is left.
					if(!ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						showDialogToOpenSetting();
					}else{
						// On yes, asks again with byApp false, so no explanation popup shows
						// first.
						DialogManager.showConfirmPopup(thisActivity, position -> {
							if(position == 1){
								requestForStoragePermission(false);
							}
						}, getString(R.string.alert), getString(R.string.storage_permission_denied), getString(R.string.yes_retry), getString(R.string.no));
					}
				}
				break;
			case 101: // Storage Permission - Directly Setting
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
					startDownloadService();
				} else {
					// Code 101 is only used after an earlier ask, so any denial leads to settings.
					showDialogToOpenSetting();
				}
				break;
		}
	}
}
