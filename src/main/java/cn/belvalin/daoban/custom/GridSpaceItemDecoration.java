/*
 * Computes each cell's left and right insets from its column so that every cell gives up the same
 * total width, and adds a top gap to every row after the first.
 */
package cn.belvalin.daoban.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: horizontal gaps between columns, vertical gaps between rows.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int rowSpacing;
    private final int columnSpacing;

    public GridSpaceItemDecoration(int spanCount, int columnSpacing, int rowSpacing) {
        this.spanCount = spanCount;
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Example with 3 columns and 30px spacing: columns get left/right 0/20, 10/10 and 20/0, so
        // each cell loses 20px and each gap between neighbours is 30px.
        outRect.left = column * columnSpacing / spanCount;
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // Positions below spanCount are the first row, which gets no top gap.
        if (position >= spanCount) {
            outRect.top = rowSpacing;
        }
    }
}
