/*
 * Shows the About screen, which switches inside one fragment between a main page and two web pages
 * (privacy policy and licence) loaded from app assets into a WebView. The static page field (1
 * main, 2 privacy, 3 licence) records which one is showing. Click handlers set it, onCreateView
 * restores it when the view is rebuilt, and the back handler uses it to step back to the main page
 * before leaving. The main content and the WebView are swapped by toggling their visibility, so
 * after each show method exactly one of them is visible.
 */
package com.syteza.filemanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syteza.filemanager.common.BaseFragment;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DeviceDisplayUtils;
import com.syteza.filemanager.utils.DeviceInfoUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AboutFragment
        extends BaseFragment {
    /**
     * Static, so the chosen page outlives this fragment instance: an AboutFragment created later
     * reopens on the last page shown until back sets it to 1 again.
     */
    private static int page = 1;
    View placeholderView;
    WebView webView;

    /**
     * Returns the current window height in pixels when the flag is true and the width when it is
     * false; getActivity() must be non-null, so call it only while attached.
     */
    private int getDisplayDimension(boolean paramBoolean) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        if (paramBoolean == false) {
            return localDisplayMetrics.widthPixels;
        }
        return localDisplayMetrics.heightPixels;
    }

    /**
     * Bound to the drawer button, but it only asks the host to run its upgrade check with
     * arguments true and 1, and does nothing when the host is not MainActivity.
     */
    private void showDrawer(View paramView) {
        if ((getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).tryStartUpgradeCheck(true, 1);
        }
    }

    private void showPrivacyPage(View paramView) {
        // The page is recorded before showing so that back handling and a later onCreateView know
        // the web page is open.
        page = 2;
        showPrivacyPolicy();
    }

    private void showLicencePage(View paramView) {
        page = 3;
        showLicence();
    }

    private void openAgreementInBrowser(View paramView) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://docs.example/terms/user-agreement.html");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Static and given the root view, so it looks up learn_advanced in the whole About layout
     * rather than in the pressed view; returning true consumes the long press so no click follows.
     */
    private static boolean onVersionLongClick(View paramView, View paramView2) {
        TextView localTextView = paramView.findViewById(R.id.learn_advanced);
        BatteryOptimizationUtil.handleLongClick(localTextView);
        return true;
    }

    /**
     * getActivity() is checked here for the title, while the other show methods assume the
     * fragment is attached.
     */
    private void showMainPage() {
        page = 1;
        webView.loadUrl("");
        if (getActivity() != null) {
            getActivity().setTitle(R.string.about);
        }
        webView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }

    private void showLicence() {
        getActivity().setTitle(getResources().getString(R.string.os_set_item_licence));
        webView.loadUrl("file:///android_asset/licence.html");
        placeholderView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showPrivacyPolicy() {
        getActivity().setTitle(getResources().getString(R.string.os_set_item_privacy_policy));
        webView.loadUrl("file:///android_asset/lefile-android-privacy.html");
        placeholderView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        AppLogger.info("AboutFragment", "onKeyEvent :: " + paramInt + " " + paramKeyEvent.getAction());
        return (paramInt == 82) && ((paramKeyEvent.getAction() == 0) || (paramKeyEvent.getAction() == 1));
    }

    @Override
    public boolean onBackPressedIntercepted() {
        if (page != 1) {
            showMainPage();
        } else {
            ((MainActivity) getActivity()).gotoLatest();
        }
        return true;
    }

    @Override
    public void runOperation(int paramInt, Object... paramArrayOfVarArgs) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean isPadDevice = DeviceDisplayUtils.isPadDevice(getContext());
        boolean secondLandscapeFlag = true;
        int mContentViewRes = R.layout.about;
        // The second layout is used only on non-pad devices whose height is smaller than their
        // width; e.g. a phone held sideways reporting width 2400 and height 1080 gets about_land2.
        if (!isPadDevice && getDisplayDimension(secondLandscapeFlag) < getDisplayDimension(false)) {
            mContentViewRes = R.layout.about_land2;
        }
        View view = inflater.inflate(mContentViewRes, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setHasOptionsMenu(true);

        this.webView = view.findViewById(zui.platform.R.id.content);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        this.placeholderView = view.findViewById(R.id.about_from_notification_container);
        // The drawer button is hidden when BackgroundDataTools.isCTA() is true.
        view.findViewById(R.id.open_drawer_button_land2).setVisibility(BackgroundDataTools.isCTA() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.open_drawer_button_land2).setOnClickListener(this::showDrawer);
        view.findViewById(R.id.privacy_policy).setOnClickListener(this::showPrivacyPage);
        view.findViewById(R.id.licence).setOnClickListener(this::showLicencePage);
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(this::openAgreementInBrowser);

        getArguments();
        TextView localTextView = view.findViewById(R.id.about_title_name);
        TextView latestVersionTextView = view.findViewById(R.id.latest_version_title);
        localTextView.setText(getResources().getString(zui.platform.R.string.app_name));
        latestVersionTextView.setText(DeviceInfoUtils.getVersionName());
        localTextView.setOnLongClickListener(view1 -> onVersionLongClick(view, view1));
        // Restores the page kept in the static field, so a rebuilt view reopens the privacy or
        // licence page instead of always starting on the main page.
        if (page == 1) {
            showMainPage();
        } else if (page == 3) {
            showLicence();
        } else if (page == 2) {
            showPrivacyPolicy();
        }

        TextView copyRightTextView = view.findViewById(R.id.copyright);
        Date localDate = new Date();
        // Only the year is formatted, in the default locale and time zone, and passed as the
        // argument of the copy_right string resource.
        DateFormat localDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        localDateFormat.setTimeZone(TimeZone.getDefault());
        String copyRightYears = localDateFormat.format(localDate);
        copyRightTextView.setText(this.getString(R.string.copy_right, new Object[]{copyRightYears}));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem paramMenuItem) {
        int i = paramMenuItem.getItemId();
        // Item 16908332 goes through the same back handling as the back key, so it also returns to
        // the main page first.
        if (i == 16908332) {
            onBackPressedIntercepted();
            return true;
        } else {
            return super.onOptionsItemSelected(paramMenuItem);
        }
    }

    @Override
    public void onResume() {
        // Each resume switches the host toolbar mode off; the cast assumes the host is
        // MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setToolbarMode(false);
    }
}
