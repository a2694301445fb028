/*
 * Shows six category cards (pictures, audio, video, documents, packages, archives) with their file
 * counts, and opens a category in MainActivity when one is tapped. Cards first show the count
 * saved in SharedPreferences at the last tap, then are rebound whenever the shared MainViewModel
 * publishes a new category list. Red-point events from LiveBus and a granted permission both ask
 * the view model to reload. When a successful result arrives, the six totals are also sent as a
 * tracking event at most once per 24 hours.
 */
package com.syteza.filemanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import feature.FeatureFlags;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.IStorage.Name;
import com.syteza.filemanager.entry.CategoryEntries;
import com.syteza.filemanager.entry.CategoryEntry;
import com.syteza.filemanager.model.MainViewModel;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.LiveBus;
import com.syteza.filemanager.utils.TrackEvents;

import kotlin.jvm.JvmClassMappingKt;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.koin.core.context.KoinContextHandler;

public class CategoryEntriesFragment extends Fragment {
	private static final String logTag;
	/**
	 * Category entries keyed by storage name; seeded in onCreate and replaced by every Loading or
	 * Success result.
	 */
	private Map<Name, CategoryEntry> entries = null;
	private Context context;
	private final long cacheDurationMillis = 24 * 60 * 60 * 1000;
	private MainViewModel viewModel;
	private EntryCard docCard;
	private EntryCard apkCard;
	private EntryCard videoCard;
	private EntryCard picCard;
	private EntryCard zipCard;
	private EntryCard audioCard;


	/**
	 * Holds the views of one card, found under the container whose id is passed in, and the
	 * storage name that card stands for.
	 */
	private class EntryCard {
		View itemView;
		TextView titleView;
		ImageView iconView;
		TextView subtitleView;
		TextView countView;
		IStorage.Name storageName;

		EntryCard(View parent, int viewId, IStorage.Name storageName) {
			this.itemView = parent.findViewById(viewId);
			this.titleView = this.itemView.findViewById(R.id.category_item_title);
			this.iconView = this.itemView.findViewById(R.id.category_item_icon);
			this.subtitleView = this.itemView.findViewById(R.id.category_item_subtitle);
			this.countView = this.itemView.findViewById(R.id.category_item_right);
			this.storageName = storageName;
			this.itemView.setOnClickListener(this::onItemClick);
		}

		private void onItemClick(final View view) {
			openCategory(this.storageName, 0);
		}

		/**
		 * Does nothing while no entries are loaded; otherwise saves the entry's total as the
		 * card's stored count and asks MainActivity to switch to that storage through an intent
		 * extra. The host must be MainActivity and the map must hold an entry for this name.
		 */
		private void openCategory(final Name name, final int count) {
			if (entries != null && entries.size() > 0) {
				final CategoryEntry entry = entries.get(name);
				// The partial count is cleared before saving; only mTotalCount is written to
				// preferences.
				entry.mPartialCount = 0L;
				saveLastQueryCount(entry);
				final Intent data = new Intent();
				data.putExtra("com.syteza.filemanager.storage_name", entry.getStorageName());
				final MainActivity activity = (MainActivity) getActivity();
				activity.setFragmentFromIntent(data);
				if (FeatureFlags.isTrackEnabled()) {
					TrackEvents.INSTANCE.logSixFields("Local",
							getEntryTitle(entry.getStorageName()), "", "", "", "");
				}
			}
		}

		/**
		 * Negative totals are not shown, so the count text keeps its previous value; e.g. a total
		 * of -1 leaves the stored "12" set by initViews. A null or empty map, or a missing entry,
		 * leaves the card unchanged.
		 */
		void bind(Map<IStorage.Name, CategoryEntry> tempEntries) {
			if (tempEntries != null && tempEntries.size() > 0) {
				CategoryEntry entry = tempEntries.get(this.storageName);
				if (entry != null) {
					if (entry.mTotalCount >= 0L) {
						this.countView.setText("" + entry.mTotalCount);
					}

					this.iconView.setImageResource(entry.getEntryImageId());
					this.titleView.setText(entry.getCategoryNameId());
				}
			}
		}
	}

	public static CategoryEntriesFragment newInstance() {
		return new CategoryEntriesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.context = getActivity();
		final View rootView = inflater.inflate(R.layout.category_entries, container, false);
		this.initViews(rootView);
		this.observeRedPointUpdates();
		return rootView;
	}

	/**
	 * Observes with the activity as lifecycle owner, so events arrive for as long as the activity
	 * lives; each event, whatever its text, leads to a reload.
	 */
	private void observeRedPointUpdates() {
		// 观察红点更新事件，当有红点更新时调用 onRedPointUpdated 方法
		LiveBus.getInstance().with("update_redpoint", String.class).observe(getActivity(), event -> {
            String result = event;
            this.onRedPointUpdated(result);
        });
	}

	/**
	 * Only asks the view model to update; no card is touched here.
	 */
	private void reloadData() {
		viewModel.updateCategoryEntries();
	}

	static {
		logTag = "CategoryEntriesFragment";

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds the map synchronously so a tap works before the view model's first result arrives.
		this.entries = CategoryEntries.getEntriesMap(this.getContext(),
				CategoryEntries.getCategoryEntries(requireContext()));
	}

	/**
	 * Loading and Success both replace the map, but only Success reports counts; every result then
	 * rebinds the cards, so any other result type rebinds them with the old map.
	 */
	private void handleEntriesResult(Resource<List<CategoryEntry>> result) {
		if (result instanceof Resource.Loading) {
			List<CategoryEntry> data = ((Resource.Loading<List<CategoryEntry>>) result).getData();
			this.entries = CategoryEntries.getEntriesMap(this.getContext(), data);
		} else if (result instanceof Resource.Success) {
			List<CategoryEntry> data = ((Resource.Success<List<CategoryEntry>>) result).getData();
			this.entries = CategoryEntries.getEntriesMap(this.getContext(), data);
			// All six names must be present in the map, because mTotalCount is read from each
			// lookup.
			reportLocalFileEvent(
					entries.get(IStorage.Name.PIC).mTotalCount,
					entries.get(IStorage.Name.AUDIO).mTotalCount,
					entries.get(IStorage.Name.VIDEO).mTotalCount,
					entries.get(IStorage.Name.DOC).mTotalCount,
					(entries.get(IStorage.Name.APK)).mTotalCount,
					(entries.get(IStorage.Name.ZIP)).mTotalCount
			);
		}
		this.updateViews();
	}


	/**
	 * E.g. Name.PIC gives the key PIC_last_total_count; saveLastQueryCount writes under the same
	 * key.
	 */
	private String getTotalCountKey(final Name name) {
		AppLogger.info(logTag, "getEntryTotalCountKey :: name = " + name);
		final String enumName = name.name();
		final String key = enumName + "_last_total_count";
		AppLogger.debug(logTag, "getEntryTotalCountKey :: key = " + key);
		return key;
	}

	/**
	 * Uses this.context, which onCreateView sets before initViews calls this; a name never saved
	 * gives "0".
	 */
	private String getLastQueryCount(final IStorage.Name storageName) {
		AppLogger.info(logTag, "getLastQueryCount :: name = " + storageName);
		final SharedPreferences data = this.context.getSharedPreferences("Perference.LastAccessTime", 0);
		final long totalCount = data.getLong(this.getTotalCountKey(storageName), 0L);
		AppLogger.debug(logTag, "getLastQueryCount :: totalCount = " + totalCount + ", name = " + storageName.name());
		return "" + totalCount;
	}

	/**
	 * Fixed English labels for tracking; any other name gives an empty string.
	 */
	private String getEntryTitle(final Name name) {
		String title = "";
		switch (name) {
		case PIC:
			title = "Picture";
			break;
		case VIDEO:
			title = "Video";
			break;
		case DOC:
			title = "Document";
			break;
		case AUDIO:
			title = "Music";
			break;
		case APK:
			title = "Package";
			break;
		case ZIP:
			title = "Zip";
			break;
		}

		return title;
	}

	/**
	 * Each card gets its default icon, title and stored count before any data arrives, so the
	 * screen is filled at once.
	 */
	private void initViews(final View parentView) {
		picCard= new EntryCard(parentView, R.id.entry_item_pic, Name.PIC);
		picCard.iconView.setImageResource(R.drawable.icon_entry_pic);
		picCard.titleView.setText(R.string.category_entry_pic);
		picCard.countView.setText(this.getLastQueryCount(picCard.storageName));
		audioCard = new EntryCard(parentView, R.id.entry_item_audio, Name.AUDIO);
		audioCard.iconView.setImageResource(R.drawable.icon_entry_audio);
		audioCard.titleView.setText(R.string.category_entry_audios);
		audioCard.countView.setText(this.getLastQueryCount(audioCard.storageName));
		videoCard = new EntryCard(parentView, R.id.entry_item_video, Name.VIDEO);
		videoCard.iconView.setImageResource(R.drawable.icon_entry_video);
		videoCard.titleView.setText(R.string.category_entry_video);
		videoCard.countView.setText(this.getLastQueryCount(videoCard.storageName));
		docCard = new EntryCard(parentView, R.id.entry_item_doc, Name.DOC);
		docCard.iconView.setImageResource(R.drawable.icon_entry_doc);
		docCard.titleView.setText(R.string.category_entry_doc);
		docCard.countView.setText(this.getLastQueryCount(docCard.storageName));
		apkCard = new EntryCard(parentView, R.id.entry_item_apk, Name.APK);
		apkCard.iconView.setImageResource(R.drawable.icon_entry_apk);
		apkCard.titleView.setText(R.string.category_entry_apk);
		apkCard.countView.setText(this.getLastQueryCount(apkCard.storageName));
		zipCard = new EntryCard(parentView, R.id.entry_item_zip, Name.ZIP);
		zipCard.iconView.setImageResource(R.drawable.icon_entry_zip);
		zipCard.titleView.setText(R.string.category_entry_zip);
		zipCard.countView.setText(this.getLastQueryCount(zipCard.storageName));
		// 获取MainViewModel的实例
		viewModel = org.koin.androidx.viewmodel.koin.KoinExtKt.getViewModel(
				KoinContextHandler.INSTANCE.get(),
				requireActivity(),
				JvmClassMappingKt.getKotlinClass(MainViewModel.class),
				null,
				null
		);
		// The view model is obtained with the activity as owner, so it is shared at activity
		// scope; observing with the view lifecycle owner stops delivery once this view is
		// destroyed.
		viewModel.getCategoryEntriesLiveData().observe(
				getViewLifecycleOwner(),
				this::handleEntriesResult
		);
	}

	private void onRedPointUpdated(String event) {
		this.onContentDataChanged();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Reloads only when at least one result came back and the first permission was granted;
		// the request code is not checked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			this.reloadData();
		}
	}

	/**
	 * Throttled by a timestamp in SettingTools: e.g. if the last report was saved 3,600,000 ms
	 * ago, 3,600,000 < 86,400,000 and the call returns without saving or reporting. Otherwise the
	 * new time is saved first and one string such as
	 * Picture:5;Music:0;Video:2;Document:1;Package:0;Zip:3; is sent.
	 */
	private void reportLocalFileEvent(final long picCount, final long musicCount, final long videoCount, final long documentCount, final long packageCount, final long zipCount) {
		LogUtil.d(logTag, "reportTrackLocalFileEvent picCount:" + picCount + " musicCount:" + musicCount + " videoCount:" + videoCount + " docCount:" + documentCount + " packageCount:" + packageCount + " zipCount:" + zipCount);
		final Date result = new Date();
		final long lastTime = SettingTools.readLong("last_trackEvent_report_localfile_time", 0L);
		if (result.getTime() - lastTime < 86400000L) {
			LogUtil.d(logTag, "reportTrackLocalFileEvent cancel");
			return;
		}
		final String picCountStr = picCount + ";";
		final String musicCountStr = musicCount + ";";
		final String videoCountStr = videoCount + ";";
		final String documentCountStr = documentCount + ";";
		final String packageCountStr = packageCount + ";";
		final String zipCountStr = zipCount + ";";
		SettingTools.saveLong("last_trackEvent_report_localfile_time", result.getTime());
		TrackEvents.INSTANCE.reportInfoT("Picture:" + picCountStr + "Music:" + musicCountStr + "Video:" + videoCountStr + "Document:" + documentCountStr + "Package:" + packageCountStr + "Zip:" + zipCountStr);
	}

	private void saveLastQueryCount(final CategoryEntry entry) {
		AppLogger.info(logTag, "saveLastQueryCount :: entry = " + entry);
		// Same preferences file and key scheme that getLastQueryCount reads, so the next
		// onCreateView shows this total.
		final SharedPreferences.Editor editor = this.context.getSharedPreferences("Perference.LastAccessTime", 0).edit();
		editor.putLong(this.getTotalCountKey(entry.getStorageName()), entry.mTotalCount);
		editor.apply();
	}

	private void updateViews() {
		AppLogger.debug(logTag, "updateViewsAsyncInfo :: ");
		// Results can arrive after the view is gone; the cards belong to that view, so binding is
		// skipped.
		if (getView() == null) {
			return;
		}
		picCard.bind(entries);
		audioCard.bind(entries);
		videoCard.bind(entries);
		docCard.bind(entries);
		apkCard.bind(entries);
		zipCard.bind(entries);
	}

    /**
     * Public entry point for reloading; red-point events also end here.
     */
    public void onContentDataChanged() {
		AppLogger.info(logTag, "onContentDataChanged ::");
        this.reloadData();
    }

	/**
	 * Marks the category card with this id as selected or not; false when this pane has no such card.
	 */
	public boolean setEntrySelected(int viewId, boolean selected) {
		// getView() is null before onCreateView returns and after the view is destroyed, so calls
		// at those times also return false.
		View root = getView();
		View view = root != null ? root.findViewById(viewId) : null;
		if (view == null) {
			return false;
		}
		view.setSelected(selected);
		return true;
	}
}
