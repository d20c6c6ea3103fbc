/*
 * Checks MainActivity's screens under Robolectric, with no server involved. Tests cover the
 * privacy overlay with its two linked titles, decline and agree, and the four columns that open
 * ChapterActivity with their cards. They also cover the cards and banners that open
 * FrameDetailActivity images and the entry that opens WebViewActivity. The launch helper builds an
 * activity through create, start and resume. The follow helper clicks a view, checks that the
 * recorded intent names the expected class, and builds that activity from the intent, because
 * Robolectric records started activities instead of starting them.
 */
package com.belritec.wangxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritec.wangxiao.entity.CardEntity;
import com.belritec.wangxiao.view.PrivacyCustomSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view and starts the activity that the click asked for. */
    private static <T extends Activity> T follow(Activity from, View clicked, Class<T> type) {
        clicked.performClick();
        // getNextStartedActivity also removes the intent from the queue, so each follow call sees
        // only the intent its own click produced.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    @Test
    public void firstLaunchAsksForConsentWithBothTitlesLinked() {
        MainActivity main = launch(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_privacy_window).getVisibility());
        Spanned text = (Spanned) ((TextView) main.findViewById(R.id.tv_spash_privacy_message)).getText();
        Set<String> linked = new HashSet<>();
        // Collects the text covered by each PrivacyCustomSpan. With a set, order does not matter,
        // but the set must hold exactly these two titles.
        for (PrivacyCustomSpan span : text.getSpans(0, text.length(), PrivacyCustomSpan.class)) {
            linked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        assertEquals(Set.of("《晨光课网校用户协议》", "《用户个人信息保护政策》"), linked);
    }

    @Test
    public void declineClosesTheScreenAndStoresNothing() {
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.rl_splash_privacy_cancel).performClick();
        assertTrue(main.isFinishing());
        // Declining finishes the activity and stores no consent.
        assertFalse(XwxApplication.getApplication().isAgreePrivacyPolicy());
    }

    @Test
    public void agreeHidesTheOverlayForThisAndTheNextLaunch() {
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.rl_splash_privacy_verify).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_privacy_window).getVisibility());
        assertTrue(XwxApplication.getApplication().isAgreePrivacyPolicy());
        // A second launch in the same test reads the consent stored by the click, so the overlay
        // stays hidden.
        MainActivity next = launch(MainActivity.class, null);
        assertEquals(View.GONE, next.findViewById(R.id.rl_privacy_window).getVisibility());
    }

    @Test
    public void eachColumnOpensItsTitleAndCards() {
        // Each row holds the column's view id, the expected chapter title, the number of cards and
        // the first card's title. The spaces inside two of the titles are part of the expected
        // text.
        Object[][] columns = {
                {R.id.ll_top_gushi, "古诗专栏", 2, "孩子能熟背几十篇古诗是种什么体验？"},
                {R.id.ll_top_pin_yin, "拼音专栏", 3, "拼音学不会，是不是孩子没有找 对方法？"},
                {R.id.ll_top_chengyu, "成语专栏", 2, "这些成语的意思你真的知道吗？"},
                {R.id.ll_top_wenyan, "文言文专栏", 2, "文言文太难了看不懂，是文言实词 知道的太少！"},
        };
        MainActivity main = launch(MainActivity.class, null);
        for (Object[] column : columns) {
            ChapterActivity chapter = follow(main, main.findViewById((Integer) column[0]), ChapterActivity.class);
            assertEquals(column[1], ((TextView) chapter.findViewById(R.id.tv_chapter_title_default)).getText().toString());
            ViewGroup cards = chapter.findViewById(R.id.ll_chapter_container);
            assertEquals(column[2], cards.getChildCount());
            assertEquals(column[3], ((TextView) cards.getChildAt(0).findViewById(R.id.tv_chapter_card_right_title)).getText().toString());
            // Every card, not just the first, must have a non-empty subtitle.
            for (int i = 0; i < cards.getChildCount(); i++) {
                assertFalse(((TextView) cards.getChildAt(i).findViewById(R.id.tv_pinyin_chapter_card_subtitle)).getText().toString().isEmpty());
            }
        }
    }

    /**
     * Compares each ImageView's drawable resource id in order, and first checks the count. Passing
     * no ids therefore asserts an empty container.
     */
    private static void assertImages(FrameDetailActivity detail, int... drawables) {
        ViewGroup images = detail.findViewById(R.id.ll_detail_image_container);
        assertEquals(drawables.length, images.getChildCount());
        for (int i = 0; i < drawables.length; i++) {
            Drawable shown = ((ImageView) images.getChildAt(i)).getDrawable();
            assertEquals(drawables[i], shadowOf(shown).getCreatedFromResId());
        }
    }

    @Test
    public void cardsAndBannersOpenTheirDetailImages() {
        MainActivity main = launch(MainActivity.class, null);
        ChapterActivity chapter = follow(main, main.findViewById(R.id.ll_top_gushi), ChapterActivity.class);
        ViewGroup cards = chapter.findViewById(R.id.ll_chapter_container);
        assertImages(follow(chapter, cards.getChildAt(0), FrameDetailActivity.class),
                R.drawable.bg_gu_shi_detail_11, R.drawable.bg_gu_shi_detail_12);
        assertImages(follow(main, main.findViewById(R.id.rl_wen_yan_lan), FrameDetailActivity.class),
                R.drawable.bg_wen_yan_detail_21, R.drawable.bg_wen_yan_detail_22);
        assertImages(follow(main, main.findViewById(R.id.rl_pin_yin_lan), FrameDetailActivity.class),
                R.drawable.bg_pin_yin_detail_3_total);
        // A DETAIL_RESOURCE value of 99 matches no images, so the container has to stay empty.
        assertImages(launch(FrameDetailActivity.class, new Intent().putExtra(CardEntity.DETAIL_RESOURCE, 99)));
    }

    @Test
    public void knowEntryLoadsItsPage() {
        MainActivity main = launch(MainActivity.class, null);
        WebViewActivity web = follow(main, main.findViewById(R.id.rl_know), WebViewActivity.class);
        WebView view = web.findViewById(R.id.wv_zhanwei);
        // The loaded URL must match exactly, including its query.
        assertEquals("https://www.eduapp.example/page/mall/touch-index?about=eduapp", shadowOf(view).getLastLoadedUrl());
    }
}
