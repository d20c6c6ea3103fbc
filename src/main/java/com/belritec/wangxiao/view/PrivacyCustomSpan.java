package com.belritec.wangxiao.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in the privacy notice: a tap calls the listener, and the text is drawn in the given colour.
 */
public class PrivacyCustomSpan extends ClickableSpan {

    private View.OnClickListener mListener;
    private int mColor;

    public PrivacyCustomSpan(Context context, View.OnClickListener listener, int color) {
        mListener = listener;
        mColor = color;
    }

    @Override
    public void onClick(View widget) {
        mListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mColor);
    }
}
