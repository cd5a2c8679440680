// Stand-in for belka's android-toggleswitch belka.us.androidtoggleswitch.widgets.BaseToggleSwitch (not served
// by any registry here): a row of toggle buttons of which one is checked.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private OnToggleSwitchChangeListener listener;
    private int checked = 0;

    public BaseToggleSwitch(Context context, AttributeSet attrs, CharSequence... labels) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            Button toggle = new Button(context);
            toggle.setText(labels[i]);
            toggle.setOnClickListener(v -> setCheckedTogglePosition(position));
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showChecked();
    }

    public int getCheckedTogglePosition() {
        return checked;
    }

    /** Checks the toggle at position and tells the listener, as a tap on it does. */
    public void setCheckedTogglePosition(int position) {
        checked = position;
        showChecked();
        if (listener != null) {
            listener.onToggleSwitchChangeListener(position, true);
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener onToggleSwitchChangeListener) {
        listener = onToggleSwitchChangeListener;
    }

    private void showChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            Button toggle = (Button) getChildAt(i);
            // The colours are fixed here, and any activeBgColor, inactiveBgColor, activeTextColor
            // or inactiveTextColor set in layout XML is ignored, unlike the library, which reads
            // its colours from those attributes.
            toggle.setBackgroundColor(i == checked ? Color.parseColor("#1E88E5") : Color.LTGRAY);
            toggle.setTextColor(i == checked ? Color.WHITE : Color.DKGRAY);
        }
    }
}
