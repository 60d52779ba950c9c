package vn.luongvo.widget.iosswitchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Stand-in for the iOS-style SwitchView library (not served by a registry here): an AppCompat
 * switch, so setChecked and setOnCheckedChangeListener((view, isChecked) -> ...) work as called.
 */
public class SwitchView extends SwitchCompat {
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
