/*
 * An EditText whose end compound drawable is a clear icon. updateClearIcon shows or removes the
 * icon on each focus change and each text change. onTouchEvent treats a release over the icon's
 * area as a clear and consumes it.
 */
package com.lenovo.smbedgeserver.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lenovo.smbedgeserver.R;

/**
 * A search field with a clear button at its end, shown while the field has focus and text. A tap
 * on the button empties the field.
 */
public class ClearEditText extends EditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The icon is sized to the text size in pixels, because a compound drawable needs bounds
        // before it can be drawn.
        mClearDrawable = getContext().getDrawable(R.drawable.selector_edittext_clear);
        int size = (int) getTextSize();
        mClearDrawable.setBounds(0, 0, size, size);
        // setOnFocusChangeListener holds only one listener, so a caller that sets its own
        // afterwards replaces this toggle.
        setOnFocusChangeListener((v, hasFocus) -> updateClearIcon());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // The start, top and bottom slots (0, 1, 3) are kept as they are. Only the end slot
        // changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test is measured from the right edge. For example, with width 300, end padding
        // 10 and a 40-pixel icon, a release at x ≥ 250 clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null
                && event.getX() >= getWidth() - getPaddingEnd() - mClearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
