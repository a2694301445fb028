/*
 * Stores a title, a message or custom view, and up to three buttons through setters, and applies
 * them to views only when the window is first created. show() triggers onCreate, which requests a
 * title-less window and sizes it to wrap content at the chosen gravity. It then inflates the
 * common layout; setupView finds the views and build fills them from the stored fields, with
 * setupButtons styling the buttons by how many are visible. Button clicks go through a shared
 * Handler: setButton wraps each listener in a Message, and a click posts that message, followed by
 * a dismiss message unless custom dismissal is on. Setters that touch views directly only take
 * effect after the dialog has been created.
 */
package com.syteza.filemanager.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.filemanager.R;
import com.syteza.filemanager.utils.Devices;

import java.lang.ref.WeakReference;

/**
 * Passes itself as the DialogInterface to every button listener through ButtonHandler, and is
 * dismissed through that same interface.
 */
public class CustomDialog extends Dialog implements DialogInterface {
	/**
	 * Created in init for this dialog; it receives both the wrapped button listeners and the
	 * dismiss requests, so a listener message posted before a dismiss message is handled first.
	 */
	protected Handler mHandler;

	protected Button mButtonPositive;
	protected CharSequence mPositiveButtonText;
	protected DialogInterface.OnClickListener mPositiveButtonListener;
	/**
	 * -1 means unset; these hold resource ids for the positive button's background drawable and
	 * text color state list, set by the four-argument setPositiveButton.
	 */
	protected int mLeftBtnBg = -1;
	protected int mLeftBtnColor = -1;
	/**
	 * Built by setButton from the positive listener during setupButtons; null when there is no
	 * listener, in which case a click only dismisses.
	 */
	protected Message mButtonPositiveMessage;

	protected Button mButtonNegative;
	protected CharSequence mNegativeButtonText;
	protected DialogInterface.OnClickListener mNegativeButtonListener;
	/**
	 * -1 means unset; background and color state list resource ids for the negative button, set by
	 * the four-argument setNegativeButton.
	 */
	protected int mRightBtnBg = -1;
	protected int mRightBtnColor = -1;
	protected Message mButtonNegativeMessage;
  
	protected CharSequence mMessage;
	protected View mContentView;
	protected ViewGroup.LayoutParams mContentViewParams;

	protected CharSequence mTitle;
	protected TextView mTvTitle;
	protected TextView mTvMessage;
	protected Context mContext;
	protected View mMsgPanel;
	protected View mTitleLayout;

	protected ViewGroup mContentPanel;

	protected View mBtnWeight;

	protected View mBottomPanel;
	protected LinearLayout mBottomPanelContent;
	protected View mBtnWeight1;
	private View lineOne;
	private View lineTwo;
	private View negativeLayout;
	private View abovedividerBtn;
	private View neutralLayout;
	protected Button mButtonNeutral;
	protected CharSequence mNeutralButtonText;
	protected DialogInterface.OnClickListener mNeutralButtonListener;
	/**
	 * -1 means unset; background and color state list resource ids for the neutral button, set by
	 * the four-argument setNeutralButton.
	 */
	protected int mMiddleBtnBg = -1;
	protected int mMiddleBtnColor = -1;

	private View positiveLayout;

	protected Message mButtonNeutralMessage;

	/**
	 * When true, a button click runs its listener but leaves the dialog open, so the caller must
	 * dismiss it.
	 */
	protected boolean mCustomDismissAction = false;
	/**
	 * Copied into setCanceledOnTouchOutside at the end of onCreate, so changes after the first
	 * show are not applied.
	 */
	protected boolean mCancelOnTouchOutside = false;
	/**
	 * Drawable resource for the root layout, applied in build when not -1.
	 */
	protected int mDialogRootBg = -1;
	/**
	 * Passed to TextView.setTextColor(int) in build, so it is used as a color value, not as a
	 * resource id.
	 */
	protected int mTitleColorId = -1;
    protected boolean mEnableSkin;
    protected int mIconId = -1;
    protected LinearLayout dialogRootLayout;

    private Object tag;
	/**
	 * Gravity for the message text, set in setupView; dynamicGravity later replaces it once the
	 * text is laid out.
	 */
	private int contentGravity = Gravity.CENTER;
	/**
	 * Window gravity written into the window attributes in onCreate; it also decides needCenter.
	 */
	private int gravity = Gravity.CENTER;
	
	/**
	 * Gravity that dynamicGravity applies to a title or message that fits on one line.
	 */
	private int titleTextAlignment = Gravity.CENTER;

	/**
	 * Needs the divider views, which exist only after onCreate has run.
	 */
	public void hideHorizontalBtnDividers() {
		mBtnWeight.setVisibility(View.GONE);
		mBtnWeight1.setVisibility(View.GONE);
	}

	public void setTitleTextAlignment(int titleTextAlignment) {
		this.titleTextAlignment = titleTextAlignment;
	}

	/**
	 * Stub from the common layout, handed out by getViewExtra for inflating extra content; null
	 * until onCreate.
	 */
	protected ViewStub mViewExtra;
	/**
	 * 设置Dialog整体外层的位置,默认居中
	 * 
	 * @param gravity
	 */
	public void setGravity(int gravity) {
		// Must be set before the first show, because onCreate copies it into the window attributes
		// only once.
		this.gravity = gravity;
	}

	// 为true时，show()中设置垂直边距，且不把宽度设为屏幕宽度
	private boolean isHalfBottom = false;

	/**
	 * 设置是否为半屏底部样式
	 * 
	 * @param b
	 */
	public void setHalfBottom(boolean b) {
		// Read by show() on every call, so it can change between shows.
		isHalfBottom = b;
	}

	/**
	 * dialog的按钮是否垂直排列
	 * 
	 * 
	 */
	private boolean verticalAligned = false;

	/**
	 * Read by setupButtons and justDividerSize during creation, so it must be set before the first
	 * show.
	 */
	public void setButtonsVerticalAligned(boolean verticalAligned) {
		this.verticalAligned = verticalAligned;
	}

	/**
	 * 内容文本的对齐方式
	 * 
	 * 
	 */
	public void setContentGravity(int contentGravity) {
		this.contentGravity = contentGravity;
	}

	@Override
	public void show() {
		// On the first call this runs onCreate, so the window attributes read below already hold
		// the gravity set there.
		super.show();

		// Portrait only: a bottom-gravity dialog is stretched to the full screen width reported by
		// Devices. For example, BOTTOM|CENTER_HORIZONTAL passes the mask test because all its
		// BOTTOM bits are set.
		if(!isHalfBottom && Devices.screenWidth < Devices.screenHight){
			if ((getWindow().getAttributes().gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.width = Devices.screenWidth;
				getWindow().setAttributes(lp);
			}
		}
		if (isHalfBottom) {
			// 设置垂直边距
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// verticalMargin is a fraction of the container height, so 0.15f moves the window away
			// from its gravity edge by 15% of that height.
			lp.verticalMargin = 0.15f;
			getWindow().setAttributes(lp);
		}

	}
	
	public CustomDialog(Context context) {
		// Cancelable by default, with no cancel listener.
		this(context, R.style.CustomDialog, true, null);
	}
	
	public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		this(context, R.style.CustomDialog, cancelable, cancelListener);
	}
	
	public CustomDialog(Context context, int themeResId, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, themeResId);
		setCancelable(cancelable);

		if (cancelListener != null) {
			setOnCancelListener(cancelListener);
		}

		init(context);
	}
	
	public void setCancelDialogOnTouchOutside(boolean enable) {
		mCancelOnTouchOutside = enable;
	}

	private void init(Context context) {
		mContext = context;
		// The handler is bound to the looper of the thread that constructs the dialog, which is
		// where the button listeners later run.
		mHandler = new ButtonHandler(this);

	}

	public TextView getTitleView() {
		return mTvTitle;
	}
	
	public TextView getMsgView() {
		return mTvMessage;
	}
	
	public ViewStub getViewExtra() {
		return mViewExtra;
	}

	private float lineSpaceAdd = -1;

	/**
	 * Applied at once if the message view exists, otherwise kept for setupView; the value is extra
	 * spacing in pixels with a multiplier of 1.
	 */
	public void setContentLineAdd(float add) {
		lineSpaceAdd = add;

		if (mTvMessage != null) {
			mTvMessage.setLineSpacing(lineSpaceAdd, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getWindow() != null) {
			// Must come before setContentView below, since window features can only be requested
			// before content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Any gravity other than exactly BOTTOM counts as centered and gets translucent status
			// and navigation bars on KitKat and newer.
			if (needCenter() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}

			WindowManager.LayoutParams attr = getWindow().getAttributes();
			if (attr != null) {
				// The window wraps its content; show() may widen it later for bottom gravity.
				attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				attr.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				attr.gravity = gravity;
				getWindow().setAttributes(attr);
			}
		}
		setContentView(R.layout.common_dialog);
		// Order matters: setupView looks up the views that build then fills from the stored
		// fields.
		setupView();
		build();

		setCanceledOnTouchOutside(mCancelOnTouchOutside);
	}
	
	protected void setupView() {
		//获取控件

		mTvTitle = (TextView) findViewById(R.id.dialog_title);
		mTitleLayout = findViewById(R.id.dialog_title_layout);

		mContentPanel = (ViewGroup) findViewById(R.id.dialog_content);

		mBottomPanel = findViewById(R.id.dialog_bottom);
		mBottomPanelContent = (LinearLayout) findViewById(R.id.dialog_bottom_content);
		mBtnWeight = findViewById(R.id.btn_weight);
		mBtnWeight1 = findViewById(R.id.btn_weight1);
		dialogRootLayout = (LinearLayout) findViewById(R.id.dialog_root);
		abovedividerBtn = findViewById(R.id.dialog_bottom_divider);

		mMsgPanel = findViewById(R.id.dialog_msg_panel);
		mTvMessage = (TextView) findViewById(R.id.dialog_msg);
		// lineSpaceAdd stays -1, and is skipped here, unless setContentLineAdd ran before
		// creation.
		if (lineSpaceAdd >= 0) {
			mTvMessage.setLineSpacing(lineSpaceAdd, 1);
		}
		mTvMessage.setGravity(contentGravity);
		// LinkMovementMethod makes links inside a spanned message clickable.
		mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		mViewExtra = (ViewStub) findViewById(R.id.view_extra);
    }
	
	private void build() {
		boolean haveTitle = false;// 是否有标题，没有标题就不显示标题布局
		// An empty or null title hides both the title text and its layout.
		if (!TextUtils.isEmpty(mTitle)) {
			mTvTitle.setText(mTitle);
			dynamicGravity(mTvTitle);
			haveTitle = true;
			mTvTitle.setVisibility(View.VISIBLE);
		} else {
			mTvTitle.setVisibility(View.GONE);
		}

		if (haveTitle) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}

		// 设置Content
		
		if(mDialogRootBg != -1){
			dialogRootLayout.setBackgroundResource(mDialogRootBg);
		}
		if(mTitleColorId != -1) {
        	mTvTitle.setTextColor(mTitleColorId);
        } 
		// A custom view takes precedence over a message; the message is shown only when no view
		// was set.
		if (mContentView != null) {
			// 如果通过setView设置了自定义contentView，则将其加入
			mContentPanel.removeAllViews();
			ViewGroup.LayoutParams params = mContentViewParams;
			// 当自定义的view没有设置宽高时，用默认参数进行填充，否则有些view会显示不出来
			if (mContentViewParams == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			
			mContentPanel.addView(mContentView, params);
		} else if(mMessage != null){
			createMsgView();
			mTvMessage.setText(mMessage);
			//未设置自定义contentView，则显示message
			dynamicGravity(mTvMessage);
			mContentPanel.setVisibility(View.VISIBLE);
		} else {
			// 如果没有自定义contentView和MessageText，则不显示内容区
			mContentPanel.setVisibility(View.GONE);
			// 如果没有MessageText，但是有Title，则Title稍微加点大的margin，高度不够
			if (mTvTitle.getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTvTitle.getLayoutParams();
				if (lp != null) {
					lp.setMargins(0,(int) getContext().getResources().getDimension(R.dimen.custom_dialog_single_title_margin_top), 0,(int) getContext().getResources().getDimension(R.dimen.custom_dialog_single_title_margin_bottom));
				}
			}
		}

		// 设置底部栏按钮
		int btnSize = setupButtons();
		// 不包含button时，隐藏底部布局
		if (btnSize <= 0) {
			// With no visible button, both the bottom panel and the divider above it are removed.
			mBottomPanel.setVisibility(View.GONE);
			abovedividerBtn.setVisibility(View.GONE);
		}
		
		// Padding is in pixels, and the top and bottom padding become 0.
		if(mContentPanelPaddingLeftRight != -1){
			mContentPanel.setPadding(mContentPanelPaddingLeftRight,0, mContentPanelPaddingLeftRight, 0);
		}
    }
	
	/**
	 * Posts to the view so that getLineCount reflects the laid-out text, since it reads 0 before
	 * layout. One line takes titleTextAlignment and more lines align to START, so for the message
	 * this replaces contentGravity.
	 */
	void dynamicGravity(final TextView tv) {

		if (tv != null) {
			tv.post(new Runnable() {

				@Override
				public void run() {
					if (tv.getLineCount() <= 1)
						tv.setGravity(titleTextAlignment);
					else
						tv.setGravity(Gravity.START);
				}
			});
		}
	}


	/**
	 * True for every gravity except exactly Gravity.BOTTOM; BOTTOM combined with a horizontal flag
	 * still returns true.
	 */
	protected boolean needCenter() {
		return gravity != Gravity.BOTTOM;
	}
	//设置按钮，返回显示的按钮个数
	protected int setupButtons() {
		// Buttons are handled in the fixed order neutral, negative, positive, and each one shown
		// reshapes the earlier ones' backgrounds by the count so far. With all three horizontal,
		// neutral first gets the fully rounded shape. Negative (count 1) then makes neutral left
		// and itself right, and positive (count 2) makes negative middle and itself right.
		int buttonsCount = 0;

		mBottomPanelContent.setOrientation(verticalAligned ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

		mButtonPositive = (Button) findViewById(R.id.btn_positive);
		// All three buttons share one click listener, which tells them apart by view id.
		mButtonPositive.setOnClickListener(mButtonClickListener);

		mButtonNegative = (Button) findViewById(R.id.btn_negative);
		mButtonNegative.setOnClickListener(mButtonClickListener);

		mButtonNeutral = (Button) findViewById(R.id.btn_neutral);
		mButtonNeutral.setOnClickListener(mButtonClickListener);

		negativeLayout = findViewById(R.id.negative_layout);
		positiveLayout = findViewById(R.id.positive_layout);
		neutralLayout = findViewById(R.id.neutral_layout);
		lineOne = findViewById(R.id.line_1);
		lineTwo = findViewById(R.id.line_2);
		// Vertical separators start hidden and are shown only when a vertically arranged button
		// has another button above it.
		lineOne.setVisibility(View.GONE);
		lineTwo.setVisibility(View.GONE);

		// Empty or null text hides the button; a missing string resource in the two-argument
		// setters leads here too.
		if (TextUtils.isEmpty(mNeutralButtonText)) {
			neutralLayout.setVisibility(View.GONE);
			mButtonNeutral.setVisibility(View.GONE);
		} else {
			if(mMiddleBtnBg != -1){
				mButtonNeutral.setBackgroundResource(mMiddleBtnBg);
			}else{
				if (verticalAligned) {
					mButtonNeutral.setBackgroundResource(R.drawable.v5_radius_btn_bg_white_selector);
				} else {
					mButtonNeutral.setBackgroundResource(R.drawable.v5_radius_btn_bg_white_selector);
				}
			}
			if(mMiddleBtnColor != -1){
				mButtonNeutral.setTextColor(mContext.getResources().getColorStateList(mMiddleBtnColor));

			}else{
				mButtonNeutral.setTextColor(mContext.getResources().getColorStateList(R.color.v2_black));

			}

			mButtonNeutral.setText(mNeutralButtonText);
			neutralLayout.setVisibility(View.VISIBLE);
			mButtonNeutral.setVisibility(View.VISIBLE);
			// Registers the listener as a handler message now that the text and listener are
			// final.
			setButton(BUTTON_NEUTRAL, mNeutralButtonText, mNeutralButtonListener, null);
			buttonsCount++;
		}

		if (TextUtils.isEmpty(mNegativeButtonText)) {
			negativeLayout.setVisibility(View.GONE);
			mButtonNegative.setVisibility(View.GONE);
		} else {
			if(mRightBtnBg != -1){
				mButtonNegative.setBackgroundResource(mRightBtnBg);
			}else{
				if (verticalAligned) {
					mButtonNeutral.setBackgroundResource(R.drawable.v5_middle_radius_btn_bg_white_selector);
					mButtonNegative.setBackgroundResource(R.drawable.v5_radius_btn_bg_white_selector);
					lineOne.setVisibility(buttonsCount > 0 ? View.VISIBLE : View.GONE);
				} else {
					mButtonNeutral.setBackgroundResource(R.drawable.v5_left_radius_btn_bg_white_selector);
					// If negative is the first button shown it gets the fully rounded shape;
					// neutral is reset to left-rounded whether or not it is shown.
					mButtonNegative.setBackgroundResource(buttonsCount > 0 ? R.drawable.v5_right_radius_btn_bg_white_selector : R.drawable.v5_radius_btn_bg_white_selector);
				}
			}
			if(mRightBtnColor != -1){
				mButtonNegative.setTextColor(mContext.getResources().getColorStateList(mRightBtnColor));
			}else{
				mButtonNegative.setTextColor(mContext.getResources().getColorStateList(R.color.v2_black));
			}
			mButtonNegative.setText(mNegativeButtonText);
			negativeLayout.setVisibility(View.VISIBLE);
			mButtonNegative.setVisibility(View.VISIBLE);
			setButton(BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener, null);
			buttonsCount++;
		}

		if (TextUtils.isEmpty(mPositiveButtonText)) {
			positiveLayout.setVisibility(View.GONE);
			mButtonPositive.setVisibility(View.GONE);
		} else {
			if(mLeftBtnBg != -1){
				mButtonPositive.setBackgroundResource(mLeftBtnBg);
			}else{
				if (verticalAligned) {
					mButtonNeutral.setBackgroundResource(R.drawable.v5_middle_radius_btn_bg_white_selector);
					mButtonNegative.setBackgroundResource(R.drawable.v5_middle_radius_btn_bg_white_selector);
					mButtonPositive.setBackgroundResource(R.drawable.v5_radius_btn_bg_white_selector);
					lineTwo.setVisibility(buttonsCount > 0 ? View.VISIBLE : View.GONE);
				} else {
					mButtonNeutral.setBackgroundResource(R.drawable.v5_left_radius_btn_bg_white_selector);
					// Example: with only negative and positive, the count is 1 here, so negative
					// becomes left-rounded and positive right-rounded.
					mButtonNegative.setBackgroundResource(buttonsCount > 1 ? R.drawable.v5_middle_radius_btn_bg_white_selector : R.drawable.v5_left_radius_btn_bg_white_selector);
					mButtonPositive.setBackgroundResource(buttonsCount > 0 ? R.drawable.v5_right_radius_btn_bg_white_selector : R.drawable.v5_radius_btn_bg_white_selector);
				}
			}
			if(mLeftBtnColor != -1){
				mButtonPositive.setTextColor(mContext.getResources().getColorStateList(mLeftBtnColor));
			}else{
				mButtonPositive.setTextColor(mContext.getResources().getColorStateList(R.color.v2_black));
			}
			mButtonPositive.setText(mPositiveButtonText);
			positiveLayout.setVisibility(View.VISIBLE);
			mButtonPositive.setVisibility(View.VISIBLE);
			setButton(BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener, null);
			buttonsCount++;
		}
		// Dividers are 2 px thick across the direction the buttons run in.
		justDividerSize(mBtnWeight);
		justDividerSize(mBtnWeight1);
		// 设置水平分隔符，水平排列且包含两个及以上按钮时，需要显示分隔符
		if(verticalAligned || buttonsCount < 2){
			mBtnWeight.setVisibility(View.GONE);
			mBtnWeight1.setVisibility(View.GONE);
		} else {
			if(buttonsCount == 3){
				mBtnWeight.setVisibility(View.VISIBLE);
				mBtnWeight1.setVisibility(View.VISIBLE);
			} else if(buttonsCount == 2){
				// Two buttons that include neutral use mBtnWeight; negative plus positive use
				// mBtnWeight1.
				if(mButtonNeutral.getVisibility() == View.VISIBLE){
					mBtnWeight.setVisibility(View.VISIBLE);
					mBtnWeight1.setVisibility(View.GONE);
				} else {
					mBtnWeight.setVisibility(View.GONE);
					mBtnWeight1.setVisibility(View.VISIBLE);
				}
			}
		}

		return buttonsCount;
	}

	/**
	 * Vertical layout gives a full-width, 2 px tall divider; horizontal gives a 2 px wide,
	 * full-height one. A view without layout params is left unchanged.
	 */
	private void justDividerSize(View dividerView) {
		LinearLayout.LayoutParams gd = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
		if (gd != null) {
			gd.width = verticalAligned ? LinearLayout.LayoutParams.MATCH_PARENT : 2;
			gd.height = verticalAligned ? 2 : LinearLayout.LayoutParams.MATCH_PARENT;
			dividerView.setLayoutParams(gd);
		}
	}

	View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Message m = null;

			if (v.getId() == mButtonPositive.getId() && mButtonPositiveMessage != null) {
				// Message.obtain copies the stored message, so the original can be sent again on
				// later clicks; the copy keeps the handler as its target.
				m = Message.obtain(mButtonPositiveMessage);
			} else if (v.getId() == mButtonNegative.getId() && mButtonNegativeMessage != null) {
				m = Message.obtain(mButtonNegativeMessage);
			} else if (v.getId() == mButtonNeutral.getId() && mButtonNeutralMessage != null) {
				m = Message.obtain(mButtonNeutralMessage);
			}
			
			if (m != null) {
				m.sendToTarget();
			}

			if (!mCustomDismissAction) {
				// Sent after the listener message on the same handler, so the listener runs before
				// the dialog is dismissed.
				mHandler.obtainMessage(ButtonHandler.MSG_CANCEL_DIALOG, CustomDialog.this).sendToTarget();
			}
		}
	};

	/**
	 * The listener is wrapped as a message whose what is the button constant and whose obj is the
	 * listener, and ButtonHandler unpacks it. A given msg is used as is. setupButtons calls this
	 * again with the stored listener, replacing any message set earlier. An unknown button id
	 * throws IllegalArgumentException.
	 */
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
		if (msg == null && listener != null) {
			msg = mHandler.obtainMessage(whichButton, listener);
		}

		switch (whichButton) {

		case BUTTON_NEUTRAL:
			mNeutralButtonText = text;
			mButtonNeutralMessage = msg;
			break;

		case BUTTON_NEGATIVE:
			mNegativeButtonText = text;
			mButtonNegativeMessage = msg;
			break;

		case BUTTON_POSITIVE:
			mPositiveButtonText = text;
			mButtonPositiveMessage = msg;
			break;

		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	/**
	 * Acts only on buttons already found by setupButtons; before the first show it does nothing,
	 * and the state is not remembered for later.
	 */
	public void setButtonEnable(boolean enabled, int whichButton) {
		switch (whichButton) {
		case BUTTON_NEUTRAL:
			if (mButtonNeutral != null) {
				mButtonNeutral.setEnabled(enabled);
			}
			break;
		case BUTTON_NEGATIVE:
			if (mButtonNegative != null) {
				mButtonNegative.setEnabled(enabled);
			}
			break;
		case BUTTON_POSITIVE:
			if (mButtonPositive != null) {
				mButtonPositive.setEnabled(enabled);
			}
			break;
		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	public void setCustomDismissAction(boolean flag) {
		mCustomDismissAction = flag;
	}


	public void setLoadingMessage(String msg) {

	}

	/**
	 * The dialog is held through a WeakReference; if it has been collected, listeners receive null
	 * as the dialog.
	 */
	private static final class ButtonHandler extends Handler {
		/**
		 * The DialogInterface button constants are negative, so 1 cannot collide with them.
		 */
		private static final int MSG_CANCEL_DIALOG = 1;

		private final WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
				break;

			case MSG_CANCEL_DIALOG:
				((DialogInterface) msg.obj).dismiss();
				break;
			}
		}
	}

	/**
	 * Affects only buttons that already exist, so call it after the first show.
	 */
	public void setBtnBg(Drawable d) {
		if (mButtonPositive != null) {
			mButtonPositive.setBackgroundDrawable(d);
		}
		if (mButtonNegative != null) {
			mButtonNegative.setBackgroundDrawable(d);
		}
		if (mButtonNeutral != null) {
			mButtonNeutral.setBackgroundDrawable(d);
		}
	}

	/**
	 * The neutral button's background is left as it is.
	 */
	public void setBtnBackground(int negative,int positive){
		if (mButtonPositive != null) {
			mButtonPositive.setBackgroundResource(positive);
		}
		if (mButtonNegative != null) {
			mButtonNegative.setBackgroundResource(negative);
		}
	}

	public void setTitleTextColor(ColorStateList colorStateList) {
		if (colorStateList != null) {
			if (mTvTitle != null) {
				mTvTitle.setTextColor(colorStateList);
			}
		}
	}

	/**
	 * -1 is ignored and keeps the previous value; the color is applied in build, so set it before
	 * the first show.
	 */
	public void setTitleTextColor(int colorId) {
		if(colorId != -1) {
			mTitleColorId = colorId;
		} 
	}
	
    public void setMsgColor(ColorStateList colorStateList) {
        if (colorStateList != null) {
            if (mTvMessage != null) {
                mTvMessage.setTextColor(colorStateList);
            }
        }
    }

	public void setBtnTextColor(ColorStateList colorStateList) {
		if (colorStateList != null) {
			if (mButtonPositive != null) {
				mButtonPositive.setTextColor(colorStateList);
			}
	
			if (mButtonNegative != null) {
				mButtonNegative.setTextColor(colorStateList);
			}
	
			if (mButtonNeutral != null) {
				mButtonNeutral.setTextColor(colorStateList);
			}
		}
	}
	
	public void setBtnTextColor(int txtColor) {
		if (mButtonPositive != null) {
			mButtonPositive.setTextColor(txtColor);
		}
		
		if (mButtonNegative != null) {
			mButtonNegative.setTextColor(txtColor);
		}
		
		if (mButtonNeutral != null) {
			mButtonNeutral.setTextColor(txtColor);
		}
    }
	
	/**
	 * The neutral button takes positiveCol.
	 */
	public void setBtnTextColor(int negativeCol, int positiveCol) {
		if (mButtonNegative != null) {
			mButtonNegative.setTextColor(negativeCol);
		}
		if (mButtonPositive != null) {
			mButtonPositive.setTextColor(positiveCol);
		}
		if (mButtonNeutral != null) {
			mButtonNeutral.setTextColor(positiveCol);
		}
	}
		
	public void setDialogBackground(int bg) {
		mDialogRootBg = bg;
	}


	@Override
	public void setTitle(int titleId) {
		// Resolved at once through the constructor's context; it is only displayed if set before
		// the first show, and afterwards updateTitle is needed.
		mTitle = mContext.getString(titleId);
	}

	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	
	public void setIcon(int resId){
		mIconId = resId;
	}

	public void setMessage(int stringId) {
		mMessage = mContext.getString(stringId);
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
	}

	// 此处传px单位
	protected int mContentPanelPaddingLeftRight = -1;

	/**
	 * Value in pixels, truncated to int when stored.
	 */
	public void setContentPanelPaddingLeftRight(float dimen) {
		mContentPanelPaddingLeftRight = (int) dimen;
	}

	/**
	 * The view is added in build and replaces everything in the content panel; without params it
	 * gets MATCH_PARENT width and WRAP_CONTENT height.
	 */
	public void setView(View view) {
		mContentView = view;
	}

	public void setView(View view, android.view.ViewGroup.LayoutParams l) {
		mContentView = view;
		mContentViewParams = l;
	}
	/**
	 * 更新标题
	 * 
	 * @param title
	 */
	public void updateTitle(String title) {
		// Works only once the views exist; before the first show it returns without storing the
		// title.
		if (TextUtils.isEmpty(title)) {
			return;
		}
		if (mTvTitle == null || mTitleLayout == null) {
			return;
		}
		mTvTitle.setText(title);
		dynamicGravity(mTvTitle);
		this.mTitle = title;
		mTvTitle.setVisibility(View.VISIBLE);
		mTitleLayout.setVisibility(View.VISIBLE);
	}

	// ---===快捷方法===---

	public void setPositiveButton(int textId, OnClickListener listener) {
		// A missing string resource leaves empty text, which setupButtons treats as no button.
		try {
			mPositiveButtonText = mContext.getText(textId);
		} catch (Resources.NotFoundException e) {
			mPositiveButtonText = "";
		}
		mPositiveButtonListener = listener;
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener, int btnBg, int btnColor) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
		mLeftBtnBg = btnBg;
		mLeftBtnColor = btnColor;
	}
	
	public void setPositiveButton(int textId, OnClickListener listener, int resBg, int resColor) {
		// Unlike the two-argument version, a missing resource here throws instead of hiding the
		// button.
		setPositiveButton(getContext().getText(textId), listener, resBg, resColor);
	}
	// 设置positive button是否enable
	public void setPositiveButtonEnable(boolean enabled) {
		setButtonEnable(enabled, BUTTON_POSITIVE);
	}
	
	public void setNegativeButtonEnable(boolean enabled) {
		setButtonEnable(enabled, BUTTON_NEGATIVE);
	}

	public void setNeutralButtonEnable(boolean enabled) {
		setButtonEnable(enabled, BUTTON_NEUTRAL);
	}

	public void setNegativeButton(int textId, OnClickListener listener) {
		try {
			mNegativeButtonText = mContext.getText(textId);
		} catch (Resources.NotFoundException e) {
			mNegativeButtonText = "";
		}
		mNegativeButtonListener = listener;
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener, int btnBg, int btnColor) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
		mRightBtnBg = btnBg;
		mRightBtnColor = btnColor;
	}
	
	public void setNegativeButton(int textId, OnClickListener listener, int resBg, int resColor) {
		setNegativeButton(getContext().getText(textId), listener, resBg, resColor);
	}
	
	public void setNeutralButton(int textId, OnClickListener listener) {
		try {
			mNeutralButtonText = mContext.getText(textId);
		} catch (Resources.NotFoundException e) {
			mNeutralButtonText = "";
		}
		mNeutralButtonListener = listener;
	}

	public void setNeutralButton(CharSequence text, OnClickListener listener) {
		mNeutralButtonText = text;
		mNeutralButtonListener = listener;
	}

	public void setNeutralButton(CharSequence text, OnClickListener listener, int btnBg, int btnColor) {
		mNeutralButtonText = text;
		mNeutralButtonListener = listener;
		mMiddleBtnBg = btnBg;
		mMiddleBtnColor = btnColor;
	}
	
	public void setNeutralButton(int textId, OnClickListener listener, int resBg, int resColor) {
		setNeutralButton(getContext().getText(textId), listener, resBg, resColor);
	}

	// ---===设置dialog中的组件===---

	private void createMsgView() {

		// Looks the message views up again only if setupView has not already done so; normally it
		// just makes the message panel visible.
		if (mTvMessage == null) {
			mMsgPanel = findViewById(R.id.dialog_msg_panel);
			mTvMessage = (TextView) findViewById(R.id.dialog_msg);
			mTvMessage.setGravity(contentGravity);
			mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		}
		mMsgPanel.setVisibility(View.VISIBLE);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}


	/**
	 * Returns null before the first show and for unknown ids.
	 */
	public Button getButton(int whichButton) {
		switch (whichButton) {
		case BUTTON_NEUTRAL:
			return mButtonNeutral;
		case BUTTON_NEGATIVE:
			return mButtonNegative;
		case BUTTON_POSITIVE:
			return mButtonPositive;
		}
		return null;
	}
	
	/**
	 * Renders each item by its toString, reusing recycled rows; the check mark is read from the
	 * list's checked state each time a row is bound.
	 */
	private static class ItemAdapter extends BaseAdapter {

		private final Object[] items;
		private final ListView parent;

		public ItemAdapter(ListView parent, Object[] items) {
			super();
			this.parent = parent;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null array counts as empty.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_single_choice_item, container, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.single_choice_item_name);
			View v = convertView.findViewById(R.id.divider);

			// The last row hides its bottom divider.
			v.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			View checkView = convertView.findViewById(R.id.custom_single_choice_check);
			checkView.setVisibility(parent.isItemChecked(position) ? View.VISIBLE : View.GONE);
			textView.setTextColor(parent.getContext().getResources().getColor(R.color.base_blue_normal));
			textView.setText(getItem(position).toString());

			return convertView;
		}

	}


	/**
	 * 单选列表
	 * 
	 * @param items
	 *            显示的item
	 * @param checkedItem
	 *            选中的默认项
	 * @param listener
	 *            选中监听事件
	 */
	public void setSingleChoiceItems(Object[] items, int checkedItem, final OnClickListener listener) {
		// Installs a new ListView as the custom content view, replacing any earlier view; with a
		// null or empty array the list gets no adapter.
		ListView mListView = new ListView(getContext());
		setView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (items != null && items.length > 0) {
			mListView.setAdapter(new ItemAdapter(mListView, items));
			mListView.setDividerHeight(0);
			mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// checkedItem is the position checked when the list first appears.
			mListView.setItemChecked(checkedItem, true);
			// In single choice mode the list updates its checked position before this runs, so the
			// listener gets the newly clicked index; the dialog stays open.
			mListView.setOnItemClickListener((parent, view, position, id) -> {
				if (listener != null) {
					if (parent instanceof AbsListView) {
						int checkedPosition = ((AbsListView) parent).getCheckedItemPosition();
						listener.onClick(CustomDialog.this, checkedPosition);
					}
				}
			});
		}

	}
	
}
