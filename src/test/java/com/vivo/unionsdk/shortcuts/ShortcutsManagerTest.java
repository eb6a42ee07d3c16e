/*
 * Checks how ShortcutsManager turns the list that ShortcutDataLoader supplies into published
 * dynamic shortcuts, a cached copy and a status code. Each test sets the loader's static items,
 * runs getDynamicShortcutsData through load, and blocks until the callback has added a status, so
 * the assertions only run after the asynchronous load has reported.
 */
package com.vivo.unionsdk.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.vivo.unionsdk.data.ShortcutDataLoader;
import com.vivo.unionsdk.shortcutdata.ShortcutItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();

    /**
     * Ui.waitFor is needed because the status arrives through the callback, not as a return value;
     * statuses is shared across calls, so a second load in one test needs it cleared first.
     */
    private void load(List<ShortcutItem> given) {
        ShortcutDataLoader.items = given;
        new ShortcutsManager().getDynamicShortcutsData(context, 2, statuses::add);
        Ui.waitFor(() -> !statuses.isEmpty());
    }

    @Test
    public void loadedItemsAreCachedSortedTrimmedAndPublished() {
        // With ranks 3, 1, 2 and 5 and a limit of 2, only sign (rank 1) and shop (rank 2) should
        // be published, while the cache keeps all four, gift and news included.
        load(Arrays.asList(new ShortcutItem("gift", "礼包", 3, "game://gift"), new ShortcutItem("sign", "签到", 1, "game://sign"),
                new ShortcutItem("shop", "商城", 2, "game://shop"), new ShortcutItem("news", "公告", 5, "game://news")));
        assertEquals(Arrays.asList(0), statuses);
        List<ShortcutInfo> published = new ArrayList<>(context.getSystemService(ShortcutManager.class).getDynamicShortcuts());
        // getDynamicShortcuts gives no fixed order, so sorting by rank makes the index checks
        // stable.
        published.sort((a, b) -> Integer.compare(a.getRank(), b.getRank()));
        assertEquals(2, published.size());
        assertEquals("sign", published.get(0).getId());
        assertEquals("shop", published.get(1).getId());
        assertEquals(Intent.ACTION_VIEW, published.get(1).getIntent().getAction());
        assertEquals("game://shop", published.get(1).getIntent().getDataString());
        String cached = context.getSharedPreferences("vivo_shortcuts", Context.MODE_PRIVATE).getString("items", "");
        assertTrue(cached.contains("gift") && cached.contains("news"));
    }

    @Test
    public void aFailedLoadReportsMinusSixAndNoDataItsOwnStatus() {
        // A null list reports -6, and an empty list reports a separate -7.
        load(null);
        assertEquals(Arrays.asList(-6), statuses);
        statuses.clear();
        load(Collections.emptyList());
        assertEquals(Arrays.asList(-7), statuses);
    }
}
