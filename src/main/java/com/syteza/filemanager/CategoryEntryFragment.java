/*
 * Shows the storage categories as a grid of icon, name and total item count, fed by
 * MainViewModel's category-list LiveData. onCreateView inflates the layout, gets the view model
 * through Koin, observes its entries and then listens on the LiveBus "update_redpoint" channel. A
 * message on that channel, or a granted permission result, asks the view model to rebuild the
 * list, and the new list comes back through handleResult into the grid adapter. Tapping an entry's
 * "show more" view resets its partial count, opens either a main-screen page or
 * StorageDetailActivity, and then logs a tracking event.
 */
package com.syteza.filemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.entry.CategoryEntry;
import com.syteza.filemanager.model.MainViewModel;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.LiveBus;
import com.syteza.filemanager.utils.TrackEvents;

import kotlin.jvm.JvmClassMappingKt;

import java.util.ArrayList;
import java.util.List;

import org.koin.core.context.KoinContextHandler;

import org.koin.androidx.viewmodel.koin.KoinExtKt;

public class CategoryEntryFragment extends Fragment {

    private static final String logTag = CategoryEntryFragment.class.getSimpleName();
    /**
     * Set in onCreateView from getActivity(); CategoryAdapter's constructor hands it to
     * ArrayAdapter, so the adapter can only be built after onCreateView has run.
     */
    private Context context;

    private GridView mGrid = null;
    /**
     * Latest list from a Loading or Success result; other result types leave it unchanged, and
     * while it is null the grid is not touched.
     */
    private List<CategoryEntry> entries = null;
    private MainViewModel viewModel;

    public CategoryEntryFragment() {

    }

    public interface CategoryCallback {
    }

    private void registerRedPointObserver() {
        // Observed with the activity as lifecycle owner, so the observation follows the activity's
        // lifetime rather than the fragment view's; the message content is ignored.
        LiveBus.getInstance().getChannel("update_redpoint", String.class)
                .observe(getActivity(), this::onRedPointUpdated);
    }

    private void onRedPointUpdated(String hasCloudData) {
        refresh();
    }

    public static CategoryEntryFragment newInstance() {
        return new CategoryEntryFragment();
    }

    /**
     * Public way to request new data; the view model republishes the entries, which arrive back
     * through handleResult.
     */
    public void refresh() {
        reloadData();
    }

    private void reloadData() {
        // Needs viewModel, which only initViews assigns, so this must not run before onCreateView.
        viewModel.updateCategoryEntries();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup inPhotoOn, Bundle savedInstanceState) {
        // Assigned before initViews because the observer registered there may build the adapter,
        // and the adapter reads context.
        context = getActivity();
        View view = inflater.inflate(R.layout.file_category_grid_fragment, inPhotoOn, false);
        initViews(view);
        registerRedPointObserver();

        return view;
    }

    private void handleResult(@NonNull Resource<List<CategoryEntry>> result) {
        // Loading results can carry data too, so a list already held by the view model is shown
        // before loading ends.
        if (result instanceof Resource.Loading) {
            entries = ((Resource.Loading<List<CategoryEntry>>) result).getData();
        } else if(result instanceof Resource.Success) {
            entries = ((Resource.Success<List<CategoryEntry>>) result).getData();
        }

        if (null != mGrid && null != entries) {
            // The first result with data creates the adapter over a copy of the current list.
            // Later results replace the adapter's contents with the current entries.
            if (null == mGrid.getAdapter()) {
                mGrid.setAdapter(new CategoryAdapter(new ArrayList<>(entries)));
            } else {
                CategoryAdapter adapter = (CategoryAdapter) mGrid.getAdapter();
                adapter.clear();
                adapter.addAll(entries);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Built with resource id 0, so getView inflates category_item itself rather than relying on
     * ArrayAdapter's default view.
     */
    private class CategoryAdapter extends ArrayAdapter<CategoryEntry> {

        public CategoryAdapter(List<CategoryEntry> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // Inflated without a parent; a recycled convertView is reused as is and only has
                // its contents rebound.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.category_item, null);
            }
            final CategoryEntry entry = getItem(position);
            ImageView categoryImage = convertView.findViewById(R.id.category_image);
            if (categoryImage != null) {
                categoryImage.setImageResource(entry.getEntryImageId());
            }

            TextView categoryName = convertView.findViewById(R.id.category_name);
            if (categoryName != null) {
                categoryName.setText(entry.getCategoryNameId());
            }

            // The listener is set again on every bind, so a recycled view always opens the entry
            // now at this position.
            convertView.findViewById(R.id.show_more).setOnClickListener(v -> openDetail(entry, v));

            TextView categoryTotalCount = convertView.findViewById(R.id.category_total_count);
            // Shows the total in parentheses; a count of 42 is shown as "(42)".
            categoryTotalCount.setText("(" + (entry.mTotalCount) + ")");

            AppLogger.info(logTag, "getView entry.mPartialCount : " + entry.mPartialCount);
            AppLogger.info(logTag, "getView entry.mTotalCount : " + entry.mTotalCount);
            return convertView;
        }

        private void openDetail(CategoryEntry categoryEntry, View v) {
            // The cleared partial count is not redrawn here; in this class only getView's log
            // reads it.
            categoryEntry.mPartialCount = 0L;
            IStorage.Name name = categoryEntry.getStorageName();
            if ((name == IStorage.Name.PIC || name == IStorage.Name.DOC) && getActivity() instanceof MainActivity) {
                // The albums grid and the documents page are pages of the main screen.
                ((MainActivity) getActivity()).gotoTfCard(name, null, null, false, false, null, false);
            } else {
                // Reached for the other categories, and for PIC or DOC when the host activity is
                // not MainActivity; the storage name is passed as an extra.
                Intent intent = new Intent(getActivity(), StorageDetailActivity.class);
                intent.putExtra("com.syteza.filemanager.storage_name", name);
                intent.putExtra("show_action_bar", true);
                startActivity(intent);
            }
            // The label comes from getCategoryName; an AUDIO entry logs "Music".
            TrackEvents.INSTANCE.logSixFields("Local", getCategoryName(categoryEntry.getStorageName()), "", "", "", "");
        }
    }

    /**
     * Maps a storage name to its tracking label; any name without a case yields an empty string.
     */
    private String getCategoryName(IStorage.Name name) {
        switch (name) {
            case PIC:
                return "Picture";
            case AUDIO:
                return "Music";
            case VIDEO:
                return "Video";
            case DOC:
                return "Document";
            case APK:
                return "Package";
            case ZIP:
                return "Zip";
            default:
                return "";
        }
    }

    private void initViews(View view) {
        mGrid = view.findViewById(R.id.category_grid);
        mGrid.setVisibility(View.VISIBLE);

        // Koin resolves MainViewModel with this fragment as its ViewModel owner.
        viewModel = KoinExtKt.getViewModel(KoinContextHandler.INSTANCE.get(), this,
                JvmClassMappingKt.getKotlinClass(MainViewModel.class), null, null);
        // Bound to the view's lifecycle so updates stop when the view is destroyed; mGrid is
        // assigned first because handleResult writes to it.
        viewModel.getCategoryEntriesLiveData().observe(getViewLifecycleOwner(), this::handleResult);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] paramArrayOfString, int[] paramArrayOfInt) {
        // a cancelled request delivers empty results
        if (paramArrayOfInt.length > 0 && paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked, and the request code is ignored.
            reloadData();
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
