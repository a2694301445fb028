package com.syteza.filemanager.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syteza.filemanager.R;

public class TabAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments;
    // position -> tag of the instantiated fragment
    public static Map<Integer, String> positionTags = new HashMap<>(3);

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return an already attached fragment, so the tag is refreshed on every
        // call.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            positionTags.put(position, ((Fragment) object).getTag());
        }
        return object;
    }

    public TabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * The tag of the page's fragment: the one recorded when it was instantiated, else the tag that
     * FragmentPagerAdapter gives a page of the main view pager, so fragments restored after the
     * process was recreated are found too.
     */
    public static String tagFor(int position) {
        String tag = positionTags.get(position);
        if (tag != null) {
            return tag;
        }
        return "android:switcher:" + R.id.view_pager + ":" + position;
    }

    protected TabAdapter() {
        // No FragmentManager is passed to the superclass here.
        super(null);
    }
}
