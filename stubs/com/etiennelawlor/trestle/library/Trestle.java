/*
 * Appends spans in order, colouring each when set and sizing it in dp when positive.
 */
package com.etiennelawlor.trestle.library;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * Stand-in for Trestle: joins Spans into one styled text.
 */
public final class Trestle {

    private Trestle() {
    }

    public static CharSequence getFormattedText(List<Span> spans) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Span span : spans) {
            int start = text.length();
            text.append(span.text);
            int end = text.length();
            if (span.foregroundColor != null) {
                text.setSpan(new ForegroundColorSpan(span.foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span.absoluteSize > 0) {
                text.setSpan(new AbsoluteSizeSpan(span.absoluteSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
