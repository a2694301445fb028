/*
 * Shows quick-entry app items in a grid, each with a visibility switch, and saves the choices to
 * shared preferences when the user leaves with Back or Up. onCreate sets up the views and then
 * starts an RxJava stream whose source runs on the io scheduler. That source asks the LATEST
 * storage for quick entries, stores them in the files field and passes them through
 * AppSettingUtils.applyAppSettings. When the stream completes on the main thread, showList binds
 * the grid through SettingAdapter. Tapping a row changes the item objects in place, which
 * saveSettings later reads back. Every subscription is held in one CompositeDisposable that
 * onDestroy disposes.
 */
package com.syteza.filemanager.latest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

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

public class AppSettingActivity extends BaseActivity {
	private GridView gridView;

	private List<AppFile> files;

	protected CompositeDisposable disposables = new CompositeDisposable();
	protected Disposable disposable;

	private FrameLayout progressContainer;

	/**
	 * Caches a row's four child views so a recycled row skips repeated findViewById lookups; the
	 * holder is stored as the row view's tag.
	 */
	class SettingViewHolder {
		ImageView icon;
		LinearLayout row;
		Switch toggle;
		TextView title;

		SettingViewHolder(View row) {
			this.icon = (ImageView) row.findViewById(R.id.icon);
			this.title = (TextView) row.findViewById(R.id.title);
			this.toggle = (Switch) row.findViewById(R.id.toggle);
			this.row = (LinearLayout) row.findViewById(R.id.row);
		}
	}

	/**
	 * Wraps the same list object the activity keeps in files, so toggles made here change the very
	 * items that saveSettings later serializes.
	 */
	protected class SettingAdapter extends ArrayAdapter<AppFile> {

		List<AppFile> items;

		public SettingAdapter(List<AppFile> list) {
			super(AppSettingActivity.this, 0, list);
			this.items = list;
		}

		/**
		 * Flips the switch and the item's visible flag together so the UI and data stay in step;
		 * e.g. a checked row at position 3 becomes unchecked and items.get(3) becomes invisible.
		 */
		private void toggleItem(SettingViewHolder viewHolder, int i, View view) {
			if (viewHolder.toggle.isChecked()) {
				viewHolder.toggle.setChecked(false);
				items.get(i).setVisible(false);
			} else {
				viewHolder.toggle.setChecked(true);
				items.get(i).setVisible(true);
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int i) {
			// Positions double as ids; nothing in this adapter reorders the list, which is what
			// hasStableIds relies on.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			View view;
			SettingViewHolder viewHolder;

			// A null convertView means no recycled row is available, so one is inflated and its
			// holder attached as tag; otherwise the holder is read back from the tag.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.activity_app_setting_item, null);
				viewHolder = new SettingViewHolder(view);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (SettingViewHolder) convertView.getTag();
			}

			// Every bind rewrites icon, title, switch state and listener, because a recycled row
			// still shows the previous item's state.
			viewHolder.icon.setImageDrawable(files.get(i).getIcon());
			viewHolder.title.setText(AppFile.getDisplayName(AppSettingActivity.this, files.get(i).getKey()));
			viewHolder.toggle.setChecked(files.get(i).isVisible());
			// The lambda captures this bind's holder and position, replacing whatever listener the
			// row had from an earlier position.
			viewHolder.row.setOnClickListener(v -> this.toggleItem(viewHolder, i, v));

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	/**
	 * The source never calls onNext, only onComplete or onError, so this receives nothing.
	 */
	private static void onItemNext(AppFile file) {
	}

	private static void onLoadError(Throwable throwable) {
	}

	/**
	 * Copies only key and visible flag into fresh AppFile objects and writes them as one JSON
	 * array under a fixed preferences key; apply() writes to disk asynchronously. With files null
	 * or empty nothing is written, so any earlier saved value stays.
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
	 * Runs the quick-entry query; completion is signalled from onSuccess, and a failure is passed
	 * on as an error so the progress view is hidden.
	 */
	private void loadQuickEntries(ObservableEmitter<AppFile> emitter) {
		// The source runs on an io thread, so making the progress view visible is posted to the
		// view's thread rather than set directly.
		progressContainer.post(() -> progressContainer.setVisibility(View.VISIBLE));
		StorageFactory.createStorage(this, IStorage.Name.LATEST).getQuickEntry(this, new IStorage.AppFileCallback() {
			@Override
			public void onSuccess(ArrayList<AppFile> appFiles) {
				// files must be assigned before onComplete, because showList reads it when
				// completion reaches the main thread.
				files = appFiles;
				AppSettingUtils.applyAppSettings(AppSettingActivity.this, files);
				emitter.onComplete();
			}

			@Override
			public void onFailure(Exception e) {
				emitter.onError(e);
			}
		}, 2);
	}

	private void startLoading() {
		// Subscribes immediately: the source runs on the io scheduler and all three callbacks on
		// the main thread, so showList and the error lambda may touch views. On error the progress
		// view is hidden and no adapter is set.
		disposable = Observable.create(this::loadQuickEntries)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(AppSettingActivity::onItemNext, throwable -> {
					onLoadError(throwable);
					progressContainer.setVisibility(View.GONE);
				}, this::showList);
		// Adding to the composite lets onDestroy cut off delivery of a load that finishes after
		// the activity is gone.
		disposables.add(disposable);
	}

	/**
	 * Must run before startLoading, since loadQuickEntries and showList use gridView and
	 * progressContainer assigned here.
	 */
	private void initViews() {
		setActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.setting_setting);
		gridView = (GridView) findViewById(R.id.list);
		progressContainer = (FrameLayout) findViewById(R.id.progress_container);
	}

	private void showList() {
		gridView.setAdapter(new SettingAdapter(files));
		progressContainer.setVisibility(View.GONE);
	}

	@Override
	protected String getPageInfo() {
		return "Setting";
	}

	@Override
	public void onBackPressed() {
		// Saving before super.onBackPressed persists the toggles before the activity finishes.
		saveSettings();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setting);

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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void trackPageEnd() {
		// Sends the page name, the literal "3" and the milliseconds elapsed since the inherited
		// start field; trackPageStart sends "2" with "0" instead.
		TrackEvents.INSTANCE.logWideSix(getPageInfo(), "", "", "",
				"3", String.valueOf(System.currentTimeMillis() - start));
	}

	@Override
	protected void trackPageStart() {
		TrackEvents.INSTANCE.logWideSix(getPageInfo(), "", "", "",
				"2", "0");
	}
}
