package com.etiennelawlor.trestle.library;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for Trestle's Span: a piece of text with the colour and size it is drawn in.
 */
public class Span {

    final String text;
    final Integer foregroundColor;
    final int absoluteSize;

    private Span(Builder builder) {
        text = builder.text;
        foregroundColor = builder.foregroundColor;
        absoluteSize = builder.absoluteSize;
    }

    public static class Builder {
        private final String text;
        private Integer foregroundColor;
        private int absoluteSize;

        public Builder(String text) {
            this.text = text;
        }

        public Builder foregroundColor(Context context, int colorResId) {
            foregroundColor = ContextCompat.getColor(context, colorResId);
            return this;
        }

        /** Text size in dp. */
        public Builder absoluteSize(int absoluteSize) {
            this.absoluteSize = absoluteSize;
            return this;
        }

        public Span build() {
            return new Span(this);
        }
    }
}
