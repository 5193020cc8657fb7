/*
 * RelativeLayout whose layout override only delegates to the base class, so it arranges children
 * exactly as RelativeLayout does.
 */
package ae;

import android.content.Context;
import android.widget.RelativeLayout;

public class ArchViewGroup extends RelativeLayout {

    public ArchViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
