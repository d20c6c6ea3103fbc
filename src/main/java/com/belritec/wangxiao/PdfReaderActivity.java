/*
 * Displays one bundled PDF, named by the FILE_NAME extra, as a swipeable series of page images.
 * PdfRenderer reads from a file descriptor, so the asset is first copied once into the external
 * cache and then opened read-only. The renderer and descriptor stay open for the activity's life
 * and are closed in onDestroy. Each pager item renders its page into a new bitmap when the pager
 * asks for it.
 */
package com.belritec.wangxiao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belritec.wangxiao.view.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfReaderActivity extends AppCompatActivity {

    /**
     * Asset file names. Callers pass one of these, and initData compares the extra against
     * PRIVACY_POLICY to pick the title.
     */
    public static final String PRIVACY_POLICY = "yinsixieyi.pdf";
    public static final String USER_AGREEMENT = "111.pdf";

    private ImageButton ibBack;
    private ViewPager vpPdf;
    private TextView tvTitle;
    private String mFileName = "";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String PP_TITLE = "用户个人信息保护政策";
    public static final String AGREEMENT_TITLE = "晨光课网校用户协议";
    private LayoutInflater mInflater;
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        ibBack = findViewById(R.id.ib_pdf_reader_back);
        tvTitle = findViewById(R.id.tv_pdf_reader_title_default);
        vpPdf = findViewById(R.id.vp_pdf_reader);
        mInflater = LayoutInflater.from(PdfReaderActivity.this);
        initListener();
        // initData must run before openRender, because openRender reads the mFileName set there.
        initData();
        try {
            openRender();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        mFileName = intent.getStringExtra(FILE_NAME);
        // Any value other than PRIVACY_POLICY, including a missing extra (null), gets the
        // agreement title.
        if (PRIVACY_POLICY.equals(mFileName)) {
            tvTitle.setText(PP_TITLE);
        } else {
            tvTitle.setText(AGREEMENT_TITLE);
        }
    }

    private void initListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void openRender() throws IOException {
        // An empty or missing name shows a toast and returns before an adapter is set.
        if (TextUtils.isEmpty(mFileName)) {
            Toast.makeText(getBaseContext(), "文件为空", Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(getExternalCacheDir(), mFileName);
        if (!file.exists()) {
            // A name that is not in assets throws IOException here; onCreate catches it and only
            // logs it.
            // The copy goes to a part file first, so a copy that stops midway is never taken
            // for the cached PDF.
            File part = new File(file.getPath() + ".part");
            try (InputStream asset = getAssets().open(mFileName);
                 FileOutputStream output = new FileOutputStream(part)) {
                final byte[] buffer = new byte[1024];
                int size;
                while ((size = asset.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
            }
            part.renameTo(file);
        }
        // Later opens find the cached copy through file.exists() and reuse it without copying
        // again.
        mDescriptor = ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_ONLY);
        // This is the PdfRenderer we use to render the PDF.
        if (mDescriptor != null) {
            mRenderer = new PdfRenderer(mDescriptor);
        }
        // The adapter is created only after mRenderer is set, because getCount reads the page
        // count from it.
        MyAdapter adapter = new MyAdapter();
        vpPdf.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        try {
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void closeRenderer() throws IOException {
        // The renderer is closed before its descriptor; either may be null when openRender
        // returned early or threw.
        if (mRenderer != null) {
            mRenderer.close();
        }
        if (mDescriptor != null) {
            mDescriptor.close();
        }
    }


    /**
     * Starts the reader with the asset file name in the FILE_NAME extra; the name must exist in
     * assets for a first open to succeed.
     */
    public static void gotoPdfReaderActivity(Context context, String fileName) {
        Intent intent = new Intent();
        intent.setClass(context, PdfReaderActivity.class);
        intent.putExtra(FILE_NAME, fileName);
        context.startActivity(intent);
    }

    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mRenderer.getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container below. It is returned as the
            // key object, which isViewFromObject compares by identity.
            View inflate = mInflater.inflate(R.layout.item_pdf, null);
            PhotoView photoView = inflate.findViewById(R.id.iv_pdf);
            // For positions at or beyond the page count, the view is returned without being added
            // to the container.
            if (getCount() > position) {
                PdfRenderer.Page currentPage = mRenderer.openPage(position);
                // Every page is drawn into a fixed 1080 by 1760 ARGB_8888 bitmap, which is 1080 ×
                // 1760 × 4 = 7,603,200 bytes per page. With a null destination and transform,
                // PdfRenderer scales the page to the bitmap's full size.
                final Bitmap bitmap = Bitmap.createBitmap(1080, 1760, Bitmap.Config.ARGB_8888);
                currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                photoView.setImageBitmap(bitmap);
                // The page is closed right after drawing, because PdfRenderer allows only one open
                // page at a time and the next openPage would fail otherwise.
                currentPage.close();
                container.addView(inflate);
                return inflate;
            }
            return inflate;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
