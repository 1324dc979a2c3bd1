package com.bravozo.consumer;

import com.bravozo.base.api.models.SysParam;

import java.util.List;

/**
 * The paratransit system params last fetched from the server, kept in memory and looked up by
 * name.
 */
public class SysParamsParatransit {

  private static SysParamsParatransit sInstance;
  private static List<SysParam> mSysParams;

  public static synchronized SysParamsParatransit getInstance() {
    if (sInstance == null) {
      sInstance = new SysParamsParatransit();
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
    return SysParams.find(mSysParams, name);
  }
}
