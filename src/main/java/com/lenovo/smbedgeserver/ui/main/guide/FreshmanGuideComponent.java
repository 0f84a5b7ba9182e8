/*
 * Builds one tip bubble for a guide overlay: a text tip plus two arrow triangles. The isTop flag
 * decides which triangle shows, which of two anchor codes is reported and the sign of the vertical
 * offset. The constructor only stores values, and getView inflates and sets up a fresh view on
 * each call. The getters read the same fields, so the triangle indent and the reported horizontal
 * offset both come from mXOffset.
 */
package com.lenovo.smbedgeserver.ui.main.guide;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.glide.DisplayUtil;

public class FreshmanGuideComponent implements Component {
    private final String tips;
    private final boolean isTop;
    private final int mXOffset;
    private final Context mContext;

    public FreshmanGuideComponent(Context context, String tips, boolean isTop, int mXoffset) {
        this.tips = tips;
        this.isTop = isTop;
        this.mXOffset = mXoffset;
        this.mContext = context;
    }

    /**
     * Makes the tip box 100 pixels narrower than the screen width. The cast requires the tip
     * layout's parent to be a LinearLayout, or it throws ClassCastException.
     */
    private void setTipLayout(View v) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) v.getLayoutParams();
        rlp.width = dm.widthPixels - 100;
        v.setLayoutParams(rlp);
    }

    /**
     * Arguments come in left, right, top, bottom order and are handed to setMargins in its own
     * left, top, right, bottom order. Existing MarginLayoutParams are changed in place, and other
     * params are copied into new MarginLayoutParams.
     */
    public static ViewGroup.LayoutParams setViewMargin(View view, int left, int right, int top, int bottom){
        if (null == view){
            return null;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams){
            marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
        }else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        marginLayoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(marginLayoutParams);
        return marginLayoutParams;
    }

    @Override
    public int getAnchor() {
        return this.isTop ? 2 : 4;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        // The value is negated: a tip built with mXoffset 20 reports -20, while getView indents
        // the visible triangle by 20 dp converted to pixels.
        return -mXOffset;
    }

    @Override
    public int getYOffset() {
        return this.isTop ? -10 : 10;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layer_freshman_guide, null);
        LinearLayout topTriangle = view.findViewById(R.id.layout_top_triangle);
        // When isTop, the bottom triangle shows and the top one is gone, and the reverse
        // otherwise. Both get the same left margin, so whichever one is visible sits at the same
        // spot.
        topTriangle.setVisibility(this.isTop ? View.GONE : View.VISIBLE);
        setViewMargin(topTriangle, DisplayUtil.dip2px(mContext, mXOffset), 0, 0, 0);
        LinearLayout bottomTriangle = view.findViewById(R.id.layout_bottom_triangle);
        bottomTriangle.setVisibility(this.isTop ? View.VISIBLE : View.GONE);
        setViewMargin(bottomTriangle, DisplayUtil.dip2px(mContext, mXOffset), 0, 0, 0);
        LinearLayout tipLayout = view.findViewById(R.id.layout_tip);
        setTipLayout(tipLayout);
        TextView textView = view.findViewById(R.id.tips_guide);
        textView.setText(this.tips);
        return view;
    }
}
