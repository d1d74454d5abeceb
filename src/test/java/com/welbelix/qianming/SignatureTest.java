/*
 * Checks the signature tab: choosing a category fills the names list with that category's lines
 * and marks the chosen row, another batch keeps the same set, and each line's action dialog copies
 * it or adds it to favourites, where it can be copied or deleted. Taps go through tap, which idles
 * the main looper, so dialogs and list changes are in place before pick or items read them.
 */
package com.welbelix.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.click(activity.getWindow().getDecorView(), R.id.tab2);
    }

    /**
     * Clicks with a null view and the position as id, then idles the main looper so whatever the
     * click posted has run.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the action dialog the last tap opened. */
    private static void pick(int which) {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), which);
    }

    /**
     * Reads every item through the adapter, so rows count even when they aren't laid out.
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void categoriesShowTheirLinesAnotherBatchKeepsThemAndACopyReachesTheClipboard() {
        ListView categories = activity.findViewById(R.id.lv_category);
        ListView names = activity.findViewById(R.id.lv_names);
        // Of the four categories, index 2 fills the names with lines_love; they are compared as
        // sets, so order doesn't matter.
        assertEquals(4, categories.getAdapter().getCount());
        tap(categories, 2);
        Set<String> love = new HashSet<String>(Arrays.asList(activity.getResources().getStringArray(R.array.lines_love)));
        assertEquals(love, new HashSet<String>(items(names)));
        // The chosen row is 0xFF3F95C7 and the others have zero alpha, read as color >>> 24, e.g.
        // 0x003F95C7 >>> 24 = 0.
        assertEquals(0xFF3F95C7, ((ColorDrawable) categories.getAdapter().getView(2, null, categories).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) categories.getAdapter().getView(0, null, categories).getBackground()).getColor() >>> 24);

        Host.click(activity.getWindow().getDecorView(), R.id.btn_random);
        assertEquals(love, new HashSet<String>(items(names)));

        tap(names, 3);
        // In the names dialog entry 1 copies the line and entry 0 adds it to favourites.
        pick(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(items(names).get(3), clipboard.getText().toString());
    }

    @Test
    public void aLineAddedTwiceIsOneFavouriteThatCopiesAndDeletes() {
        ListView names = activity.findViewById(R.id.lv_names);
        String line = items(names).get(0);
        // Adding the same line twice still leaves one favourite.
        tap(names, 0);
        pick(0);
        tap(names, 0);
        pick(0);

        Host.click(activity.getWindow().getDecorView(), R.id.btn_favor);
        ListView favor = activity.findViewById(R.id.lv_favor);
        assertTrue(favor.isShown());
        assertEquals(Arrays.asList(line), items(favor));

        // In the favourites dialog entry 0 copies the line and entry 1 deletes it.
        tap(favor, 0);
        pick(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(line, clipboard.getText().toString());
        tap(favor, 0);
        pick(1);
        assertEquals(0, favor.getAdapter().getCount());
    }
}
