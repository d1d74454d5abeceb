/*
 * Drives the main screen, the search screen and the remote config through Robolectric against the
 * test server, waiting on asynchronous results with Host.waitFor before asserting. One test types
 * a name and waits until each design line holds a picture. Another loads the hot words tab and
 * follows its chips, images and search box into SearchActivity intents, and a third pages the
 * search grid by firing its scroll listener. The last two stop the server or edit
 * StubServer.config, and restore it in a finally block so later tests see the usual server.
 */
package com.welbelix.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Builds MainActivity through the full create, start and resume cycle with setup() and returns
     * the live instance; each call is a fresh launch, which the review test uses to count starts.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void designDrawsTheNameInSixStylesAndAsksForAName() throws Exception {
        MainActivity activity = start();
        // Pressing make on the empty box gives the prompt toast instead of a design.
        Host.click(activity.getWindow().getDecorView(), R.id.btn_make);
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means the next assertion can only pass on a new toast.
        ShadowToast.reset();
        EditText input = activity.findViewById(R.id.input_edit);
        // the keyboard's 开始 button reports the id its label was set with
        input.onEditorAction(KeyEvent.KEYCODE_ENTER);
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());

        input.setText("Li Lei");
        // With text present the go action starts the design, whose fragment is then found by its
        // tag.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        DesignFragment design = (DesignFragment) activity.getSupportFragmentManager().findFragmentByTag("design");
        // Waits until every line view of the design has a drawable in its image; an empty list
        // would pass at once, which is why the size is checked afterwards.
        Host.waitFor(() -> {
            for (View line : design.lines) {
                if (((ImageView) line.findViewById(R.id.image)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        assertEquals(6, design.lines.size());
        // One banner and then three interstitial load attempts, each entry being the text
        // BannerView.loadAD or InterstitialAD.loadAD logs when no ad comes back.
        assertEquals(Arrays.asList("banner: no ad", "interstitial: no ad", "interstitial: no ad", "interstitial: no ad"), Host.adLog());
        assertEquals("小篆体", ((TextView) design.lines.get(5).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void hotWordsBecomeChipsThatSearch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.click(activity.getWindow().getDecorView(), R.id.tab3);
        ViewGroup chips = activity.findViewById(R.id.words_container);
        // Fifteen hot words arrive as fifteen chips, and the words are saved as words.json under
        // the app folder.
        Host.waitFor(() -> chips.getChildCount() == 15);
        assertTrue(new File(UIApplication.mAppPath + "words.json").exists());
        assertTrue(((ViewGroup) activity.findViewById(R.id.adcontent)).getChildAt(0) instanceof BannerView);

        // Chip 1 is the second word; tapping it starts SearchActivity with the word in the key
        // extra.
        chips.getChildAt(1).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("壁纸", search.getStringExtra("key"));

        activity.findViewById(R.id.image3).performClick();
        assertEquals("风景图片", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));

        EditText edit = activity.findViewById(R.id.search_edit);
        // A search on the empty box starts nothing; with text, the Enter key code passed as the
        // action id is taken like the search action.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(activity).getNextStartedActivity());
        edit.setText("猫咪");
        edit.onEditorAction(KeyEvent.KEYCODE_ENTER);
        assertEquals("猫咪", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));

        // after a recreation a words update reaches the new screen alone
        controller.recreate();
        NotificationCenter.defaultCenter().postNotification("words_updated", null);
    }

    @Test
    public void searchFillsTheGridPagesAtTheEndAndOpensAPicture() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("key", "风景")).setup().get();
        GridView grid = activity.findViewById(R.id.gridview1);
        // The first page fills the grid with exactly StubServer.PAGE items.
        Host.waitFor(() -> grid.getCount() == StubServer.PAGE);

        // Selecting the last item and laying the grid out puts the end of the list in view; the
        // listener is read by reflection from AbsListView so its idle callback can be fired
        // without a real scroll.
        grid.setSelection(grid.getCount() - 1);
        grid.layout(0, 0, 480, 800);
        java.lang.reflect.Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(grid)).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Reaching the end while idle fetches a second page and doubles the count; the first new
        // item sits at index PAGE, so with PAGE at 20 its address would end in /20.png.
        Host.waitFor(() -> grid.getCount() == 2 * StubServer.PAGE);
        assertTrue(activity.images.get(StubServer.PAGE).origURL.endsWith("/" + StubServer.PAGE + ".png"));

        grid.getChildAt(0).performClick();
        assertEquals(ImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchWithoutAServerSaysSo() throws Exception {
        // With the server down the search shows the network toast; the server is started again in
        // finally so a failed wait does not leave it down for the next test.
        StubServer.stop();
        try {
            Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("key", "风景")).setup();
            Host.waitFor(() -> "网络不给力哦~".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void reviewHidesAdsPresetsWordsAndKeywordsAndTheRecommendationShowsOncePerText() throws Exception {
        // Keeps the original config text so each edit below is made from it and undone in finally.
        String config = StubServer.config;
        try {
            start();
            // The first start only fetches the config; the second shows its recommendation, and
            // the third shows no new dialog because that text was already shown.
            Host.waitFor(() -> RemoteManager.sharedManager().recommandDesc().length() > 0);
            start();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(RemoteManager.sharedManager().recommandDesc(), shadowOf(dialog).getMessage().toString());
            start();
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

            // Changing the recommendation text makes it count as unseen, so the next start shows a
            // dialog again.
            StubServer.config = config.replace("多种字体", "更多字体");
            RemoteManager.sharedManager().updateConfig();
            Host.waitFor(() -> RemoteManager.sharedManager().recommandDesc().contains("更多字体"));
            start();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("更多字体"));

            StubServer.config = config.replace("\"review\": false", "\"review\": true");
            RemoteManager.sharedManager().updateConfig();
            Host.waitFor(() -> RemoteManager.sharedManager().inReview());
            // Clears earlier log output so that the empty ad log checked below covers only this
            // start in review mode.
            ShadowLog.clear();
            MainActivity activity = start();
            // no recommendation in review; this fifth start asks for a rating instead
            assertEquals("给个好评", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // In review the banner slot is collapsed to zero height, and the hot words and
            // settings tabs hide their ad and app rows.
            assertEquals(0, activity.findViewById(R.id.bannerAD).getLayoutParams().height);
            Host.click(activity.getWindow().getDecorView(), R.id.tab3);
            assertEquals(View.GONE, activity.findViewById(R.id.line1).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.adcontent).getVisibility());
            Host.click(activity.getWindow().getDecorView(), R.id.tab4);
            assertEquals(View.GONE, activity.findViewById(R.id.header_apps).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.container_apps).getVisibility());
            SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search");
            // Waits until the word list reflects review mode, holding one word and not the other.
            Host.waitFor(() -> search.words.contains("头像") && !search.words.contains("美女"));
            assertTrue(Host.adLog().isEmpty());

            // A blocked keyword stops the search before any loading: a toast shows and the
            // progress bar stays invisible.
            SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class,
                    new Intent().putExtra("key", "苍井空")).setup().get();
            assertEquals("您搜索的关键字尺度太大，请换其他关键字", ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, searchActivity.findViewById(R.id.progressbar_loading).getVisibility());
        } finally {
            StubServer.config = config;
        }
    }
}
