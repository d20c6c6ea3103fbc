/*
 * Displays the detail images for one article, chosen by the integer passed under
 * CardEntity.DETAIL_RESOURCE. onCreate binds the views, then parseData reads the id,
 * getDetailDrawable maps it to one or two drawables in mDrawableList, and each drawable becomes a
 * full-width ImageView in the container. The same download dialog used by the column screen is
 * posted 100 ms after creation.
 */
package com.belritec.wangxiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belritec.wangxiao.dialog.DownloadAppDialog;
import com.belritec.wangxiao.entity.CardEntity;

import java.util.ArrayList;
import java.util.List;

public class FrameDetailActivity extends AppCompatActivity {

    /**
     * Must be assigned before parseData runs, since parseData passes it to the constructor of
     * every ImageView it creates.
     */
    private Context mContext;
    private ImageButton ibBack;
    private LinearLayout llContainer;
    /**
     * Rebuilt from scratch by getDetailDrawable; its order is the order in which image views are
     * added to the container.
     */
    private List<Drawable> mDrawableList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        mContext = this;

        ibBack = findViewById(R.id.ic_image_detail_title_back);
        llContainer = findViewById(R.id.ll_detail_image_container);

        initListener();
        parseData();

        // The delayed post lets onCreate finish first, so the dialog opens after the images have
        // been added.
        ibBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        }, 100);
    }

    private void showDialog() {
        DownloadAppDialog.showDialog(FrameDetailActivity.this);
    }

    private void initListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void parseData() {
        // 接收传递过来的个性化参数
        Intent intentArgs = getIntent();
        // A missing extra reads as 0, which matches no case unless some CardEntity constant is 0,
        // leaving the screen with no images.
        int detailResource = intentArgs.getIntExtra(CardEntity.DETAIL_RESOURCE, 0);

        getDetailDrawable(detailResource);
        // Removing existing children first ensures the container shows only the images for this
        // id.
        llContainer.removeAllViews();
        for (Drawable d : mDrawableList) {
            ImageView iv = new ImageView(mContext);
            // Width matches the parent and height wraps the drawable, so each image spans the
            // container's full width.
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setImageDrawable(d);
            llContainer.addView(iv);
        }

    }

    /**
     * Maps the id to drawables in display order; for example GU_SHI_1 adds the 11 image then the
     * 12 image, so two ImageViews are added, while PIN_YIN_3 adds one. An unmatched id reaches
     * default and leaves the list empty after the clear.
     */
    private void getDetailDrawable(int detailResource) {
        mDrawableList.clear();
        Drawable drawable;
        switch (detailResource) {
            case CardEntity.GU_SHI_1:
                drawable = getResources().getDrawable(R.drawable.bg_gu_shi_detail_11);
                mDrawableList.add(drawable);
                drawable = getResources().getDrawable(R.drawable.bg_gu_shi_detail_12);
                mDrawableList.add(drawable);
                break;
            case CardEntity.GU_SHI_2:
                drawable = getResources().getDrawable(R.drawable.bg_gu_shi_detail_2);
                mDrawableList.add(drawable);
                break;
            case CardEntity.PIN_YIN_1:
                drawable = getResources().getDrawable(R.drawable.bg_pin_yin_detail_1);
                mDrawableList.add(drawable);
                break;
            case CardEntity.PIN_YIN_2:
                drawable = getResources().getDrawable(R.drawable.bg_pin_yin_detail_21);
                mDrawableList.add(drawable);
                drawable = getResources().getDrawable(R.drawable.bg_pin_yin_detail_22);
                mDrawableList.add(drawable);
                break;
            case CardEntity.PIN_YIN_3:
                drawable = getResources().getDrawable(R.drawable.bg_pin_yin_detail_3_total);
                mDrawableList.add(drawable);
                break;
            case CardEntity.CHENG_YU_1:
                drawable = getResources().getDrawable(R.drawable.bg_cheng_yu_detail_1);
                mDrawableList.add(drawable);
                break;
            case CardEntity.CHENG_YU_2:
                drawable = getResources().getDrawable(R.drawable.bg_cheng_yu_detail_21);
                mDrawableList.add(drawable);

                drawable = getResources().getDrawable(R.drawable.bg_cheng_yu_detail_22);
                mDrawableList.add(drawable);
                break;
            case CardEntity.WEN_YAN_1:
                drawable = getResources().getDrawable(R.drawable.bg_wen_yan_detail_1);
                mDrawableList.add(drawable);
                break;
            case CardEntity.WEN_YAN_2:
                drawable = getResources().getDrawable(R.drawable.bg_wen_yan_detail_21);
                mDrawableList.add(drawable);
                drawable = getResources().getDrawable(R.drawable.bg_wen_yan_detail_22);
                mDrawableList.add(drawable);
                break;
            default:
                break;
        }


    }


    /**
     * Uses startActivity rather than startActivityForResult, so the launching screen gets no
     * callback when this one closes.
     */
    public static void gotoFrameDetailActivity(Activity activity, int drawableId) {
        Intent i = new Intent(activity, FrameDetailActivity.class);
        i.putExtra(CardEntity.DETAIL_RESOURCE, drawableId);
        activity.startActivity(i);
    }

}
