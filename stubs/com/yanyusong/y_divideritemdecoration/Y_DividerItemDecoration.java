// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration), which no registry serves.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws, for each item, the top and bottom lines that {@link #getDivider} gives for its adapter
 * position, and leaves room for them around the item.
 */
public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /** The lines of the item at this adapter position; null for none. */
    public abstract Y_Divider getDivider(int itemPosition);

    private int px(float dp) {
        return Math.round(dp * density);
    }

    private static boolean has(Y_SideLine line) {
        return line != null && line.isHave && line.widthDp > 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        Y_Divider divider = position == RecyclerView.NO_POSITION ? null : getDivider(position);
        if (divider == null) {
            return;
        }
        if (has(divider.topSideLine)) {
            outRect.top = px(divider.topSideLine.widthDp);
        }
        if (has(divider.bottomSideLine)) {
            outRect.bottom = px(divider.bottomSideLine.widthDp);
        }
    }

    /**
     * Only top and bottom lines are drawn here and given room in getItemOffsets; the library's
     * decoration also handles left and right lines.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            Y_Divider divider = position == RecyclerView.NO_POSITION ? null : getDivider(position);
            if (divider == null) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            int right = child.getRight() + lp.rightMargin;
            int dy = Math.round(child.getTranslationY());
            if (has(divider.topSideLine)) {
                int bottom = child.getTop() - lp.topMargin + dy;
                drawLine(c, divider.topSideLine, left, bottom - px(divider.topSideLine.widthDp), right, bottom);
            }
            if (has(divider.bottomSideLine)) {
                int top = child.getBottom() + lp.bottomMargin + dy;
                drawLine(c, divider.bottomSideLine, left, top, right, top + px(divider.bottomSideLine.widthDp));
            }
        }
    }

    private void drawLine(Canvas c, Y_SideLine line, int left, int top, int right, int bottom) {
        paint.setColor(line.color);
        c.drawRect(left + px(line.startPaddingDp), top, right - px(line.endPaddingDp), bottom, paint);
    }
}
