// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration), which no registry serves.
package com.yanyusong.y_divideritemdecoration;

/** The lines drawn at the top and the bottom of one item. */
public class Y_Divider {
    public final Y_SideLine topSideLine;
    public final Y_SideLine bottomSideLine;

    public Y_Divider(Y_SideLine topSideLine, Y_SideLine bottomSideLine) {
        this.topSideLine = topSideLine;
        this.bottomSideLine = bottomSideLine;
    }
}
