/*
 * Holds process-wide consumer state in static fields: navigation menu items, offline activated
 * tickets, the user's ticket count, and paratransit account info and parameters. Offline tickets
 * are written to user preferences and read back lazily, while the other fields live only in
 * memory. Both paratransit setters and the paratransit parameter load send a local broadcast so
 * registered receivers can re-read the getters. logout resets user data and trims the cache
 * folders of four API controllers, and refreshSysParams loads the general system parameters and,
 * when paratransit is enabled, its own parameters.
 */
package com.bravozo.consumer;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravozo.base.TTPApp;
import com.bravozo.base.api.APISubscriber;
import com.bravozo.base.api.models.SysParam;
import com.bravozo.base.utils.SharedPreferencesAdapter;
import com.bravozo.consumer.api.ConsumerAPI;
import com.bravozo.consumer.api.controllers.InstitutionController;
import com.bravozo.consumer.api.controllers.ParatransitController;
import com.bravozo.consumer.api.controllers.PaymentOptionsController;
import com.bravozo.consumer.api.controllers.TicketController;
import com.bravozo.consumer.api.models.LeftNavigationLinkItem;
import com.bravozo.consumer.api.models.ParatransitAccountInfo;
import com.bravozo.consumer.dataobjects.OfflineTicketWrapper;
import com.bravozo.consumer.utils.FileUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class App extends TTPApp {

  /**
   * This is the action of the local broadcast sent after paratransit info or parameters change;
   * the intent carries no extras.
   */
  public static final String PARATRANSIT_INFO_REFRESHED_NOTIFICATION = "PARATRANSIT_INFO_REFRESHED_NOTIFICATION";
  public static String TAG = "com.bravozo.consumer";

  private static List<LeftNavigationLinkItem> mLeftNavLinkItems;
  private static OfflineTicketWrapper mOfflineActivatedTickets;
  private static int mUserTickets = 0;
  private static ParatransitAccountInfo paratransitAccountInfo;
  private static SysParamsParatransit sysParamsParatransit;

  public static List<LeftNavigationLinkItem> getLeftNavLinkItems() {
    return mLeftNavLinkItems;
  }

  /**
   * Falls back from the in-memory copy to preferences and then to a new empty wrapper, so the
   * result is never null.
   */
  public static OfflineTicketWrapper getOfflineActivatedTickets() {
    if (mOfflineActivatedTickets == null) {
      SharedPreferencesAdapter<OfflineTicketWrapper> sharedPreferencesAdapter = new SharedPreferencesAdapter<>(mUserPreferences);
      mOfflineActivatedTickets = sharedPreferencesAdapter.load(OFFLINE_TICKETS_SHARED_PREFERENCES_KEY, OfflineTicketWrapper.class);
    }
    if (mOfflineActivatedTickets == null) {
      mOfflineActivatedTickets = new OfflineTicketWrapper();
    }
    return mOfflineActivatedTickets;
  }

  public static ParatransitAccountInfo getParatransitAccountInfo() {
    return paratransitAccountInfo;
  }

  public static SysParamsParatransit getSysParamsParatransit() {
    return sysParamsParatransit;
  }

  /*
  Absolute URLs (starting with "http") pass through unchanged,
  relative ones are prefixed with the web site's base URL
  */
  public static String getUrlForWebFromString(String url) {
    // For example "/help" becomes the base URL followed by "/help", while any URL starting with
    // "http", including "https" ones, is returned as is.
    if (url.startsWith("http")) {
      return url;
    } else {
      String webBaseUrl = "https://www.transitpass.example";
      return webBaseUrl + url;
    }
  }

  public static int getUserTicketCount() {
    return mUserTickets;
  }

  /**
   * Reads the class's public static field named cacheFolder by reflection and trims the folder its
   * string value names. A class without such a field only prints a stack trace, and nothing is
   * trimmed.
   */
  public static void invalidateCache(Class clazz) {
    try {
      Field f = clazz.getField("cacheFolder");
      String cacheFolder = (f.get(null)).toString();
      FileUtils.trimCacheFolder(TTPApp.getContext(), cacheFolder);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }

  }

  public static void setLeftNavigationLinkItems(List<LeftNavigationLinkItem> items) {
    mLeftNavLinkItems = items;
  }

  public static void setOfflineActivatedTickets(OfflineTicketWrapper wrapper) {
    SharedPreferencesAdapter<OfflineTicketWrapper> sharedPreferencesAdapter = new SharedPreferencesAdapter<>(mUserPreferences);
    // The wrapper is stored before the in-memory copy is replaced, so the getter then returns it
    // without reading preferences again.
    sharedPreferencesAdapter.save(wrapper, OFFLINE_TICKETS_SHARED_PREFERENCES_KEY, OfflineTicketWrapper.class);
    mOfflineActivatedTickets = wrapper;
  }

  public static void setParatransitAccountInfo(ParatransitAccountInfo paratransitAccountInfo) {
    App.paratransitAccountInfo = paratransitAccountInfo;

    // The broadcast is sent after the field is assigned, so receivers calling
    // getParatransitAccountInfo see the new value; passing null, as logout does, also broadcasts.
    Intent intent = new Intent(PARATRANSIT_INFO_REFRESHED_NOTIFICATION);
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
  }

  public static void setSysParamsParatransit(SysParamsParatransit sysParamsParatransit) {
    App.sysParamsParatransit = sysParamsParatransit;

    Intent intent = new Intent(PARATRANSIT_INFO_REFRESHED_NOTIFICATION);
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
  }

  public static void setUserTicketCount(int userTickets) {
    App.mUserTickets = userTickets;
  }

  /**
   * Here, we clear up any accessors
   */
  @Override
  public void logout() {
    super.logout();

    ConsumerAPI.getInstance().logout();

    // The ticket count is zeroed and the controller caches trimmed, but menu items and offline
    // activated tickets are left as they are.
    mUserTickets = 0;

    invalidateCache(PaymentOptionsController.class);
    invalidateCache(TicketController.class);
    invalidateCache(ParatransitController.class);
    invalidateCache(InstitutionController.class);

    setParatransitAccountInfo(null);
  }

  //=============================================================
  // Backend
  //=============================================================

  @Override
  public void onCreate() {
    super.onCreate();

    // The getter already assigns the field itself. The menu list starts empty so
    // getLeftNavLinkItems does not return null after startup.
    mOfflineActivatedTickets = getOfflineActivatedTickets();
    mLeftNavLinkItems = new ArrayList<>();
  }

  public void refreshSysParams() {
    ConsumerAPI.getInstance().getSystemParams(new APISubscriber<List<SysParam>>() {
      @Override
      public void onSuccess(List<SysParam> sysParams) {
        // General parameters are stored first because the paratransit switch below is read from
        // them.
        SysParams.getInstance().setSysParams(sysParams);

        SysParam paratransitParam = SysParams.getSysParam("ParatransitEnabledConsumer");

        // The second request is made only when this parameter exists and equals "1"; otherwise no
        // paratransit broadcast is sent from here.
        if (paratransitParam != null && paratransitParam.getValue().equalsIgnoreCase("1")) {

          ConsumerAPI.getInstance().getParatransitSystemParams(new APISubscriber<List<SysParam>>() {

            @Override
            public void onSuccess(List<SysParam> sysParams) {
              SysParamsParatransit.getInstance().setSysParams(sysParams);
              super.onSuccess(sysParams);
            }

            @Override
            public void onCompleted() {
              super.onCompleted();

              // Notifies receivers with the same action the paratransit setters use.
              Intent intent = new Intent(PARATRANSIT_INFO_REFRESHED_NOTIFICATION);
              LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
          });
        }

        super.onSuccess(sysParams);
      }
    });
  }

  private void refreshMenu() {
    ConsumerAPI.getInstance().getMenu(
        new Subscriber<Object>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            Log.v(TAG, e.getMessage());
          }

          @Override
          public void onNext(Object data) {
            // isAssignableFrom is true when the data's runtime class is ArrayList or one of its
            // supertypes, so a subclass of ArrayList falls to the else branch. Matching data is
            // cast to menu items without checking its elements.
            if (data.getClass().isAssignableFrom(ArrayList.class)) {
              Log.v(TAG, "Menu List Updated");
              App.setLeftNavigationLinkItems((List<LeftNavigationLinkItem>) data);
            } else {
              Log.v(TAG, "Timer down");
            }
          }
        }
    );
  }

}
