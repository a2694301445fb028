/*
 * Runs a resend-code countdown on a TextView. Each tick makes the view unclickable and shows the
 * seconds left in a muted colour. On finish it restores the resend text, the main colour and
 * clickability. The caller builds it with a total time and a tick interval, then starts it.
 */
package com.syteza.filemanager.utils;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.R;

public class CountDownButtonTimer extends CountDownTimer {
    private TextView textView;

    public CountDownButtonTimer(TextView textView,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onFinish() {
        textView.setText(R.string.resend_verification_text);
        textView.setTextColor(ContextUtil.getContext().getColor(R.color.main_textview_color));
        textView.setClickable(true);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onTick(long millisUntilFinished) {
        //设置不可点击
        textView.setClickable(false);
        // Integer division truncates, so 59,999 ms remaining shows as 59.
        textView.setText(millisUntilFinished / 1000 + "s 后重新获取");
        //倒计时期间的文字颜色，这时是不能点击的
        textView.setTextColor(ContextUtil.getContext().getColor(R.color.tv_cc));
    }
}
