package com.bravozo.consumer.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

  /**
   * Empties a response cache folder under the app cache dir (the cacheFolder of a controller), so
   * the next request of its controllers goes to the network.
   */
  public static void trimCacheFolder(Context context, String cacheFolder) {
    File[] files = new File(context.getCacheDir(), cacheFolder).listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }
}
