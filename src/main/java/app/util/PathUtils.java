package app.util;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.File;

/** Provides paths to platform-specific directories. */
public final class PathUtils {
  /**
   * This returns the path of the code cache directory, falling back to the cache directory.
   *
   * @param context {@link Context} for the application.
   * @return Absolute path of the directory for app specific cache files.
   */
  @NonNull
  public static String getCacheDirPath(@NonNull Context context) {
    File cacheDir;

    // getCodeCacheDir exists only from API 21. Before that, or when it returns null, the plain
    // cache directory is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cacheDir = context.getCodeCacheDir();

      if (cacheDir == null) {
        cacheDir = context.getCacheDir();
      }
    } else {
      cacheDir = context.getCacheDir();
    }

    // Last resort when both lookups gave null: the data directory plus "cache", so a path is
    // always returned.
    if (cacheDir == null) {
      cacheDir = new File(getDataDirPath(context), "cache");
    }

    return cacheDir.getPath();
  }

  private static String getDataDirPath(Context context) {
    // `getDataDir` requires API level 24
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return context.getDataDir().getPath();
    }
    return context.getApplicationInfo().dataDir;
  }

  /**
   * This returns the path to a directory where flutter specific files may be placed.
   *
   * @param context {@link Context} for the application.
   * @return Absolute path of the directory for flutter specific files.
   */
  @NonNull
  public static String getFlutterDirPath(@NonNull Context context) {
    // getDir adds the "app_" prefix and creates the directory if missing. The fallback builds the
    // same name by hand.
    File flutterDir = context.getDir("flutter", Context.MODE_PRIVATE);

    if (flutterDir == null) {
      flutterDir = new File(getDataDirPath(context), "app_flutter");
    }

    return flutterDir.getPath();
  }

  /**
   * This returns the path of the directory where the application should put its internal,
   * persistent files.
   *
   * @param context {@link Context} for the application.
   * @return Absolute path of the directory for app specific files.
   */
  @NonNull
  public static String getFilesDirPath(@NonNull Context context) {
    // Falls back to the data directory plus "files" if the platform returns null.
    File filesDir = context.getFilesDir();

    if (filesDir == null) {
      filesDir = new File(getDataDirPath(context), "files");
    }

    return filesDir.getPath();
  }
}
