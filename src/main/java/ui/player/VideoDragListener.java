/*
 * Lets the user drag the video player inside a FrameLayout by rewriting its left and top margins,
 * clamped to 0..maxLeft and 0..maxTop. The up event consumes the touch only after a move of 5
 * pixels or more, so a short tap still reaches the view.
 */
package ui.player;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class VideoDragListener implements View.OnTouchListener {

    /**
     * Raw screen position of the last down event, compared on up to tell a drag from a tap.
     */
    private int tx = 0;
    private int ty = 0;

    /**
     * Gap between the finger and the margins at down, so the player does not jump under the
     * finger.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private int maxLeft = 0;
    private int maxTop = 0;

    private GSYBaseVideoPlayer player;

    public VideoDragListener(GSYBaseVideoPlayer player, int maxLeft, int maxTop) {
        this.maxLeft = maxLeft;
        this.maxTop = maxTop;
        this.player = player;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int moveX = (int) event.getRawX();
        int moveY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tx = (int) event.getRawX();
                ty = (int) event.getRawY();

                //获取手指按下的时候距离控件左边和顶边的距离
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();
                offsetX = (int) event.getRawX() - layoutParams.leftMargin;
                offsetY = (int) event.getRawY() - layoutParams.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                //根据手指坐标 设置View的上下左右的值
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) player.getLayoutParams();
                // With a down at raw x 300 and a left margin of 100, the offset is 200, so a move
                // to 450 sets the margin to 250 before clamping.
                params1.leftMargin = moveX - offsetX;
                params1.topMargin = moveY - offsetY;

                if (params1.leftMargin >= maxLeft) {
                    params1.leftMargin = maxLeft;
                }
                if (params1.topMargin >= maxTop) {
                    params1.topMargin = maxTop;
                }

                // The zero clamp runs last, so a negative maximum still yields 0.
                if (params1.leftMargin <= 0) {
                    params1.leftMargin = 0;
                }
                if (params1.topMargin <= 0) {
                    params1.topMargin = 0;
                }

                player.setLayoutParams(params1);
                break;
            case MotionEvent.ACTION_UP:
                return Math.abs(ty - moveY) >= 5 || Math.abs(tx - moveX) >= 5;
        }
        return false;
    }
}
