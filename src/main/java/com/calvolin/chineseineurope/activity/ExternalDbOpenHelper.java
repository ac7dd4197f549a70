/*
 * Opens the app's bundled database. On first use the file is copied from assets into the app's
 * database folder, so later runs keep the rows that the app has written.
 */
package com.calvolin.chineseineurope.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalDbOpenHelper {

    private final Context context;
    private final String name;

    public ExternalDbOpenHelper(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public SQLiteDatabase openDataBase() {
        File path = context.getDatabasePath(name);
        if (!path.exists()) {
            path.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                path.delete();
                throw new RuntimeException("Could not copy the database " + name, e);
            }
        }
        return SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
