/*
 * Passes each layout pass's final width and height to native code, after RelativeLayout has placed
 * its children as usual.
 */
package ae;

import android.content.Context;
import android.widget.RelativeLayout;

public class ArchMainViewGroup extends RelativeLayout {

    public ArchMainViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        api.sizeChanged(right - left, bottom - top);
    }
}
