/*
 * Robolectric test of the three-page tutorial pager. It moves to the last page, opens and closes
 * the terms-of-use web view, then presses the start button and expects the activity to finish.
 * find walks the view tree depth-first to locate each control by type and, optionally, label.
 */
package com.SolleTo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taltalia.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** E3: the tutorial's pages. */
@RunWith(RobolectricTestRunner.class)
public class TutorialPageTest {

    /** The first view of the type (with the text, when one is given) in the tree. */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // When text is given the view is cast to TextView, so text lookups suit only TextView
        // types such as Button; null text matches the first view of the type.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        // Depth-first in child order; for a view that is not a group, the loop condition ends the
        // search at once and null is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void threePagesTheLastWithTermsOfUseAndAStartButton() {
        TutorialPage a = Robolectric.buildActivity(TutorialPage.class).setup().visible().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling the main looper lets the pager create and attach the last page before its views
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();

        find(pager, Button.class, "Term of Use").performClick();
        assertNotNull(find(pager, WebView.class, null));
        find(pager, Button.class, "CLOSE").performClick();
        // After CLOSE, no WebView remains anywhere in the pager's tree.
        assertNull(find(pager, WebView.class, null));

        // The first ImageButton in the tree is taken as the start button.
        find(pager, ImageButton.class, null).performClick();
        assertTrue(a.isFinishing());
    }
}
