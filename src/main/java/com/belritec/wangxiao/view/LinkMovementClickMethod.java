/*
 * Link movement method that fires a ClickableSpan only when a press on a span is followed within
 * CLICK_DELAY milliseconds by a release on a span. It records the outcome in the TextView's tag as
 * a Boolean. getInstance hands out one shared instance, so every TextView that uses it shares
 * mLastClickTime.
 */
package com.belritec.wangxiao.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementClickMethod extends LinkMovementMethod {

    /**
     * In milliseconds; compared against the gap between the last press on a span and the current
     * release.
     */
    private static final long CLICK_DELAY = 500;
    private static LinkMovementClickMethod sInstance;
    private long mLastClickTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Subtract padding
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            // Scroll if necessary
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            // The touch point, now in layout coordinates, is mapped to a line and then to a
            // character offset, and the spans covering that offset are looked up.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    long currentClickTime = System.currentTimeMillis();
                    // Example: a press at 1000 ms and a release at 1300 ms give 300, under 500, so
                    // the first span is clicked; a release at 1600 ms gives 600 and only sets the
                    // tag to false.
                    if (currentClickTime - mLastClickTime < CLICK_DELAY) {
                        // Only a release within CLICK_DELAY of the press counts as a click on the span
                        widget.setTag(true);
                        link[0].onClick(widget);
                    } else {
                        widget.setTag(false);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    mLastClickTime = System.currentTimeMillis();
                }
                // Returning true consumes the event on a span, so the tag set above is kept and
                // the parent method never sees the event.
                return true;
            } else {
                widget.setTag(false);
                Selection.removeSelection(buffer);
            }
        }
        // Other actions, such as ACTION_MOVE, and touches off any span end here with the tag false
        // and default handling.
        widget.setTag(false);
        return super.onTouchEvent(widget, buffer, event);
    }

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) sInstance = new LinkMovementClickMethod();

        return sInstance;
    }
}
