/*
 * Loads quick-entry app items the same way as AppSettingActivity but places them in a
 * LatestSettingFragment inside content_frame instead of binding an adapter. loadQuickEntries runs
 * on the io scheduler, stores the result in files and completes the stream. On completion on the
 * main thread, showFragment hides the progress view and commits the fragment. Back and Up both
 * save each item's key and visibility as JSON in shared preferences, and onDestroy disposes the
 * subscription.
 */
package com.syteza.filemanager.latest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.latest.util.AppSettingUtils;
import com.syteza.filemanager.utils.TrackEvents;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

public class AppSettingActivityNew extends BaseActivity {
	private List<AppFile> files;

	protected CompositeDisposable disposables = new CompositeDisposable();
	protected Disposable disposable;

	private FrameLayout progressContainer;

	private static void onItemNext(AppFile file) {
	}

	private static void onLoadError(Throwable throwable) {
	}

	/**
	 * Persists the key and visible flag of every item in files as one JSON array under a fixed
	 * key; when files is null or empty nothing is written and the earlier value remains.
	 */
	private void saveSettings() {
		List<AppFile> settings = new ArrayList<AppFile>();
		if (files != null && files.size() > 0) {
			for (int i = 0; i < files.size(); i++) {
				AppFile appFile = new AppFile();
				appFile.setKey(files.get(i).getKey());
				appFile.setVisible(files.get(i).isVisible());
				settings.add(appFile);
			}
			SharedPreferences preferences = this.getSharedPreferences("Perference.AppSetting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("Perference.AppSetting_Value", new Gson().toJson(settings));
			editor.apply();
		}
	}

	/**
	 * Success is signalled only through onComplete with no items emitted, so onItemNext never
	 * receives a value.
	 */
	private void loadQuickEntries(ObservableEmitter<AppFile> emitter) {
		progressContainer.post(() -> progressContainer.setVisibility(View.VISIBLE));
		StorageFactory.createStorage(this, IStorage.Name.LATEST).getQuickEntry(this, new IStorage.AppFileCallback() {
			@Override
			public void onSuccess(ArrayList<AppFile> appFiles) {
				// files has to be set before onComplete, because showFragment reads it as soon as
				// completion arrives on the main thread.
				files = appFiles;
				AppSettingUtils.applyAppSettings(AppSettingActivityNew.this, files);
				emitter.onComplete();
			}

			@Override
			public void onFailure(Exception e) {
			}
		}, 2);
	}

	private void startLoading() {
		// The work runs on the io scheduler while the callbacks run on the main thread, where
		// showFragment may commit a fragment transaction.
		disposable = Observable.create(this::loadQuickEntries)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(AppSettingActivityNew::onItemNext, AppSettingActivityNew::onLoadError, this::showFragment);
		disposables.add(disposable);
	}

	/**
	 * progressContainer is assigned here, and loadQuickEntries posts to it, so this must run
	 * before startLoading.
	 */
	private void initViews() {
		setActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.setting_setting);
		progressContainer = (FrameLayout) findViewById(R.id.progress_container);
	}

	/**
	 * The cast to ArrayList holds because files is only ever assigned from the ArrayList that
	 * onSuccess delivers; replace removes any fragment already in content_frame.
	 */
	private void showFragment() {
		progressContainer.setVisibility(View.GONE);
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, LatestSettingFragment.Factory.newInstance((ArrayList<AppFile>) files))
				.commit();
	}

	@Override
	protected String getPageInfo() {
		return "Setting";
	}

	@Override
	public void onBackPressed() {
		saveSettings();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setting_new2);

		initViews();
		startLoading();
	}

	@Override
	protected void onDestroy() {
		disposables.dispose();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			saveSettings();
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void trackPageEnd() {
		// Sends the page name, the literal "3" and the milliseconds elapsed since the inherited
		// start field, mirroring trackPageStart's "2" and "0".
		TrackEvents.INSTANCE.logWideSix(getPageInfo(), "", "", "",
				"3", String.valueOf(System.currentTimeMillis() - start));
	}

	@Override
	protected void trackPageStart() {
		TrackEvents.INSTANCE.logWideSix(getPageInfo(), "", "", "",
				"2", "0");
	}
}
