// Stand-in for the phone vendor's game SDK (its shortcut-data pieces).
package com.vivo.unionsdk.shortcutdata;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Keeps the last loaded shortcut items in the app's preferences. */
public class ShortcutCache {
    public static void save(Context context, List<ShortcutItem> items) {
        JSONArray saved = new JSONArray();
        try {
            for (ShortcutItem item : items) {
                saved.put(new JSONObject().put("id", item.getId()).put("label", item.getLabel()).put("data", item.getData()));
            }
        } catch (Exception e) {
            return;
        }
        context.getSharedPreferences("vivo_shortcuts", Context.MODE_PRIVATE).edit().putString("items", saved.toString()).apply();
    }
}
