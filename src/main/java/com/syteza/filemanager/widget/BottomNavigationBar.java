/*
 * Bottom bar of three radio tabs inflated from a layout; setTabStyle checks a tab by its position
 * in the group, and the group's change listener finds the position of the checked tab.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syteza.filemanager.R;

public class BottomNavigationBar extends LinearLayout {

    // 定义底部导航栏的UI组件
    RadioGroup tabGroup;
    RadioButton firstTab;
    RadioButton secondTab;
    RadioButton thirdTab;

    /**
     * 当RadioGroup中的RadioButton被选中时，会调用到这个监听器。
     */
    private void setupListeners() {
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // 查找所选中的RadioButton在RadioGroup中的索引
            int index = 0;
            // Stops at the child whose id matches; if none matches, as with checkedId -1 when the
            // group is cleared, index ends at the child count.
            while (index < group.getChildCount() &&
                    group.getChildAt(index).getId() != checkedId) {
                index++;
            }
        });
    }

    // 选中指定索引的RadioButton
    public void setTabStyle(int selected) {

        ((RadioButton) tabGroup.getChildAt(selected)).setChecked(true);

    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with this bar as parent and attaches, so the ids below are found among the
        // bar's own children.
        LayoutInflater.from(context).inflate(R.layout.bottom_navigation_bar, this, true);
        tabGroup = findViewById(R.id.tab_group);

        firstTab = findViewById(R.id.first_tab);
        secondTab = findViewById(R.id.second_tab);
        thirdTab = findViewById(R.id.third_tab);

        setupListeners();
    }

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

}
