/*
 * A ScrollView that grows with its content up to maxHeight pixels and scrolls beyond that height.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView {
    public final int maxHeight;

    public MaxHeightScrollView(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded, so maxHeight is the limit whether the parent
        // offers more room or less.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
