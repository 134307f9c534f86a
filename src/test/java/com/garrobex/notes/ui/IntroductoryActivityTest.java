/*
 * Checks the first-run path. NotesPreLaunchActivity finishes at once and hands on to
 * IntroductoryActivity, whose ViewPager leads to NotesMainListActivity either by paging forward
 * through all four pages or by Skip on the first one. Either way, a second launch in the same test
 * still passes through the intro, which forwards to the list at once. The last page's Add an
 * account starts an ACTION_INSERT for the accounts content type, and the intro stays open. Each
 * test begins with nothing recorded by an earlier one.
 */
package com.garrobex.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.accountsprovider.contract.AccountsContract;
import com.garrobex.pim.slideshow.R;
import com.garrobex.pim.slideshow.SlideshowPagerAdapter;
import com.garrobex.ui.slideshow.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroductoryActivityTest {
    /**
     * Kept as a class name string and compared with the started component's class name.
     */
    private static final String LIST = "com.garrobex.notes.ui.list.NotesMainListActivity";

    /** Starts the launcher activity and then the intro it hands on to. */
    private static IntroductoryActivity launch() {
        // setupActivity runs the whole start, by which point the pre-launch activity must already
        // be finishing and have started the intro.
        NotesPreLaunchActivity preLaunch = Robolectric.setupActivity(NotesPreLaunchActivity.class);
        assertTrue(preLaunch.isFinishing());
        Intent intro = shadowOf(preLaunch).getNextStartedActivity();
        assertEquals(IntroductoryActivity.class.getName(), intro.getComponent().getClassName());
        // The intro is built from the exact intent the pre-launch activity sent, extras included.
        ActivityController<IntroductoryActivity> controller =
                Robolectric.buildActivity(IntroductoryActivity.class, intro);
        return controller.setup().get();
    }

    private static void assertOpensList(IntroductoryActivity intro) {
        // getNextStartedActivity takes the intent off the queue, so each call checks a new start.
        assertEquals(LIST, shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstStartPagesThroughSlidesToListThenGoesStraightToList() {
        IntroductoryActivity intro = launch();
        ViewPager slides = (ViewPager) intro.findViewById(ResourceIds.ViewIds.slideshow_root);
        assertEquals(0, slides.getCurrentItem());
        SlideshowPagerAdapter adapter = (SlideshowPagerAdapter) slides.getAdapter();
        TextView title = (TextView) adapter.getPageViews().get(0).findViewById(R.id.slideshow_title);
        assertEquals("Welcome to Notes", title.getText().toString());

        // Three slides and the account slide; forward on the last one ("Done") leaves the intro.
        int count = adapter.getCount();
        // Three slides plus the account slide make the count 4.
        assertEquals(4, count);
        // Clicks on pages 0, 1 and 2 only move to the next page and start nothing; the click on
        // page 3 leaves the intro.
        for (int page = 0; page < count; page++) {
            assertEquals(page, slides.getCurrentItem());
            assertEquals(null, shadowOf(intro).getNextStartedActivity());
            intro.findViewById(R.id.slideshow_forward_view).performClick();
        }
        assertOpensList(intro);

        // The first pass recorded the intro as seen, so this launch reaches the list without
        // paging.
        assertOpensList(launch());
    }

    @Test
    public void skippingOnFirstSlideMarksIntroSeen() {
        IntroductoryActivity intro = launch();
        // On the first page the back view reads Skip rather than going back.
        TextView skip = (TextView) intro.findViewById(R.id.slideshow_back_view);
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        assertOpensList(intro);

        assertOpensList(launch());
    }

    @Test
    public void accountSlideAddsAnAccountThroughTheAccountsApp() {
        IntroductoryActivity intro = launch();
        ViewPager slides = (ViewPager) intro.findViewById(ResourceIds.ViewIds.slideshow_root);
        // Jumps straight to the last page, the account slide, without clicking through.
        slides.setCurrentItem(slides.getAdapter().getCount() - 1);
        // Searched under the pager, whose page views hold the slide contents.
        View add = find(slides, "Add an account");
        add.performClick();
        Intent insert = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(AccountsContract.CONTENT_TYPE, insert.getType());
        // Handing the insert to another activity leaves the intro open.
        assertFalse(intro.isFinishing());
    }

    /**
     * Depth first, returns the first TextView whose text equals the given text, or null if none
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
