/*
 * Compound card view that inflates its own layout of an icon and two lines of text, then fills
 * them from a CardEntity. Every constructor calls init, so the child views are looked up before
 * setData can use them. setData picks the icon from the entity's type and copies its title and
 * subtitle.
 */
package com.belritec.wangxiao.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritec.wangxiao.R;
import com.belritec.wangxiao.entity.CardEntity;

public class ChapterCard extends RelativeLayout {

    private ImageView ivLogo;
    private TextView tvTitle;
    private TextView tvSubjectTitle;

    public ChapterCard(Context context) {
        super(context);
        init();
    }

    public ChapterCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChapterCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setData(CardEntity data) {
        // data must not be null; its type picks the icon through getCardDrawable.
        Drawable drawable = getCardDrawable(data.getType());
        ivLogo.setImageDrawable(drawable);
        tvTitle.setText(data.getTitle());
        tvSubjectTitle.setText(data.getSubTitlte());
    }
    private void init() {
        // Inflating with this view as the root attaches the layout's children directly under this
        // RelativeLayout, which is why the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_chapter_card, this);
        ivLogo = findViewById(R.id.iv_chapter_card_left_icon);
        tvTitle = findViewById(R.id.tv_chapter_card_right_title);
        tvSubjectTitle = findViewById(R.id.tv_pinyin_chapter_card_subtitle);
    }

    private Drawable getCardDrawable(int type) {
        int resId;
        switch (type) {

            case CardEntity.GU_SHI:
                resId = R.drawable.ic_left_gushi;
                break;
            case CardEntity.PIN_YIN:
                resId = R.drawable.ic_left_pinyin;
                break;
            case CardEntity.CHENG_YU:
                resId = R.drawable.ic_left_chengyu;
                break;
            // Any type other than the three listed constants, including unknown values, falls back
            // to this icon.
            default:
                resId = R.drawable.ic_left_wenyan;
        }

        return getContext().getResources().getDrawable(resId);
    }
}
