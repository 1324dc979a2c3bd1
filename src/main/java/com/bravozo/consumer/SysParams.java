package com.bravozo.consumer;

import com.bravozo.base.api.models.SysParam;

import java.util.List;

/**
 * The consumer system params last fetched from the server, kept in memory and looked up by name.
 */
public class SysParams {

  private static SysParams sInstance;
  private static List<SysParam> mSysParams;

  public static synchronized SysParams getInstance() {
    if (sInstance == null) {
      sInstance = new SysParams();
    }
    return sInstance;
  }

  public static void setSysParams(List<SysParam> sysParams) {
    mSysParams = sysParams;
  }

  /**
   * Null until the params are set, or when no param has that name.
   */
  public static SysParam getSysParam(String name) {
    return find(mSysParams, name);
  }

  static SysParam find(List<SysParam> sysParams, String name) {
    if (sysParams != null) {
      for (SysParam sysParam : sysParams) {
        if (name.equals(sysParam.getName())) {
          return sysParam;
        }
      }
    }
    return null;
  }
}
