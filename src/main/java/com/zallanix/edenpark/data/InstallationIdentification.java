package com.zallanix.edenpark.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One random id per installation: made on first use, then kept in a file in the app's own
 * storage, so it lasts until the app's data is cleared.
 */
public class InstallationIdentification {

    private static final String INSTALLATION = "INSTALLATION";

    private static String sID = null;

    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sID = new String(bytes, "UTF-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
