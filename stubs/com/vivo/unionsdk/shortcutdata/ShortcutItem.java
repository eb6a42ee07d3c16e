// Stand-in for the phone vendor's game SDK (its shortcut-data pieces).
package com.vivo.unionsdk.shortcutdata;

import android.content.Intent;

/** One shortcut the vendor offers; lower priority values come first. */
public class ShortcutItem implements Comparable<ShortcutItem> {
    private final String id;
    private final String label;
    private final int priority;
    private final String data;
    private Intent intent;

    public ShortcutItem(String id, String label, int priority, String data) {
        this.id = id;
        this.label = label;
        this.priority = priority;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getData() {
        return data;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public int compareTo(ShortcutItem other) {
        return Integer.compare(priority, other.priority);
    }
}
