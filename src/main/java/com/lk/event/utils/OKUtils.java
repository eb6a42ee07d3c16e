/*
 * Produces a per-install identifier string and caches it in a static field. The first call to id()
 * creates a file in the app's files directory if it is absent. The file holds the Secure
 * ANDROID_ID, or a random UUID when that value is null or equals the ANDROIDID constant. The file
 * is then read back, and later calls return the cached value without touching the file.
 */
package com.lk.event.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class OKUtils {

    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context mContext) {

        // Because the method is synchronized, concurrent first calls cannot both create the file;
        // if reading fails, sID stays null and the next call tries again.
        if (sID == null) {

            File installation = new File(mContext.getFilesDir(), INSTALLATION);

            try {

                if (!installation.exists()) {

                    writeInstallationFile(mContext,installation);
                }
                sID = readInstallationFile(installation);
            } catch (Exception e) {

                // Any I/O or settings failure reaches the caller as an unchecked exception, so
                // id() never returns null.
                throw new RuntimeException(e);
            }
        }

        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {

        RandomAccessFile f = new RandomAccessFile(installation, "r");

        // The whole file becomes the identifier, read into one array sized by the file length.
        byte[] bytes = new byte[(int) f.length()];

        f.readFully(bytes);

        f.close();

        return new String(bytes);
    }

    private static void writeInstallationFile(Context mContext,File installation) throws IOException {

        FileOutputStream out = new FileOutputStream(installation);

        String androidID= Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.d(TAG, "androidID is "+androidID);

        if(androidID==null){

            androidID=UUID.randomUUID().toString();

        }else{

            if(ANDROIDID.equals(androidID)){

                androidID=UUID.randomUUID().toString();
            }

        }
        out.write(androidID.getBytes());

        out.close();
    }

    private static String sID;

    private static final String TAG = "OKUtils";

    private static final String ANDROIDID="9774d56d682e549c";

}
