/*
 * Shows one column of article cards chosen by an integer card type passed in the launching Intent.
 * onCreate binds the views, reads the type, sets the header title and fills dataList with fixed
 * CardEntity entries, then turns each entry into a ChapterCard in the container. Tapping a card
 * passes that card's preview drawable id to FrameDetailActivity, which uses it to pick the detail
 * images. A download prompt dialog is posted to appear shortly after the screen is built.
 */
package com.belritec.wangxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belritec.wangxiao.dialog.DownloadAppDialog;
import com.belritec.wangxiao.entity.CardEntity;
import com.belritec.wangxiao.view.ChapterCard;

import java.util.ArrayList;
import java.util.List;

public class ChapterActivity extends AppCompatActivity {
    private ImageButton ibBack;
    private TextView tvTitle;
    private LinearLayout llContainer;

    /**
     * Entries for the current column; each list method clears it before adding, so it holds one
     * column's entries at a time.
     */
    private List<CardEntity> dataList = new ArrayList<>();
    private int cardType;
    private String mTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        ibBack = findViewById(R.id.ic_chapter_title_back);
        tvTitle = findViewById(R.id.tv_chapter_title_default);
        llContainer = findViewById(R.id.ll_chapter_container);

        initListener();
        parseData();

        // Posting through the back button's message queue delays the dialog by 100 ms, so it runs
        // after onCreate has returned and the cards are already in the container.
        ibBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        }, 100);
    }

    private void showDialog() {
        DownloadAppDialog.showDialog(ChapterActivity.this);

    }

    private void initListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * initData must run before fillData, because fillData builds views from whatever dataList
     * holds at that moment.
     */
    private void parseData() {
        // 接收传递过来的个性化参数
        Intent intentArgs = getIntent();
        // A missing extra reads as 0; unless one of the case constants equals 0, that lands in the
        // default branch of initData.
        cardType = intentArgs.getIntExtra(CardEntity.CARD_TYPE, 0);
        initData(cardType);
        fillData();

    }

    /**
     * Any type other than GU_SHI, PIN_YIN or CHENG_YU, including unexpected values, gets the
     * default title and the two entries from initWenyanList.
     */
    private void initData(int type) {
        switch (type) {
            case CardEntity.GU_SHI:
                tvTitle.setText("古诗专栏");
                initGushiList();
                break;
            case CardEntity.PIN_YIN:
                tvTitle.setText("拼音专栏");
                initPinyinList();
                break;
            case CardEntity.CHENG_YU:
                tvTitle.setText("成语专栏");
                initChengyuList();
                break;
            default:
                tvTitle.setText("文言文专栏");
                initWenyanList();
                break;
        }
    }

    /**
     * Appends one ChapterCard per entry and never removes existing children, so a second call
     * would show every card twice.
     */
    private void fillData() {
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            ChapterCard cc = new ChapterCard(getBaseContext());
            cc.setData(dataList.get(i));
            // Copied into a final local so each listener keeps its own card's value; for the
            // pinyin column the three cards open the detail screen with PIN_YIN_1, PIN_YIN_2 and
            // PIN_YIN_3.
            final int id = dataList.get(i).getPrviewDrawableId();
            cc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoFrameDetailActivity(id);
                }
            });
            llContainer.addView(cc);
        }
    }

    private void gotoFrameDetailActivity(int id) {
        FrameDetailActivity.gotoFrameDetailActivity(this, id);
    }

    /**
     * Every list method follows the same pattern: clear, then add fixed entries whose preview id
     * is one of the CardEntity constants matched in FrameDetailActivity's switch; the pinyin list
     * has three entries, the others two.
     */
    private void initGushiList() {
        dataList.clear();
        CardEntity c1 = new CardEntity();
        c1.setType(CardEntity.GU_SHI);
        c1.setTitle("孩子能熟背几十篇古诗是种什么体验？");
        c1.setSubTitlte("想让孩子假期多背几篇古诗，但又不知道具体应该 背诵哪些？小学生必背古诗10首分享给大家");
        c1.setPrviewDrawableId(CardEntity.GU_SHI_1);
        dataList.add(c1);
        CardEntity c2 = new CardEntity();
        c2.setType(CardEntity.GU_SHI);
        c2.setTitle("古诗手账是什么？");
        c2.setSubTitlte("学会制作古诗手账，让古诗记忆更高效");
        c2.setPrviewDrawableId(CardEntity.GU_SHI_2);
        dataList.add(c2);
    }

    private void initWenyanList() {
        dataList.clear();

        CardEntity c1 = new CardEntity();
        c1.setType(CardEntity.WEN_YAN);
        c1.setTitle("文言文太难了看不懂，是文言实词 知道的太少！");
        c1.setSubTitlte("10个常见的文言实词及其解释，快快收藏起来");
        c1.setPrviewDrawableId(CardEntity.WEN_YAN_1);
        dataList.add(c1);

        CardEntity c2 = new CardEntity();
        c2.setType(CardEntity.WEN_YAN);
        c2.setTitle("4个步骤，解决古文难题");
        c2.setSubTitlte("了解古文答题技巧，消除学生畏难心理");
        c2.setPrviewDrawableId(CardEntity.WEN_YAN_2);
        dataList.add(c2);
    }

    private void initChengyuList() {
        dataList.clear();
        CardEntity c1 = new CardEntity();
        c1.setType(CardEntity.CHENG_YU);
        c1.setTitle("这些成语的意思你真的知道吗？");
        c1.setSubTitlte("望文生义？褒贬颠倒？10个易错成语合集 避开尴尬错误");
        c1.setPrviewDrawableId(CardEntity.CHENG_YU_1);
        dataList.add(c1);

        CardEntity c2 = new CardEntity();
        c2.setType(CardEntity.CHENG_YU);
        c2.setTitle("挑战每天记一个成语，聚沙成塔！");
        c2.setSubTitlte("小学30个必背成语及释义，每天打卡一个");
        c2.setPrviewDrawableId(CardEntity.CHENG_YU_2);
        dataList.add(c2);
    }

    private void initPinyinList() {
        dataList.clear();
        CardEntity c1 = new CardEntity();
        c1.setType(CardEntity.PIN_YIN);
        c1.setTitle("拼音学不会，是不是孩子没有找 对方法？");
        c1.setSubTitlte("了解这4个拼音重点知识，让孩子拼音不出错");
        c1.setPrviewDrawableId(CardEntity.PIN_YIN_1);
        dataList.add(c1);

        CardEntity c2 = new CardEntity();
        c2.setType(CardEntity.PIN_YIN);
        c2.setTitle("这套拼音卡片孩子必须拥有");
        c2.setSubTitlte("有了这套拼音卡片，家长轻松教拼音，孩子 快乐学拼音");
        c2.setPrviewDrawableId(CardEntity.PIN_YIN_2);
        dataList.add(c2);

        CardEntity c3 = new CardEntity();
        c3.setType(CardEntity.PIN_YIN);
        c3.setTitle("汉语拼音知识库");
        c3.setSubTitlte("10个汉语拼音小知识，让孩子快速学会拼音");
        c3.setPrviewDrawableId(CardEntity.PIN_YIN_3);
        dataList.add(c3);
    }

    /**
     * Request code 10 reaches the caller's onActivityResult; this class never calls setResult, so
     * the result the caller receives is RESULT_CANCELED.
     */
    public static void gotoChapterActivity(Activity activity, int cardType) {
        Intent i = new Intent(activity, ChapterActivity.class);
        i.putExtra(CardEntity.CARD_TYPE, cardType);
        activity.startActivityForResult(i, 10);
    }


}
