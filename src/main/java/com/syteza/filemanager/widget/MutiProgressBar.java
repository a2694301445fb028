/*
 * Draws storage usage as one horizontal bar of colored blocks, one per category, with rounded
 * ends. setDataSource filters the entries, strips their percent strings and orders them, with the
 * largest size first and the "other" and "unused" entries last; onDraw then lays the blocks out
 * from left to right. drawOffset carries the x position from one loop iteration to the next, and
 * paint fills the gaps between blocks.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.syteza.filemanager.R;
import com.syteza.filemanager.entry.UserStorageDeTail;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MutiProgressBar extends View {
    private List<UserStorageDeTail> segments = new ArrayList<>();

    private Context context;
    private int cornerRadius;
    private float density;

    Paint paint ;
    private int drawOffset;
    private int gapWidth;

    public MutiProgressBar(Context context) {
        super(context);
        init(context);
    }

    public MutiProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MutiProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * For example, at density 3, cornerRadius is 24 px (8 × 3 + 0.5, truncated), and gapWidth is 3
     * px (3.1, truncated).
     */
    private void init(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.progress_bar_back));
        cornerRadius = (int) ((8 * density) + 0.5f);
        gapWidth =(int) ( density  + 0.1f);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracts about 1 dp per segment to leave room for the gaps. For example, width 1000 px,
        // 5 segments and density 3 give 1000 − 15 = 985.
        int pWidth = getWidth() - (int)(density*segments.size() + 0.5f);
        int pHeight = (int) ((14 * density) + 0.5f);

        for (int i = 0; i < segments.size();i++){
            // percent is a string that setDataSource has already cut at '%'. For example, "25.5" ×
            // 985 = 25117.5, which is truncated to 25117 and divided by 100 to give 251 px.
            int progressLength = (int)(Double.valueOf(segments.get(i).getPercent()) * pWidth)/100;
            // A floor of 2 dp keeps a very small category visible.
            int minLength = (int) ((2 * density) + 0.5f);
            Paint p =null;
            p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            // The color is chosen by type, ignoring case; any type not listed gets the fallback
            // color.
            if(segments.get(i).getType().equalsIgnoreCase("PIC")){
                p.setColor(context.getResources().getColor(R.color.progress_bar_icon_2));
            }else if(segments.get(i).getType().equalsIgnoreCase("DOC")){
                p.setColor(context.getResources().getColor(R.color.progress_bar_icon_3));
            }
            else if(segments.get(i).getType().equalsIgnoreCase("ZIP")){
                p.setColor(context.getResources().getColor(R.color.progress_bar_icon_4));
            }
            else if(segments.get(i).getType().equalsIgnoreCase("call")){
                p.setColor(context.getResources().getColor(R.color.progress_bar_icon_1));
            }
            else if(segments.get(i).getType().equalsIgnoreCase("APK")){
                p.setColor(context.getResources().getColor(R.color.progress_bar_icon_8));
            }
            else if(segments.get(i).getType().equalsIgnoreCase("AUDIO")){
                p.setColor(context.getResources().getColor(R.color.progress_bar_icon_7));
            }
            else if(segments.get(i).getType().equalsIgnoreCase("VIDEO")){
                p.setColor(context.getResources().getColor(R.color.progress_bar_icon_age_5));
            }
            else if(segments.get(i).getType().equalsIgnoreCase("other")){
                p.setColor(context.getResources().getColor(R.color.progress_bar_icon_6));
            }
            else if(segments.get(i).getType().equalsIgnoreCase("unused")){
                p.setColor(context.getResources().getColor(R.color.holiday_wallpaper_attributes_bg));
            }
            else  p.setColor(context.getResources().getColor(R.color.switch_thumb_material_dark));

            progressLength = progressLength >= minLength ? progressLength : minLength;

            // The first segment gets a rounded left end: two quarter circles of diameter
            // cornerRadius at the top-left and bottom-left corners, plus two rectangles to fill
            // around them. A gap strip in the background paint follows it.
            if(i == 0){
                canvas.drawArc(new RectF(0,0,cornerRadius,cornerRadius),180,90,true,p);
                canvas.drawRect(cornerRadius/2,0,progressLength   ,pHeight,p);
                canvas.drawArc(new RectF(0,pHeight -cornerRadius,cornerRadius,pHeight),90,90,true,p);
                canvas.drawRect(0,cornerRadius/2,cornerRadius/2,pHeight-cornerRadius/2,p);
                drawOffset = progressLength;
                canvas.drawRect(progressLength,0,progressLength + gapWidth,pHeight,paint);
                drawOffset += gapWidth;
            }
            // Middle segments are plain blocks, each followed by a gap, with drawOffset advancing
            // past both.
            if(i > 0 && i < segments.size() - 1 ){
                canvas.drawRect(drawOffset,0,drawOffset + progressLength,pHeight,p);
                drawOffset = drawOffset + progressLength;
                canvas.drawRect(drawOffset,0,drawOffset + gapWidth,pHeight,paint);
                drawOffset += gapWidth;
            }
            // The last segment, or any segment once drawOffset reaches the width, stretches to the
            // right edge whatever its own length, so it takes up the rounding remainder. Its right
            // end is rounded like the left end. With a single segment, both this block and the
            // first-segment block run.
            if(i == segments.size() - 1 || drawOffset >= getWidth()){
                canvas.drawRect(drawOffset,0,getWidth() - cornerRadius/2,pHeight,p);

                drawOffset = getWidth() - cornerRadius/2;
                canvas.drawArc(new RectF(drawOffset-cornerRadius/2,0,getWidth(),cornerRadius),270,90,true,p);
                canvas.drawArc(new RectF(drawOffset-cornerRadius/2,pHeight - cornerRadius,getWidth(),pHeight),0,90,true,p);
                canvas.drawRect(drawOffset,cornerRadius/2,getWidth(),pHeight-cornerRadius/2,p);
            }
            if(drawOffset >= getWidth()) break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Entries with size "0M" or "0G" are skipped. Among the remaining "unused" and "other"
     * entries, only the last of each is kept, and they are appended after the sort so they sit at
     * the right end. The passed entries are changed in place. An entry whose percent has no '%'
     * makes substring throw, and the catch skips that entry.
     */
    public void setDataSource(List<UserStorageDeTail> data){

        UserStorageDeTail leftUnused = null;
        UserStorageDeTail leftOther =null;
        for(int i = 0; i < data.size();i++){
            UserStorageDeTail detail = data.get(i);
            try {
                if(detail.getType().equalsIgnoreCase("unused")){
                    if(!detail.getSize().equalsIgnoreCase("0M") && !detail.getSize().equalsIgnoreCase("0G")) {
                        detail.setPercent(detail.getPercent().substring(0, detail.getPercent().indexOf("%")));
                        leftUnused = detail;
                    }
                }else if(detail.getType().equalsIgnoreCase("other")){
                    if(!detail.getSize().equalsIgnoreCase("0M") && !detail.getSize().equalsIgnoreCase("0G")) {
                        detail.setPercent(detail.getPercent().substring(0, detail.getPercent().indexOf("%")));
                        leftOther = detail;
                    }
                }else if(!detail.getSize().equalsIgnoreCase("0M") && !detail.getSize().equalsIgnoreCase("0G")){
                AppLogger.info("MutiProgressBar","percent: " +detail.getPercent());
                    detail.setPercent(detail.getPercent().substring(0, detail.getPercent().indexOf("%")));
                    segments.add(detail);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Each size is turned into a number by its suffix: M is multiplied by 1000, G by
        // 1,000,000, and any other suffix counts as 0. Returning j − i sorts the list largest
        // first; for example, "1.5G" (1,500,000) comes before "300M" (300,000). The difference is
        // cast to int, so values less than 1 apart compare as equal.
        Collections.sort(segments, new Comparator<UserStorageDeTail>() {
            @Override
            public int compare(UserStorageDeTail o1, UserStorageDeTail o2) {
                Double i=0.0,j=0.0;
                if(o1.getSize().substring(o1.getSize().length()-1, o1.getSize().length()).equalsIgnoreCase("M")){
                    i = Double.valueOf(o1.getSize().substring(0,o1.getSize().length()-1)) * 1000;
                }else if(o1.getSize().substring(o1.getSize().length()-1, o1.getSize().length()).equalsIgnoreCase("G")){
                    i = Double.valueOf(o1.getSize().substring(0,o1.getSize().length()-1)) * 1000 * 1000;
                }

                if(o2.getSize().substring(o2.getSize().length()-1, o2.getSize().length()).equalsIgnoreCase("M")){
                    j = Double.valueOf(o2.getSize().substring(0, o2.getSize().length()-1)) * 1000;
                }else if(o2.getSize().substring(o2.getSize().length()-1, o2.getSize().length()).equalsIgnoreCase("G")){
                   j = Double.valueOf(o2.getSize().substring(0, o2.getSize().length()-1)) * 1000 * 1000;
                }
                return (int)(j-i);
            }
        });
        if(leftOther != null) segments.add(leftOther);
        if(leftUnused != null) segments.add(leftUnused);

    }
}
