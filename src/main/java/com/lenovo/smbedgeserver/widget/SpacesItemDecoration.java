/*
 * Spacing for RecyclerView grids: the two outer edges and every gap between spans come out equal.
 * Each cell's offset depends on its span index. The first row or column also gets a leading edge,
 * and cells spanning the full width get the full margin on both sides. The parent must use a
 * GridLayoutManager, because the casts assume one.
 */
package com.lenovo.smbedgeserver.widget;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager的item分割线间隔设置，支持竖直和水平方向的GridLayoutManager。
 */

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int leftRight;
    private final int topBottom;

    /**
     * @param leftRight 左右间隔 单位Px
     * @param topBottom 上下间隔 单位Px
     */
    public SpacesItemDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Both casts throw ClassCastException if the RecyclerView does not use a
        // GridLayoutManager.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        //当前项在adapter中的位置
        int position = parent.getChildAdapterPosition(view);
        //spanCount为列数（水平方向时为行数）
        int spanCount = layoutManager.getSpanCount();
        if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
            int spanGroupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            //第一行设置上边框
            if (spanGroupIndex == 0) {
                outRect.top = topBottom;
            }
            //每一行都设置下边框
            outRect.bottom = topBottom;
            //占满一行的左右边框全部设置，否则左右边框做出递减
            if (params.getSpanSize() == spanCount) {
                outRect.right = leftRight;
                outRect.left = leftRight;
            } else {
                //当前项离右边的距离
                float spanRight = spanCount - params.getSpanIndex();
                //左边距=（当前项离右边的项数/列数）*leftRight
                outRect.left = (int) (spanRight / spanCount * leftRight);
                //右边的框距离=leftRight*（spanCount+1）/spanCount-左框距离
                outRect.right = (int) (((float) leftRight * (spanCount + 1)) / spanCount - outRect.left);
            }
        } else {
            // The horizontal case mirrors the vertical one: rows and columns swap, and topBottom
            // replaces leftRight.
            int spanGroupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            //第一列设置左边框
            if (spanGroupIndex == 0) {
                outRect.left = leftRight;
            }
            //每一列都设置右边框
            outRect.right = leftRight;
            //占满一列的上下边全设置，否则上下边框做出递变。
            if (params.getSpanSize() == spanCount) {
                outRect.top = topBottom;
                outRect.bottom = topBottom;
            } else {
                float spanBottom = spanCount - params.getSpanIndex();
                //上边距=（当前项离下边的项数/行数）*topBottom
                outRect.top = (int) ((spanBottom / spanCount) * topBottom);
                //下边的框距离=topBottom*（spanCount+1）/spanCount-上框距离
                outRect.bottom = (int) (((float) topBottom * (spanCount + 1)) / spanCount - outRect.top);
            }
        }
    }
}
