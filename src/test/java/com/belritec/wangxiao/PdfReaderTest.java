/*
 * Opens PdfReaderActivity from MainActivity's two bottom links and from a tap on a link inside the
 * privacy notice, then checks the title, the pager and the first rendered page. Native graphics
 * mode makes bitmaps and text layout real, so pixels can be read and a tap can be placed on a
 * character. PdfRenderer runs through a Robolectric shadow registered for the run.
 */
package com.belritec.wangxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belritec.wangxiao.view.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** PdfRenderer runs on the PDFBox stand-in in stubs/pdf; text is laid out for real, for the tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest {

    private static PdfReaderActivity openFrom(MainActivity main, int link) {
        main.findViewById(link).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get();
    }

    /** The title, the page count and the colour of the first page's middle, where each file has its shape. */
    private static void assertShows(PdfReaderActivity reader, String title, int colour) {
        assertEquals(title, ((TextView) reader.findViewById(R.id.tv_pdf_reader_title_default)).getText().toString());
        ViewPager pager = reader.findViewById(R.id.vp_pdf_reader);
        // Each of these documents has a single page.
        assertEquals(1, pager.getAdapter().getCount());
        PhotoView page = (PhotoView) pager.getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // OR-ing in 0xFF000000 forces full alpha, so only RGB is compared. For example, a pixel
        // 0x002F6FC8 still equals 0xFF2F6FC8. The bitmap must be at least 541 by 701 pixels.
        assertEquals(colour, bitmap.getPixel(540, 700) | 0xFF000000);
    }

    @Test
    public void bottomLinksOpenTheirDocuments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShows(openFrom(main, R.id.tv_bottom_privacy_policy), "用户个人信息保护政策", 0xFF2F6FC8);
        assertShows(openFrom(main, R.id.tv_bottom_user_agreement), "晨光课网校用户协议", 0xFFE02727);
    }

    @Test
    public void tapOnANoticeLinkOpensItsDocument() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = main.findViewById(R.id.tv_spash_privacy_message);
        // Moving 3 characters past the start puts the tap inside the linked title rather than on
        // its edge.
        int offset = message.getText().toString().indexOf("《用户个人信息保护政策》") + 3;
        Layout layout = message.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the horizontal position of that character and y is the middle of its line, each
        // shifted by the TextView's padding to give view coordinates.
        float x = message.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = message.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down followed by an up 50 ms later at the same point makes a tap.
        message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfReaderActivity.PRIVACY_POLICY, intent.getStringExtra(PdfReaderActivity.FILE_NAME));
    }

    @Test
    public void noFileNameToastsAndLeavesThePagerEmpty() {
        // With no extras, the reader shows a toast that the file is empty and never sets an
        // adapter.
        PdfReaderActivity reader = Robolectric.buildActivity(PdfReaderActivity.class).setup().get();
        assertEquals("文件为空", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) reader.findViewById(R.id.vp_pdf_reader)).getAdapter());
    }
}
