/*
 * Turns an inflated grid of shortcut views into navigation entry points and keeps two of those
 * entries shown or hidden. The constructors inflate the layout into this LinearLayout and wire one
 * click handler to each shortcut. Most handlers navigate with the Navigation component from the
 * clicked view, swallow any navigation failure, and then log an analytics event. The recycle-bin
 * and privacy-space handlers first check the CTA build flag and a stored setting. Several handlers
 * cast the context to Activity or MainActivity, so the view must be created with a MainActivity as
 * its context. The host calls updateAiSearchVisibility and updatePrivacyVisibility to refresh two
 * entries; nothing in this class calls them.
 */
package com.syteza.filemanager.latest.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.SearchAiOpenDialogFragment;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.fileCategory.other.FileCategory;
import com.syteza.filemanager.latest.LastFragmentDirections;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.ToastUtils;
import com.syteza.filemanager.utils.Tracker;

import feature.FeatureFlags;

public class FixBannerEntry extends LinearLayout {
    private View aiSearchEntry;
    private View entryView;
    private View privacySpaceEntry;

    int itemIndex = 0;
    int itemCount = 0;
    int rowCount = 0;
    int scrollOffset = 0;

    public FixBannerEntry(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 初始化视图和添加点击监听器
     */
    private void initViews(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so every findViewById below depends on this step running first.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_last_util_item, this, true);

        entryView = findViewById(R.id.global_entry);
        privacySpaceEntry = findViewById(R.id.entry_privacy_space);

        View mEntryFeedback = findViewById(R.id.entry_feedback);
        // The feedback entry is hidden on CTA builds and shown on all others.
        if (FeatureFlags.isCtaBuild()){
            mEntryFeedback.setVisibility(View.GONE);
        }else {
            mEntryFeedback.setVisibility(View.VISIBLE);
        }

        // Kept in a field because updateAiSearchVisibility toggles this view after construction.
        aiSearchEntry = findViewById(R.id.entry_intelligence_search);

        // 图片
        View picturesLayout = findViewById(R.id.ll_pictures);
        // Method references are enough here because these static handlers need only the clicked
        // view to find the NavController.
        picturesLayout.setOnClickListener(FixBannerEntry::openPictures);

        // 视频
        View videosLayout = findViewById(R.id.ll_videos);
        videosLayout.setOnClickListener(FixBannerEntry::openVideos);

        // 文件
        View filesLayout = findViewById(R.id.ll_files);
        filesLayout.setOnClickListener(FixBannerEntry::openFiles);

        // 音频
        View audioLayout = findViewById(R.id.ll_audio);
        audioLayout.setOnClickListener(FixBannerEntry::openAudio);


        // 安装包 apk
        View apkInstallLayout = findViewById(R.id.ll_apk_install);
        apkInstallLayout.setOnClickListener(FixBannerEntry::openApkInstall);

        // 微信备份
        View wechatBackupLayout = findViewById(R.id.ll_wechat_backup);
        // These handlers need the constructor's context, which the lambda captures, to cast it to
        // an activity, read resources or show UI.
        wechatBackupLayout.setOnClickListener(view -> {
            openWechatBackup(context, view);
        });

        //最近删除
        View recycleLayout = findViewById(R.id.ll_recycle);
        recycleLayout.setOnClickListener(view -> {
            onRecycleClick(context, view);
        });

        // 隐私空间
        View privacySpaceLayout = findViewById(R.id.ll_privacy_space);
        privacySpaceLayout.setOnClickListener(view -> {
            onPrivacySpaceClick(context,view);
        });

        // 智能搜索
        View intelligenceSearchLayout = findViewById(R.id.ll_intelligence_search);
        intelligenceSearchLayout.setOnClickListener(v -> onIntelligenceSearchClick(context, v));

        // 更多
        View findDeviceLayout= findViewById(R.id.ll_find_device);
        findDeviceLayout.setOnClickListener(view -> {
            openMore(view);
        });
    }
    /**
     * Any Throwable from navigation is ignored, for example when no NavController is attached to
     * the view or the action is not valid from the current destination. The analytics event is
     * logged whether or not navigation succeeded. The other navigation handlers below follow the
     * same pattern.
     */
    private static void openPictures(View view) {
        try {
            Navigation.findNavController(view).navigate(R.id.action_last_fragment_to_local_gallery);
        }
        catch (Throwable ignore) {

        }
        TrackEvents.INSTANCE.logSevenFields("","","","","","", "Main_Picture");
    }
    private static void openVideos(View view)
    {
        try {
            Navigation.findNavController(view).navigate(R.id.action_last_fragment_to_local_video);
        } catch (Throwable ignore){
    
        }
        TrackEvents.INSTANCE.logSevenFields("","","","","","", "Main_Video");
    }

    private static void openMore(View view)
    {
        try {
            Navigation.findNavController(view).navigate(R.id.action_last_fragment_to_last_more);
        } catch (Throwable ignore){
    
        }
        TrackEvents.INSTANCE.logSevenFields("","","","","","", "Main_More");
    }
    
    private static void openFiles(View view)
    {
        try {
            Navigation.findNavController(view).navigate(R.id.action_last_fragment_to_localDocsFragment);
        } catch (Throwable ignore){
    
        }
        TrackEvents.INSTANCE.logSevenFields("","","","","","", "Main_File");
    }

    private static void openAudio(View view)
    {
        // The generated directions object carries the category argument, so the same local-other
        // destination serves both this audio entry and the APK entry below.
        LastFragmentDirections.ActionLastFragmentToLocalOtherFragment selectFrag =
                LastFragmentDirections.toLocalOtherFragment();
        selectFrag.setCategory(FileCategory.AUDIO);
        try {
            Navigation.findNavController(view).navigate(selectFrag);
        } catch (Throwable ignore){
    
        }
        TrackEvents.INSTANCE.logSevenFields("","","","","","", "Main_Audio");
    }

    //安装包
    private static void openApkInstall(View view)
    {
        LastFragmentDirections.ActionLastFragmentToLocalOtherFragment directions =
                LastFragmentDirections.toLocalOtherFragment();
        directions.setCategory(FileCategory.APK);
        try {
            Navigation.findNavController(view).navigate(directions);
        } catch (Throwable ignore){
    
        }
        TrackEvents.INSTANCE.logSevenFields("","","","","","", "Main_Install_Package");
    }



    private static void openWechatBackup(Context context, View view)
    {
        // Returns without navigating or reporting if the activity is already finishing. The cast
        // throws a ClassCastException if the context is not an Activity.
        if(((Activity)context).isFinishing()){
            return;
        }
            Bundle data = new Bundle();
        data.putString("com.syteza.filemanager.app_name", AppFile.getDisplayName(context, "wechat"));
        // The begin path joins the literal "wechat" and AppFile.MIME_TYPE.ALL with an '&'
        // separator.
        data.putString("com.syteza.filemanager.begin_path", "wechat" + "&" + AppFile.MIME_TYPE.ALL);
        data.putBoolean("com.syteza.filemanager.need_backup", true);
        // This stores the enum ordinal, so reordering AppFile.FileSource changes the integer that
        // is passed on.
        data.putInt("com.syteza.filemanager.app_file_source", AppFile.FileSource.BOTH.ordinal());
        data.putInt("com.syteza.filemanager.app_file_source_type", 1);
        data.putString("KEY_EXTRA", "1");
        try {
            Navigation.findNavController(view).navigate(R.id.action_last_fragment_to_app_file, data);
        } catch (Throwable ignore){
        }

        // This report is sent only when reporting is enabled, unlike the unconditional
        // logSevenFields events in the other handlers.
        if(FeatureFlags.isReportEnabled()){
            TrackEvents.INSTANCE.logTripleB("Source", "微信", "main");
        }
    }

    private void onRecycleClick(Context context, View v) {
        // On a CTA build where "cta_feedback_allow" is false, this shows a toast built from the
        // disagree message and the category title instead of opening the recycle bin. The setting
        // defaults to true when it has not been stored. The event is logged in both cases.
        if (FeatureFlags.isCtaBuild() && !SettingTools.readBoolean("cta_feedback_allow", true)) {
            ToastUtils.showToastMessage(
                    context,
                    context.getResources().getString(R.string.disagree_msg,
                            getResources().getString(R.string.cta_category_title_str)));
        } else {
            NSimpleActivity.Companion.openRecycleBin((Activity) context);
        }
        TrackEvents.INSTANCE.logSevenFields("main","","","","","", "Recycle");
    }

    /**
     * Uses the same CTA gate as onRecycleClick but with the privacy-space title. When allowed, it
     * opens the privacy space through MainActivity, and only while that activity is not finishing.
     */
    private void onPrivacySpaceClick(Context context, View v) {
        if (FeatureFlags.isCtaBuild() && !SettingTools.readBoolean("cta_feedback_allow", true)) {
            ToastUtils.showToastMessage(
                    context,
                    context.getResources().getString(R.string.disagree_msg,
                            getResources().getString(R.string.privacy_space_title)));
        } else {
            MainActivity activity = (MainActivity) context;
            if (activity !=null && !activity.isFinishing()) {
                activity.openPrivacySpace();
            }
        }
        TrackEvents.INSTANCE.logSevenFields("main","","","","","", "Privacy_Space");
    }

    /**
     * Runs as the opt-in dialog's action callback. It logs the "open now" event and then asks
     * MainActivity to show its privacy dialog.
     */
    private static void showAiOpenFollowup(Context context) {
        TrackEvents.INSTANCE.logTwelveFields("","","","","","", "Intelligence_Open_Now", "", "","","","T");
        MainActivity activity = (MainActivity) context;
        activity.showPrivacyDialog();
    }

    private static void onIntelligenceSearchClick(Context context, View v) {

        // Both tracking calls run before the branch, so a click is counted whether the search
        // opens directly or the opt-in dialog appears.
        Tracker.trackEntry("Intelligence_Search", "main");
        TrackEvents.INSTANCE.logSevenFields("","","","","","", "Intelligence_Detail");
        // With AI search enabled, the search screen opens directly. Otherwise the opt-in dialog is
        // shown with HAS_OPEN_AI_SEARCH set to false, and its callback leads to
        // showAiOpenFollowup.
        if (RemoteModel.INSTANCE.isSearchAiEnabled()) {
            NSimpleActivity.Companion.openIntelligenceSearch((MainActivity) context, "1", "Rencent", "main");
        } else {
            Bundle args = new Bundle();
            args.putBoolean("HAS_OPEN_AI_SEARCH", false);
            SearchAiOpenDialogFragment dialog = SearchAiOpenDialogFragment.Companion.newInstance(args);
            dialog.setActionCallback(() -> showAiOpenFollowup(context));
            dialog.show(((MainActivity)context).getSupportFragmentManager(), "ai_open");


        }
    }

    /**
     * Shows the AI-search entry only while AI search is not enabled, so the entry offers the
     * opt-in path that onIntelligenceSearchClick takes in that state. It must be called again
     * whenever that state changes.
     */
    public void updateAiSearchVisibility(){
        if (RemoteModel.INSTANCE.isSearchAiEnabled()) {
            aiSearchEntry.setVisibility(View.GONE);
        }
        else{
            aiSearchEntry.setVisibility(View.VISIBLE);
        }
    }

    public void updatePrivacyVisibility(){
        // The privacy-space entry is hidden once the privacy space has been opened.
        privacySpaceEntry.setVisibility(PrivacySpaceAccessHelper.INSTANCE.isPrivacySpaceOpened()? View.GONE: View.VISIBLE);
    }
    /**
     * Every constructor calls initViews, so the layout is inflated and wired whichever constructor
     * is used, including the two-argument one used for XML inflation.
     */
    public FixBannerEntry(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FixBannerEntry(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
