/*
 * Collects the app-specific external files directories on each storage volume. Null entries are
 * always dropped, and on Lollipop and later so is any directory whose volume is not in the mounted
 * state.
 */
package com.example.polyv_package.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageUtils {
    private static final String MOUNTED_STATE = "mounted";

    @NonNull
    public static ArrayList<File> getMountedExternalDirs(@NonNull Context context) {
        final File[] dirs;
        // getExternalFilesDirs exists on Context only from KitKat; older releases go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirs = context.getExternalFilesDirs(null);
        } else {
            dirs = ContextCompat.getExternalFilesDirs(context, null);
        }
        ArrayList<File> mountedExternalDirs = new ArrayList<>();
        // Per-directory storage state is queried only from Lollipop on; earlier releases keep
        // every non-null entry whatever its state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (File file : dirs) {
                if (file == null || !MOUNTED_STATE.equals(Environment.getExternalStorageState(file))) {
                    continue;
                }
                mountedExternalDirs.add(file);
            }
        } else {
            List<File> files = Arrays.asList(dirs);
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i) != null) {
                    mountedExternalDirs.add(files.get(i));
                }
            }
        }
        return mountedExternalDirs;
    }

}
