/*
 * Text helpers for display: dp-to-pixel conversion from the app-wide resources, shortening long
 * strings with "..." in the middle by measured width or by character count, a progress label built
 * from file sizes, and a check on an integer from the global settings.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.graphics.Paint;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.TextView;

import com.syteza.filemanager.AppGlobals;
import com.lenovo.leos.cloud.lcp.R;

import java.util.ArrayList;
import java.util.List;

public class TextFormatUtils {

    public static int dpToPx(float dp) {
        float density = AppGlobals.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, which becomes 11.
        return (int) (dp * density + 0.5f);
    }


    /**
     * 将长度超过maxWidth的字符串用省略号...代替中间一段字符
     * @param view  会影响字符效果的view
     * @param text  原始字符串
     * @param maxWidth 最大显示宽度
     */

    public static String ellipsizeText(TextView view, String text,
                                 int maxWidth) {
        Paint paint = view.getPaint();
        float textTotalWidth = paint.measureText(text);
        // Text narrower than twice maxWidth, roughly two lines, is returned unchanged.
        if (textTotalWidth < maxWidth * 2) {//若全部文字显示不超过两行时，不压缩。
            return text;
        }
        try {
            List<String> texts = new ArrayList<>();
            // 往下取几个文字确定大概的位置,留出省略号的宽度，2个字符宽度
            int preCharLength = paint.breakText(text, 0, text.length(), true,
                    maxWidth, null);
            // breakText measuring forwards gives how many leading characters fit in maxWidth. Two
            // of them are dropped to leave room for the ellipsis.
            String preText = text.substring(0, preCharLength - 2);
            preText += "...";
            texts.add(preText);
            // 从后面开始取
            // 往前取几个文字
            int endLength = paint.breakText(text, 0, text.length(), false,
                    maxWidth, null);
            String endText = text.substring(text.length() - endLength,
                    text.length());
            texts.add(endText);
            return texts.get(0) + texts.get(1);
        } catch (Exception e) {
            // Any exception, such as a negative substring end when fewer than two characters fit,
            // returns the original text.
            return text;
        }
    }

    /**
     * 长度超过maxSize的字符串用省略号...代替中间一段字符
     * @param str  原始字符串
     * @param maxSize 最大显示长度
     */
    public static String ellipsizeMiddle(String str, int maxSize){
        if(str == null){
            return null;
        }
        if(str.length() <= maxSize){
            return str;
        }
        // Keeps k characters from each end. For example, "abcdefghij" with maxSize 5 gives k = 2
        // and the result "ab...ij". A null string returns null.
        int k = (maxSize) / 2;
        String chatset = str.substring(0, k);
        chatset = chatset + "...";
        chatset = chatset + str.substring(str.length() - k, str.length());
        return chatset;
    }

    public static String shortenName(String name){
        return shortenString(name,11);
    }

    public static String shortenString(String str,int maxSize){
        String retStr = str;
        int length = str.length();
        // Strings of 11 characters or fewer are never shortened, whatever maxSize is. A longer
        // string over maxSize keeps its first 5 and last 5 characters around "...", so a
        // 13-character "abcdefghijklm" with maxSize 11 becomes "abcde...ijklm".
        if(length<=11){
            return str;
        }else if(length<=maxSize){
            return str;
        }else{
            try {
                // 保留前后各5个字符
                int k = 5;
                String chatset = str.substring(0, k);
                chatset = chatset + "...";
                chatset = chatset + str.substring(length - k, length);
                return chatset;
            }catch (Exception ex){}
        }
        return retStr;
    }

    /**
     * 格式化进度文本：0.00 B/xxx MB
     * @param loadedSize 已加载文件大小：byte  例如：123456
     * @param totalSize 文件总大小：byte  例如：123456
     */
    public static String formatProgressSize(Context context,long loadedSize,long totalSize) {
        String mTotalSize = Formatter.formatShortFileSize(context, totalSize);
        // The first value shown is the remaining size, total minus loaded. Both sizes use
        // Android's short file size formatting, and all spaces are removed from the final string.
        String mDownloadSize = Formatter.formatShortFileSize(context, totalSize - loadedSize);
        return String.format(context.getString(R.string.demo_progress_text),mDownloadSize,mTotalSize).replace(" ", "");
    }

    /**
     * rtc_running_state 是否大于3
     */
    public static boolean isRtcRunning(Context context){
        int state = Settings.Global.getInt(context.getContentResolver(), "rtc_running_state", 0);
        // A missing setting reads as 0, so only a stored value of 4 or more returns true.
        return state > 3;
    }
}
