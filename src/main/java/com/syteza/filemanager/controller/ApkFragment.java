/*
 * Lists APK files and shows each one's app label and an install-status text in place of only its
 * name. Labels and statuses live in static caches keyed by path and shared across instances.
 * loadLabels fills in labels with an AsyncTask, while getItemView queues each bound row on a
 * VersionFetcher thread. That thread reads the archive, compares it with the installed package and
 * posts the results back to the main thread. onCreateView starts the fetcher, and onDestroyView
 * stops it along with the label task.
 */
package com.syteza.filemanager.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApkFragment extends AStorageDetailFragment {

	private final String sortKey = "setting.apk.sortby";
	protected static Map<String, String> labelCache = Collections
			.synchronizedMap(new HashMap<String, String>());
	protected static Map<String, String> versionCache = Collections
			.synchronizedMap(new HashMap<String, String>());
	protected VersionFetcher<TextView[]> versionFetcher;
	private boolean destroyed = false;
	private AsyncTask<Void, Integer, Boolean> loadTask;

	public ApkFragment() {
		mimeType = "application/vnd.android.package-archive";
	}

	/**
	 * The main thread queues a pair of title and status views with a path, the worker reads the
	 * package, and resultHandler, built on the main thread in onCreateView, applies the text.
	 * pendingViews maps each title view to the path it was last bound to.
	 */
	protected class VersionFetcher<Token> extends HandlerThread {
		private Handler workerHandler;
		private Handler resultHandler;
		private Map<TextView, String> pendingViews = Collections
				.synchronizedMap(new HashMap<TextView, String>());

		public VersionFetcher(Handler resultHandler) {
			super("VersionFetcher");
			this.resultHandler = resultHandler;
		}

		private void fetchVersion(final TextView[] views) {
			// Returns early when cancelAll has cleared the entry in the meantime.
			final String sourceDir = pendingViews.get(views[0]);
			if (sourceDir == null)
				return;

			final String[] labels = loadAppLabelAndVersion(sourceDir);

			final String label = labels[0];
			// A null label comes only from an archive the package manager could not parse; nothing
			// is cached then, so the row is fetched again on its next bind.
			if (label == null)
				return;

			resultHandler.post(new Runnable() {

				@Override
				public void run() {
					// the view has been rebound to another file meanwhile
					if (pendingViews.get(views[0]) != sourceDir)
						return;
					// The entry is removed only after the path check, so a newer binding for the
					// same view is never dropped.
					pendingViews.remove(views[0]);

					labelCache.put(sourceDir, labels[0]);
					versionCache.put(sourceDir, labels[1]);
					if (isVisible() && labels != null) {
						views[0].setText(labels[0]);
						views[1].setText(labels[1]);
						if (getString(R.string.version_uptodate).equals(
								labels[1])
								|| getString(zui.platform.R.string.loading).equals(labels[1])) {
							views[1].setTextColor(getActivity().getResources()
									.getColor(R.color.semi_dark_gray));
						} else {
							views[1].setTextColor(getActivity().getResources()
									.getColor(R.color.deep_orange));
						}
					}
				}
			});
		 }

		/**
		 * Drops queued work (what 0) and forgets all bindings, so results that were already posted
		 * fail the path check and are discarded.
		 */
		public void cancelAll() {
			if (workerHandler != null) {
				workerHandler.removeMessages(0);
			}
			pendingViews.clear();
		}

		/**
		 * Each bind replaces the view's previous path, so a recycled row accepts only the newest
		 * result; workerHandler must already exist, and it is set in onLooperPrepared.
		 */
		public void enqueue(TextView[] views, String filePath) {
			pendingViews.put(views[0], filePath);
			workerHandler.obtainMessage(0, views).sendToTarget();
		}

		@SuppressLint("HandlerLeak")
		@Override
		protected void onLooperPrepared() {
			this.workerHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						TextView[] views = (TextView[]) msg.obj;
						fetchVersion(views);
					}
				}
			};

		}

	}

	@Override
	protected boolean matchesFilter(FileInfo info, CharSequence filterStrLow) {
		// Only the stored text is lowercased, so filterStrLow must already be lowercase; for
		// example, label "Maps" matches "map".
		if (labelCache.get(info.filePath) != null) {
			return labelCache.get(info.filePath).toLowerCase(Locale.ENGLISH)
					.contains(filterStrLow);
		} else {
			return info.fileName.toLowerCase(Locale.ENGLISH).contains(
					filterStrLow);
		}
	}

	@Override
	protected View setupEmptyView(View content) {
		ImageView imgView = (ImageView) content
				.findViewById(R.id.hint_empty_image);
		imgView.setImageResource(R.drawable.ic_file_apk_empty);
		TextView textView = (TextView) content.findViewById(R.id.hint_empty);
		textView.setText(R.string.files_apk_empty);
		return content.findViewById(R.id.hint_empty_layout);
	}

	@Override
	protected String getSortSettingKey() {
		return sortKey;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		versionFetcher = new VersionFetcher<TextView[]>(
				new Handler());
		versionFetcher.start();
		// Waits until the fetcher thread has created its looper; the returned looper is not kept.
		versionFetcher.getLooper();
		destroyed = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// destroyed makes the label task leave its loop early, and quit discards fetches that are
		// still pending.
		destroyed = true;
		versionFetcher.quit();

		if (null != loadTask) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		versionFetcher.cancelAll();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (requireActivity() instanceof MainActivity) {
			((MainActivity) requireActivity()).setToolbarMode(false);
		}
	}

	/**
	 * Returns {label, status}, and both stay null when the archive cannot be parsed. The label has
	 * versionName appended directly, so "Notes" with "2.1" gives "Notes2.1". Status is
	 * not-installed when getPackageInfo throws, need-update when the archive's versionCode is
	 * higher (for example 12 over an installed 10), and up-to-date otherwise.
	 */
	public String[] loadAppLabelAndVersion(String sourcePath) {
		String[] labels = new String[2];

		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(sourcePath,
				PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			PackageInfo packageInfoInSystem = null;
			boolean isInstalled = true;
			String label = null;
			// NameNotFoundException thrown if packageName is not found
			try {
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				// Pointing both source paths at the archive lets loadLabel read the label from the
				// uninstalled file.
				applicationInfo.sourceDir = sourcePath;
				applicationInfo.publicSourceDir = sourcePath;

				label = applicationInfo.loadLabel(pm).toString()
						+ packageInfo.versionName;

				packageInfoInSystem = pm.getPackageInfo(
						packageInfo.packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				isInstalled = false;
			}

			String versionStatus;
			if (isInstalled) {
				versionStatus = context.getResources().getString(
						R.string.version_uptodate);
				if (packageInfo.versionCode > packageInfoInSystem.versionCode) {
					versionStatus = context.getResources().getString(
							R.string.need_update);
				}
			} else {
				versionStatus = context.getResources().getString(
						R.string.unimported_tip);
			}
			labels[0] = label;
			labels[1] = versionStatus;
		}
		return labels;
	}

	@Override
	protected View getItemView(Activity activity, int position,
			View convertView, ViewGroup parent, boolean reuse) {

		convertView = super.getItemView(activity, position, convertView,
				parent, false);
		FileInfo apke = displayList.get(position);

		String label = labelCache.get(apke.filePath);
		String version = versionCache.get(apke.filePath);
		ViewHolder holder = (ViewHolder) convertView
				.getTag();
		// Rows without a holder, or without title and status views, are returned as the base class
		// built them, with no fetch queued.
		if (holder == null) {
			return convertView;
		}
		if (holder.titleView == null || holder.statusView == null) {
			return convertView;
		}
		if (holder.loading) {
			holder.statusView.setText(getString(zui.platform.R.string.loading));
			holder.statusView.setTextColor(getActivity().getResources().getColor(
					R.color.font_high));
		}

		// Cached values show at once, but the row is still queued, so the fetcher later overwrites
		// the title with the label plus versionName.
		TextView[] tvs = new TextView[] { holder.titleView, holder.statusView };
		if (label != null)
			holder.titleView.setText(label);
		if (version != null)
			holder.statusView.setText(version);
		setItemIcon(holder.iconView, apke,
				R.drawable.category_ic_apkfiles, true);
		versionFetcher.enqueue(tvs, apke.filePath);

		return convertView;
	}

	@Override
	protected IStorage.Name getStorageName() {
		return IStorage.Name.APK;
	}

	@Override
	protected void loadLabels() {

		super.loadLabels();

		// A running label task is cancelled before a new one starts; inside, the loop itself
		// checks only destroyed.
		if (null != loadTask) {
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				PackageManager pm = context.getPackageManager();
				for (FileInfo apke : fileList) {
					// Only paths missing from labelCache are parsed, so labels from earlier loads
					// or from the fetcher are kept.
					if (labelCache.get(apke.filePath) == null) {
						PackageInfo packageInfo = pm.getPackageArchiveInfo(
								apke.filePath, PackageManager.GET_ACTIVITIES);
						if (packageInfo != null) {
							ApplicationInfo applicationInfo = packageInfo.applicationInfo;
							applicationInfo.publicSourceDir = applicationInfo.sourceDir = apke.filePath;
							String label = applicationInfo.loadLabel(pm)
									.toString();
							labelCache.put(apke.filePath, label);
						}
					}
					if (destroyed) {
						break;
					}
				}

				return true;
			}

		};

		// Runs on the shared thread pool rather than the serial default, so it does not wait
		// behind other AsyncTasks.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}
}
