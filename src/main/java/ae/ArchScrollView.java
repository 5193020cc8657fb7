/*
 * ScrollView that records whether the user is dragging, ignores scroll requests made during
 * layout, and allows a density-scaled overscroll at the top edge. Each constructor computes that
 * overscroll limit from the display density. overScrollBy then uses the limit whenever the scroll
 * position is at or above the top.
 */
package ae;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ArchScrollView extends ScrollView {

    /**
     * True only while the latest touch event is a move. Any other action, such as down or up,
     * resets it to false.
     */
    public boolean isBeingDragged = false;
    private Context mContext;
    private final static int MAX_Y_OVERSCROLL_DISTANCE = 45;
    private int mMaxYOverscrollDistance;

    public ArchScrollView (Context context) {
        super(context);
        mContext = context;
        initBounceScrollView();
    }

    public ArchScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        initBounceScrollView();
    }

    public ArchScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
        initBounceScrollView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean res = super.onTouchEvent(ev);
        isBeingDragged = ev.getAction() == MotionEvent.ACTION_MOVE;
        return res;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Skipping scrollTo during a layout pass keeps layout from moving the current scroll
        // position.
        if(!isInLayout())
            super.scrollTo(x, y);
    }

    private void initBounceScrollView() {
        final float density = mContext.getResources().getDisplayMetrics().density;
        // Converts the 45 dp limit to pixels and truncates it. For example, density 2.75 gives 45
        // × 2.75 = 123.75, which is stored as 123.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {

        // At or past the top, the custom limit replaces the maximum vertical overscroll.
        // Elsewhere, the default limit passed in is kept.
        if(scrollY <= 0) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
        } else {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
    }
}
