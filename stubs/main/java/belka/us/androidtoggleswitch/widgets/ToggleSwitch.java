// Stand-in for belka's android-toggleswitch belka.us.androidtoggleswitch.widgets.ToggleSwitch: two toggles,
// labelled with the app's strings for its one user, the redemption screen (0 = amount, 1 = points).
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ixbevan.lms.hybridmerchant.R;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs, context.getString(R.string.redemption_amt), context.getString(R.string.redemption_pts));
    }
}
