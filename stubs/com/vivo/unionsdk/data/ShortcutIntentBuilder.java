// Stand-in for the phone vendor's game SDK (its shortcut-data pieces).
package com.vivo.unionsdk.data;

import android.content.Intent;
import android.net.Uri;

public class ShortcutIntentBuilder {
    /** The intent a shortcut opens: its data is a deep link. */
    public Intent build(String data) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(data));
    }
}
