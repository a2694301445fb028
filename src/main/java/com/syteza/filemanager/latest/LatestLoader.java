package com.syteza.filemanager.latest;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import com.syteza.filemanager.latest.provider.LatestEntry;
import com.syteza.filemanager.latest.provider.LatestEntryDao;
import com.syteza.filemanager.latest.util.DateUtils;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Loads entries modified since the start of the configured latest-day window, drops those whose
 * files are gone, and returns them newest first.
 */
public class LatestLoader extends AsyncTaskLoader<List<LatestEntry>> {

	private List<LatestEntry> data;
	private LatestObserver observer;

	public LatestLoader(Context context) {
		super(context);
	}

	/**
	 * Forwards provider changes to the loader; the Handler binds callbacks to the thread that
	 * creates it.
	 */
	class LatestObserver extends ContentObserver {

		private LatestLoader loader;

		public LatestObserver(LatestLoader loader) {
			super(new Handler());
			this.loader = loader;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			loader.onContentChanged();
		}
	}

	@Override
	public void deliverResult(List<LatestEntry> data) {
		AppLogger.info("LatestLoader", "deliverResult: ");

		// A result that arrives after reset is dropped; a null result still goes on and is stored.
		if (isReset()) {
			AppLogger.debug("LatestLoader", "deliverResult: Warning! An async query came in while the Loader was reset!");
			if (data != null) {
				releaseData(data);
				return;
			}
		}

		List<LatestEntry> oldData = this.data;
		this.data = data;

		if (isStarted()) {
			AppLogger.debug("LatestLoader", "deliverResult: Delivering results to the LoaderManager for the ListFragment to display!");
			super.deliverResult(data);
		}

		// Old data is released only after the new list has been handed over and only if it is a
		// different list.
		if (oldData != null && oldData != data) {
			AppLogger.debug("LatestLoader", "deliverResult: Releasing any old data associated with this Loader.");
			releaseData(oldData);
		}
	}

	@Override
	public List<LatestEntry> loadInBackground() {
		AppLogger.info("LatestLoader", "loadInBackground ::");
		List<LatestEntry> list = new ArrayList<LatestEntry>();

		// The cutoff is the day start of the configured number of days, so whole days are covered
		// rather than a rolling period.
		list = LatestEntryDao.getInstance().queryModifiedSince(this.getContext().getContentResolver(), DateUtils.getDayStartMillis(FileCategoryStats.getLatestDay(getContext())));

		// Entries whose file no longer exists on disk are removed so deleted files do not show.
		Iterator<LatestEntry> iterator = list.iterator();
		while (iterator.hasNext()) {
			LatestEntry entry = iterator.next();
			if (!new File(entry.filePath).exists()) {
				iterator.remove();
			}
		}

		// Newest first; explicit comparisons avoid the overflow that subtracting long times and
		// casting to int could cause.
		Collections.sort(list, (LatestEntry f1, LatestEntry f2) -> {
			if (f1.modifiedTimeMillis > f2.modifiedTimeMillis)
				return -1;
			else if (f1.modifiedTimeMillis < f2.modifiedTimeMillis)
				return 1;
			else
				return 0;
		});
		return list;
	}

	@Override
	public void onCanceled(List<LatestEntry> data) {
		AppLogger.info("LatestLoader", "onCanceled: ");
		super.onCanceled(data);
		releaseData(data);
	}

	@Override
	public void forceLoad() {
		AppLogger.info("LatestLoader", "forceLoad: ");
		super.forceLoad();
	}

	@Override
	public void onContentChanged() {
		AppLogger.debug("LatestLoader", "onContentChanged :: ");
		super.onContentChanged();
	}

	@Override
	protected void onReset() {
		AppLogger.info("LatestLoader", "onReset: ");

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'data' if
		// needed.
		if (data != null) {
			releaseData(data);
			data = null;
		}

		// The Loader is being reset, so we should stop monitoring for changes.
		if (observer != null) {
			try {
				// Unregistering can throw if the observer is not registered; that is logged and
				// ignored so reset still finishes.
				this.getContext().getContentResolver().unregisterContentObserver(this.observer);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			observer = null;
		}
	}

	@Override
	protected void onStartLoading() {
		AppLogger.info("LatestLoader", "onStartLoading: ");

		if (data != null) {
			// Deliver any previously loaded data immediately.
			AppLogger.debug("LatestLoader", "onStartLoading: Delivering previously loaded data to the client...");
			deliverResult(data);
		}

		// Begin monitoring the underlying data source.
		if (observer == null) {
			observer = new LatestObserver(this);
			// Registers for descendant URIs too, so changes to single entries also trigger a
			// reload.
			this.getContext().getContentResolver().registerContentObserver(LatestEntry.LatestColumns.CONTENT_URI, true, observer);
		}

		if (takeContentChanged()) {
			// When the observer detects a change, it should call onContentChanged()
			// on the Loader, which will cause the next call to takeContentChanged()
			// to return true. If this is ever the case (or if the current data is
			// null), we force a new load.
			AppLogger.debug("LatestLoader", "onStartLoading: A content change has been detected... so force load!");
			forceLoad();
		} else if (data == null) {
			AppLogger.debug("LatestLoader", "onStartLoading: The current data is data is null... so force load!");
			// no data ready... load data now
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		AppLogger.info("LatestLoader", "onStopLoading: ");
		cancelLoad();
	}

	private void releaseData(List<LatestEntry> data) {
	}
}
