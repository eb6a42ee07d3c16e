/*
 * Checks that OKUtils.id returns a non-empty id and the same id again on a second call. It also
 * checks that the id is stored verbatim in the INSTALLATION file of the app's files dir.
 */
package com.lk.event.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OKUtilsTest {

    @Test
    public void idIsKeptInTheInstallationFileAndStaysTheSame() throws Exception {
        // The cached sID is cleared by reflection, so the first call cannot reuse a value cached
        // by another test.
        Field cached = OKUtils.class.getDeclaredField("sID");
        cached.setAccessible(true);
        cached.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        String id = OKUtils.id(context);
        assertFalse(id.isEmpty());
        assertEquals(id, OKUtils.id(context));
        File file = new File(context.getFilesDir(), "INSTALLATION");
        // The file must hold exactly the id, with nothing added.
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
    }
}
