package com.syteza.filemanager.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.IStorage;

/**
 * The audio category: every audio file of the device, sorted as the user chose.
 */
public class AudioFragment extends AStorageDetailFragment {

    private final String sortSettingKey = "setting.audio.sortby";

    public AudioFragment() {
        this.mimeType = "audio/*";
    }

    @Override
    protected String getSortSettingKey() {
        return sortSettingKey;
    }

    @Override
    protected View setupEmptyView(View emptyView) {
        ImageView resourceImageView = emptyView.findViewById(R.id.empty_icon);
        resourceImageView.setImageResource(R.drawable.typ_ic_audio);

        TextView emptyMessageText = emptyView.findViewById(R.id.empty_message);
        emptyMessageText.setText(R.string.category_audio);

        return emptyView.findViewById(R.id.empty_list_rootview);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).setToolbarMode(false);
        }
    }

    @Override
    protected IStorage.Name getStorageName() {
        return IStorage.Name.AUDIO;
    }
}
