/*
 * Extends a standard video player view with a playback-speed picker, cover-image handling and an
 * error callback. init binds the speed label and thumbnail views; tapping the label opens a popup
 * list of six speeds, and a pick updates playSpeed, the label text and the player's speed. The
 * cover source is remembered in coverUrl or imageResId so that startWindowFullscreen can reapply
 * it to the new fullscreen player. Surface callbacks hide the thumbnail once rendering starts,
 * while setViewShowState stops other state changes from hiding it. The speed popup is closed
 * whenever the widgets hide or the surface is destroyed.
 */
package com.syteza.filemanager.videoplay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.syteza.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class FMGSYVideoPlayer extends FMStandardGSYVideoPlayer {
    /**
     * Invoked from changeUiToError with a fixed message, only when the state is
     * CURRENT_STATE_ERROR after the base call.
     */
    public interface ErrorCallback {
        void onError(String message);
    }
    
    /**
     * Popup currently open, or null; its dismiss listener resets it, and hideAllWidget and
     * onSurfaceDestroyed close it.
     */
    private PopupWindow speedPopup;
    /**
     * Takes only the six literal values written by setCurrentSpeed, which is why
     * getCurrentSelected can compare floats exactly.
     */
    private float playSpeed = 1.0f;
    protected TextView speedText;
    ImageView thumbImage;
    /**
     * Remembered cover source for fullscreen: coverUrl wins over imageResId, and imageResId 0
     * means no local cover.
     */
    String coverUrl;
    int imageResId = 0;
    int placeholderRes;
    private ErrorCallback errorCallback;

    public FMGSYVideoPlayer(Context context) {
        super(context);
    }
    public FMGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void touchDoubleUp(MotionEvent e) {
        // double tap is ignored
    }
    /**
     * Shows the popup above the speed label, then calls startDismissControlViewTimer.
     */
    private void onSpeedViewClicked(View view) {
        showSpeedPopup(speedText,speedText);
        startDismissControlViewTimer();
    }
    private void onSpeedPopupDismissed() {
        speedPopup = null;
    }
    /**
     * Maps playSpeed to its row in the popup list order, 2.0 at row 0 down to 0.5 at row 5; e.g.
     * 1.25f gives 2.
     */
    private int getCurrentSelected(){
        if(playSpeed == 2.0f){
            return 0;
        }else if(playSpeed == 1.5f){
            return 1;
        }else if(playSpeed == 1.25f){
            return 2;
        }else if(playSpeed == 1.0f){
            return 3;
        }else if(playSpeed == 0.75f){
            return 4;
        }else if(playSpeed == 0.5f){
            return 5;
        }
        // default 1.0
        return 3;
    }
    /**
     * Inverse of getCurrentSelected. A position outside 0..5 leaves playSpeed unchanged but still
     * rewrites the label and reapplies the speed.
     */
    private void setCurrentSpeed(int position){
        switch (position){
            case 0:
                playSpeed = 2.0f;
                break;
            case 1:
                playSpeed = 1.5f;
                break;
            case 2:
                playSpeed = 1.25f;
                break;
            case 3:
                playSpeed = 1.0f;
                break;
            case 4:
                playSpeed = 0.75f;
                break;
            case 5:
                playSpeed = 0.5f;
                break;
        }
        // Float concatenation gives e.g. "1.25X" for position 2 and "1.0X" for position 3,
        // matching the popup row texts.
        speedText.setText(playSpeed + "X");
        setSpeedPlaying(playSpeed,true);
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        // The base call may change mCurrentState, so the state is checked after it and the
        // listener fires only on an actual error with a callback set.
        if (mCurrentState == CURRENT_STATE_ERROR && errorCallback != null) {
            errorCallback.onError("视频无法播放");
        }
    }

    /**
     * Stores the URL and placeholder so fullscreen can repeat the load; frame(6000L) asks Glide
     * for the video frame at 6000 microseconds, and the application context keeps the request off
     * this view's activity lifecycle. thumbImage must already be bound by init.
     */
    public void loadCover(String url, int placeholderRes) {
        coverUrl = url;
        this.placeholderRes = placeholderRes;
        RequestOptions options = new RequestOptions()
                .frame(6000L)
                .error(placeholderRes)
                .placeholder(placeholderRes);
        Glide.with(getContext().getApplicationContext())
                .load(coverUrl)
                .apply(options)
                .into(thumbImage);
    }

    @Override
    protected void hideAllWidget() {
        // Closing the popup here keeps it from staying on screen after the controls it belongs to
        // are hidden.
        super.hideAllWidget();
        // 隐藏弹窗
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
    }

    /**
     * Sets the image directly; placeholderRes is only stored so startWindowFullscreen can pass it
     * on.
     */
    public void setLocalCover(int imageResId, int placeholderRes) {
        this.imageResId = imageResId;
        this.placeholderRes = placeholderRes;
        thumbImage.setImageResource(imageResId);
    }
    @Override
    protected void init(Context context) {
        // Needs the base init first because the layout must be inflated before the views are
        // looked up; controls auto-hide after 5000 ms.
        super.init(context);
        setDismissControlTime(5000);
        speedText = findViewById(R.id.speed_text);
        speedText.setOnClickListener(it -> onSpeedViewClicked(it));
        thumbImage = findViewById(R.id.thumb);
        // The thumbnail stays shown for state -1 as well as the normal and error states, i.e.
        // whenever nothing is playing.
        if(mThumbImageViewLayout != null && (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState ==CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
    }
    /**
     * Builds a new list popup on each call, centred horizontally over textView and lifted by the
     * popup height. E.g. a popup width of 200 and a label width of 60 give offsetX = -100 + 30 =
     * -70.
     */
    public void showSpeedPopup(View view,TextView textView) {
        Context context = ContextUtil.getContext();
        List<String> list = new ArrayList();
        list.add("2.0X");
        list.add("1.5X");
        list.add("1.25X");
        list.add("1.0X");
        list.add("0.75X");
        list.add("0.5X");
        int[] loc = new int[2];
        textView.getLocationInWindow(loc);

        ListView listView = new ListView(context);
        listView.setDivider((Drawable)null);
        listView.setSelector(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        int popupHeigth = context.getResources().getDimensionPixelOffset(R.dimen.small_popup_window_width_4_item);
        int popupWidth = context.getResources().getDimensionPixelOffset(R.dimen.small_popup_window_width);
        PopupWindow popupWindow = new PopupWindow(listView, popupWidth, popupHeigth);
        speedPopup = popupWindow;
        int offsetX = -popupWidth / 2;
        offsetX = offsetX + textView.getWidth()/2;
        int offsetY = -popupHeigth;
        // Captured once, so the highlighted row reflects the speed at the moment the popup opened.
        int currentSelect = getCurrentSelected();
        listView.setAdapter(new BaseAdapter() {
            public int getCount() {
                return list.size();
            }

            public Object getItem(int position) {
                return list.get(position);
            }

            public long getItemId(int position) {
                return (long)position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the colour is set on every call to clear any highlight
                // left from an earlier position.
                if (convertView == null) {
                    LayoutInflater mInflater = (LayoutInflater) ContextUtil.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = mInflater.inflate(R.layout.quality_item, parent, false);
                }

                TextView text = convertView.findViewById(R.id.fm_video_quality);
                text.setText((CharSequence)list.get(position));
                if(currentSelect == position) {
                    text.setTextColor(listView.getResources().getColor(R.color.text_blue));
                } else {
                    text.setTextColor(listView.getResources().getColor(R.color.popup_menu_text));
                }
                // Sets the label to the row text, then setCurrentSpeed rewrites it with the same
                // text, and dismiss fires the listener that clears speedPopup.
                convertView.setOnClickListener((it) -> {
                    text.setTextColor(listView.getResources().getColor(R.color.text_blue));
                    textView.setText(text.getText());
                    setCurrentSpeed(position);
                    popupWindow.dismiss();
                });
                return convertView;
            }
        });
        // Mode 0 is MeasureSpec.UNSPECIFIED, so the list measures at its natural size.
        listView.measure(MeasureSpec.makeMeasureSpec(10000, 0), MeasureSpec.makeMeasureSpec(10000, 0));
        int itemTopPadding = context.getResources().getDimensionPixelOffset(R.dimen.popup_window_item_top_padding);
        int itemLeftPadding = context.getResources().getDimensionPixelOffset(R.dimen.popup_window_item_horizontal_padding);
        int itemRightPadding = context.getResources().getDimensionPixelOffset(R.dimen.popup_window_item_horizontal_padding);
        int itemBottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.popup_window_item_bottom_padding);

        listView.setPadding(itemLeftPadding, itemTopPadding, itemRightPadding, itemBottomPadding);
        // -2 is WRAP_CONTENT and replaces the constructor height, although offsetY was already
        // computed from that dimension.
        popupWindow.setHeight(-2);
        popupWindow.setOutsideTouchable(true);
        // Outside-touchable together with focusable and a background lets a tap outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOverlapAnchor(true);
        popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.popup_bg, (Resources.Theme)null));
        popupWindow.setOnDismissListener(() -> {
            onSpeedPopupDismissed();
        });
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Gravity 0 places the popup by window coordinates, matching loc from
            // getLocationInWindow.
            popupWindow.showAtLocation(this, 0, loc[0] + offsetX, loc[1] + offsetY);
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // Non-texture renderers hide the thumbnail as soon as a surface exists; texture rendering
        // waits for onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        // Closes the popup before the surface goes away, then returns the base result unchanged.
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
        return super.onSurfaceDestroyed(surface);
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // Hides the thumbnail once frames start updating the surface.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Drops every request to hide the thumbnail here, so it disappears only through the direct
        // setVisibility calls in the surface callbacks.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }
    public void setOnErrorListener(ErrorCallback callback) {
        this.errorCallback = callback;
    }
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The base returns a new player instance whose cover fields are empty, so the cast assumes
        // it is this class and the remembered cover is reapplied; with neither source set, nothing
        // is loaded.
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        FMGSYVideoPlayer fmgsyVideoPlayer = ((FMGSYVideoPlayer) gsyBaseVideoPlayer);
        if(coverUrl != null) {
            fmgsyVideoPlayer.loadCover(coverUrl,placeholderRes);
        } else if(imageResId != 0){
            fmgsyVideoPlayer.setLocalCover(imageResId, placeholderRes);
        }
        return gsyBaseVideoPlayer;
    }

}
