/*
 * Inflater that swaps in custom widgets: every seek bar becomes a ZuiAppCompatSeekBar and a tag
 * named exactly Switch becomes zui.widget.Switch, while any other name falls through to the
 * AppCompat default.
 */
package zui.appcompat.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatViewInflater;
import androidx.appcompat.widget.AppCompatSeekBar;

import zui.appcompat.widget.ZuiAppCompatSeekBar;
import zui.widget.Switch;

public class ZuiAppCompatViewInflater extends AppCompatViewInflater {
    @NonNull
    @Override
    protected AppCompatSeekBar createSeekBar(Context context, AttributeSet attrs) {
        return new ZuiAppCompatSeekBar(context, attrs);
    }

    @Nullable
    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        View view = null;
        // Matching uses the bare tag name, so a fully qualified switch class name is not caught
        // here.
        switch (name) {
            case "Switch":
                view = new Switch(context, attrs);
                break;
            default:
                break;
        }

        if (view != null){
            return view;
        }
        return super.createView(context, name, attrs);
    }
}
