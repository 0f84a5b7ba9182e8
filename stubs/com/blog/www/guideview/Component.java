package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for GuideView's Component: a view shown on the guide overlay, placed beside the
 * highlighted target by its anchor, fit position and offsets.
 */
public interface Component {

    /** Anchors: the side of the target the view stands on, or over it. */
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    /** Fit positions: how the view lines up with the target along that side. */
    int FIT_START = 16;
    int FIT_CENTER = 32;
    int FIT_END = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    /** Horizontal shift in dp. */
    int getXOffset();

    /** Vertical shift in dp. */
    int getYOffset();
}
