/*
 * Robolectric tests of MainActivity. The first checks what a start does: the design tab is shown,
 * one rate count is stored, something is logged under WXAPI, and the remote config is fetched and
 * saved. The second clicks each tab and checks that only its screen is visible, that its icon and
 * text colour mark it, that screens are reused, and that a recreate comes back on the design tab.
 */
package com.welbelix.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void startShowsDesignTabRegistersWeixinAndFetchesConfig() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup the design tab's fragment is the one visible.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("design").isVisible());
        assertEquals("设计", ((TextView) activity.findViewById(R.id.tab1_text)).getText().toString());
        // rate_starts reads "1", so one start counted once toward the rating prompt, stored as a
        // string.
        assertEquals("1", UserDefaults.standardUserDefaults().stringForKey("rate_starts", ""));
        // A line under the WXAPI log tag shows that registration ran during start.
        assertFalse(ShadowLog.getLogsForTag("WXAPI").isEmpty());
        // This runs the main looper until config.json appears. RemoteManager writes that file only
        // after a successful parse, so recommandApps is already filled when the wait ends.
        Host.waitFor(() -> new File(UIApplication.mAppPath + "config.json").exists());
        // The StubServer config lists two apps.
        assertEquals(2, RemoteManager.sharedManager().recommandApps.size());
    }

    @Test
    public void eachTabShowsItsScreenOnceMadeAndMarksItsIcon() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String[] tags = {"design", "sig", "search", "setting"};
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        int[] icons = {R.id.tab1_image, R.id.tab2_image, R.id.tab3_image, R.id.tab4_image};
        int[] texts = {R.id.tab1_text, R.id.tab2_text, R.id.tab3_text, R.id.tab4_text};
        int[] selected = {R.mipmap.tab_icon_design2, R.mipmap.tab_icon_sig2, R.mipmap.tab_icon_search2, R.mipmap.tab_icon_settings2};
        int[] plain = {R.mipmap.tab_icon_design, R.mipmap.tab_icon_sig, R.mipmap.tab_icon_search, R.mipmap.tab_icon_settings};
        // The order 1, 2, 3, 0 visits each tab once, making each screen on its first click, and
        // ends back on design.
        for (int pos : new int[]{1, 2, 3, 0}) {
            Host.click(activity.getWindow().getDecorView(), tabs[pos]);
            for (int i = 0; i < 4; i++) {
                Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
                // Exactly the clicked tab's fragment is visible; a fragment not yet made counts as
                // not visible.
                assertEquals(i == pos, f != null && f.isVisible());
                ImageView icon = activity.findViewById(icons[i]);
                // The selected tab shows its "2" icon and the others their plain one, checked
                // through the resource id the drawable was made from.
                assertEquals(i == pos ? selected[i] : plain[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
                // The selected text is blue (0xFF1565D0) and the others grey (0xFF6D6D7B), the
                // same pair SignatureFragment uses for its buttons.
                assertEquals(i == pos ? 0xFF1565D0 : 0xFF6D6D7B, ((TextView) activity.findViewById(texts[i])).getCurrentTextColor());
            }
        }
        Fragment sig = activity.getSupportFragmentManager().findFragmentByTag("sig");
        Host.click(activity.getWindow().getDecorView(), R.id.tab2);
        // A second click on the sig tab shows the same fragment again instead of making a new one.
        assertSame(sig, activity.getSupportFragmentManager().findFragmentByTag("sig"));
        // Four fragments in all, one for each tab, after every tab has been visited.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());

        // recreated on the search tab, it opens on the design tab alone
        Host.click(activity.getWindow().getDecorView(), R.id.tab3);
        // recreate rebuilds the activity through its saved state, so the tagged fragments still
        // exist in the new manager and the checks below are made on the new instance.
        FragmentManager m = controller.recreate().get().getSupportFragmentManager();
        assertTrue(m.findFragmentByTag("design").isVisible());
        assertFalse(m.findFragmentByTag("search").isVisible());
    }
}
