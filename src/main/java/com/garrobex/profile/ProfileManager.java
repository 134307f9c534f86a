package com.garrobex.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.common.util.Logger;
import com.garrobex.common.util.ServiceUtils;
import com.garrobex.hybridagentclient.CrossProfileConfig;
import com.garrobex.hybridagentclient.CrossProfilePoint;
import com.garrobex.hybridagentclient.CrossProfileState;
import com.shared.util.check.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * API for multiple profile support.
 * <p>
 * A profile is a data container associated with a specific user.  For example, the Android device defines a default
 * profile, which is accessible to any application.
 * <p>
 * In order to support multiple profiles, the ProfileManager paradigm introduces the Profile type as well as additional
 * parameters for deriving the current profile id from a particular Bundle, Cursor, or Intent object.  ProfileManager
 * can then determine which particular Android user entity a data request actually applies to.  If the requester
 * provides an id of a profile not associated with a user profile on the device, the request will generally be
 * rejected.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class ProfileManager {

  private static final String LCAT = "ProfileManager";

  // cache the current profile
  private static ProfileValue currentProfile = null;

  private static ProfileValue[] profilesCache = null;

  /**
   * There are three states. 0 means not yet checked, -1 means hasDeviceAdmin returned true, and 1
   * means it returned false. Once set, the value is never reset for the life of the process.
   */
  private static byte adminCache = 0;

  private static BroadcastReceiver profileChangeReceiver = null;

  private static final String ORIGIN_PROFILE = "com.garrobex.extras.profile.id";

  private static Map<String, CommunicationObserver> observers = new ConcurrentHashMap<String, CommunicationObserver>();
  /**
   * Guarded by the ProfileManager.class monitor together with lastStateCheckTime. UNKNOWN forces a
   * fetch on next use.
   */
  private static CrossProfileState crossProfileState = CrossProfileState.UNKNOWN;
  private static long lastStateCheckTime = 0L;

  private static final Executor executor = Executors.newCachedThreadPool();
  /**
   * Guards profilesCache inside getProfiles.
   */
  private static final Object cacheLock = new Object();

  /**
   * Return the ProfileValue for a known active profile.
   */
  public static synchronized ProfileValue getCurrentProfile(Context ctx) {

    // The profile is looked up once and cached for the process. If UserManager is unavailable the
    // field stays null and the lookup is retried on the next call.
    if (currentProfile == null) {
      UserManager um = (UserManager) ctx.getSystemService(Context.USER_SERVICE);
      if (um != null) {
        UserHandle uh = Process.myUserHandle();
        long serialNumber = um.getSerialNumberForUser(uh);
        currentProfile = com.garrobex.profile.ProfileValue.fromSerialNumber(serialNumber);
      }
      else {
        Log.e(LCAT, "Could not access user service");
      }
    }
    // A null profile or a serial number of -1 is only logged. The value is still returned, so
    // callers must handle null.
    if (currentProfile == null || currentProfile.serialNumber == -1L) {
      Log.e(LCAT, "The current profile is not valid: " + currentProfile);
    }
    return currentProfile;
  }

  /**
   * False whenever the current profile cannot be determined.
   */
  public static boolean isCurrentProfile(Context ctx, ProfileValue profile) {

    ProfileValue current = getCurrentProfile(ctx);
    return current != null && current.equals(profile);
  }

  /**
   * Extracts profile information from a specified bundle.
   *
   * @param context the Context in which to obtain the SystemService(UserManager).
   * @param bundle  a Bundle containing Origin Profile information.
   * @return a ProfileValue containing id (serial number) information extracted from the Bundle
   */
  public static ProfileValue getProfileFromBundle(Context context, Bundle bundle) {

    Assert.that(context);
    // A null bundle, or one without the origin key, falls back to the current profile rather than
    // failing.
    if (bundle != null && bundle.containsKey(ORIGIN_PROFILE)) {
      return ProfileValue.fromSerialNumber(bundle.getLong(ORIGIN_PROFILE));
    }
    return getCurrentProfile(context);
  }

  /**
   * Extracts profile information from a specified cursor.
   *
   * @param context the Context in which to obtain the SystemService(UserManager).
   * @param cursor  a Cursor to obtain profile information from.
   * @return a ProfileValue containing id (serial number) information extracted from the cursor, or the
   * current profile if not specified by the cursor.
   */
  public static ProfileValue getProfileFromCursor(Context context, Cursor cursor) {

    ProfileValue profile = getCurrentProfile(context);

    if (cursor != null && !cursor.isClosed()) {
      Bundle args = new Bundle();
      // A cursor that does not answer with the origin key leaves the current profile from above in
      // place. Only the key in the reply is read.
      args.putLong(ORIGIN_PROFILE, Long.MIN_VALUE);
      try {
        Bundle bundle = cursor.respond(args);
        if (bundle.containsKey(ORIGIN_PROFILE)) {
          long id = bundle.getLong(ORIGIN_PROFILE);
          profile = ProfileValue.fromSerialNumber(id);
        }
      } catch (StaleDataException e) {
        Log.w(LCAT, "exception in Cursor.respond(): " + e);
      }
    }
    return profile;
  }

  /**
   * Extracts profile information from a specified intent.
   *
   * @param context the Context in which to obtain the SystemService(UserManager).
   * @param intent  a Intent to obtain profile information from.
   * @return a ProfileValue containing id (serial number) information extracted from the intent, or the
   * current profile if not specified by the intent.
   */
  public static ProfileValue getProfileFromIntent(Context context, Intent intent) {

    Assert.that(context);
    Assert.that(intent);
    // An intent without extras gives a null bundle, and so the current profile.
    return getProfileFromBundle(context, intent.getExtras());
  }

  /**
   * Return the set of active profiles for the current device.
   */
  public static ProfileValue[] getProfiles(Context context) {
    synchronized (cacheLock) {
      // The cache is used only when hasNoDeviceAdmin is true. Otherwise the lock is released and
      // loadProfiles runs fresh on every call.
      if (hasNoDeviceAdmin(context)) {
        if (profilesCache == null) {
          // The receiver is registered once per process, before the first load. After that, a
          // managed profile being added or removed clears the cache and the next call reloads it.
          registerProfileReceiver(context);
          profilesCache = loadProfiles(context);
        }

        if (profilesCache == null) {
          return null;
        }
        else {
          // The clone only sizes the result array. Each entry is then rebuilt from its serial
          // number, so callers never hold the same ProfileValue instances as the cache.
          ProfileValue[] cache = profilesCache.clone();
          int i = 0;
          for (ProfileValue profileValue : profilesCache) {
            cache[i++] = ProfileValue.fromSerialNumber(profileValue.serialNumber);
          }
          return cache;
        }
      }
    }
    return loadProfiles(context);
  }

  private static ProfileValue[] loadProfiles(Context context) {
    List<ProfileValue> profiles = new ArrayList<ProfileValue>();
    // The own handle is kept even when isWorkHandle would exclude it. Without UserManager the
    // result is an empty array, not null.
    UserHandle myUserHandle = Process.myUserHandle();
    UserManager um = (UserManager) (context.getSystemService(Context.USER_SERVICE));
    if (um != null) {
      List<UserHandle> handles = um.getUserProfiles();
      for (UserHandle currentUserHandle : handles) {
        // ignore managed user profiles when they are not the current user
        if (myUserHandle.equals(currentUserHandle) || !isWorkHandle(currentUserHandle)) {
          profiles.add(ProfileValue.fromSerialNumber(um.getSerialNumberForUser(currentUserHandle)));
        }
        else {
          Logger.log(LCAT, "User profile excluded from enumeration: %s", currentUserHandle);
        }
      }
    }
    return profiles.toArray(new ProfileValue[profiles.size()]);
  }

  /**
   * True only when no device owner or profile owner was found. Only then does getProfiles keep
   * profilesCache.
   */
  private static boolean hasNoDeviceAdmin(Context context) {
    if (adminCache == 0) {
      adminCache = (byte) (hasDeviceAdmin(context) ? -1 : 1);
    }
    return adminCache == 1;
  }

  private static void registerProfileReceiver(Context context) {
    if (profileChangeReceiver != null) {
      return;
    }
    profileChangeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.i(LCAT, "onReceive: profiles changed; " + intent);
        synchronized (cacheLock) {
          profilesCache = null;
        }
      }
    };
    // Registering on the application context keeps the receiver independent of the lifetime of
    // whichever Context happened to call first.
    context = context.getApplicationContext();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
    filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
    context.registerReceiver(profileChangeReceiver, filter);
  }

  /**
   * Return the set of active profiles from which the current device can fetch cross-profile data.
   */
  public static ProfileValue[] getAccessibleProfiles(Context context) {

    // With cross-profile disabled, the result is exactly one entry: the current profile, which may
    // be null.
    if (!isCrossProfileEnabled(context)) {
      return new ProfileValue[]{getCurrentProfile(context)};
    }

    ProfileValue profiles[] = getProfiles(context);
    List<ProfileValue> accessibleProfiles = new ArrayList<>();
    ProfileValue currentProfile = getCurrentProfile(context);
    for (ProfileValue profile : profiles) {
      // Apart from the own profile, only profiles that isManagedProfile accepts are kept. When a
      // device owner exists, that is every enumerated profile.
      if (profile.equals(currentProfile) || isManagedProfile(context, profile)) {
        accessibleProfiles.add(profile);
      }
    }

    return accessibleProfiles.toArray(new ProfileValue[accessibleProfiles.size()]);
  }

  /**
   * Return human-readable profile name
   *
   * @return work profile name or personal profile name
   */
  public static String getProfileName(Context context, ProfileValue profile) {

    // Any profile that isManagedProfile rejects, including an unknown one, is named as personal.
    if (isManagedProfile(context, profile)) {
      return context.getString(R.string.profile_work_profile);
    }
    return context.getString(R.string.profile_personal_profile);
  }

  /**
   * Only the UserHandle hash code is compared. Example: 150 counts as a work handle, 0 does not.
   */
  private static boolean isWorkHandle(UserHandle u) {
    // if the hashcode for the profile is >= 100 then it is likely a managed profile
    return u.hashCode() >= 100;
  }

  /**
   * Return whether the passed profile is an MDM managed profile
   *
   * @return true if the passed profile is an MDM managed profile, if a device owner exists, or if the
   * passed profile is the current profile and a profile owner exists
   */
  public static boolean isManagedProfile(Context context, ProfileValue profile) {
    DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    boolean isCurrentProfile = ProfileManager.isCurrentProfile(context, profile);
    boolean isDeviceManaged = false;
    // Any device owner among the active admins marks every profile as managed. A profile owner
    // counts only when the profile asked about is the current one.
    List<ComponentName> admins = dpm.getActiveAdmins();
    if (admins != null) {
      for (ComponentName admin : admins) {
        String packageName = admin.getPackageName();
        if (dpm.isDeviceOwnerApp(packageName)) {
          isDeviceManaged = true;
          break;
        }
        else if (isCurrentProfile && dpm.isProfileOwnerApp(packageName)) {
          isDeviceManaged = true;
          break;
        }
      }
    }
    if (isDeviceManaged) {
      return true;
    }
    else {
      // Check the profile serial number versus the profile enumeration.
      // The managed profile has the highest serial number
      ProfileValue[] profiles = ProfileManager.getProfiles(context);
      // Fallback rule: a profile is managed when at least two profiles are enumerated and it has
      // the highest serial number. Example: with serials {0, 10}, 10 is managed and 0 is not; a
      // lone {0} gives false.
      if (Arrays.asList(profiles).contains(profile)) {
        long maxSerial = profile.serialNumber;
        for (ProfileValue otherProfile : profiles) {
          maxSerial = Math.max(maxSerial, otherProfile.serialNumber);
        }
        return profiles.length > 1 && profile.serialNumber == maxSerial;
      }
      else {
        // no information
        Log.e(LCAT, "Cannot determine managed state for profile: " + profile);
        // A profile outside the enumeration, such as a work handle that loadProfiles excluded, is
        // reported as not managed.
        return false;
      }
    }
  }

  /**
   * Returns if this device is a managed device - a device has an administrator which manages the
   * device (a Device Owner or a Profile Owner).
   *
   * @param context the context
   * @return true if managed
   */
  public static boolean hasDeviceAdmin(Context context) {
    DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

    if (dpm == null) {
      return false;
    }

    List<ComponentName> admins = dpm.getActiveAdmins();
    if (admins != null) {
      for (ComponentName admin : admins) {
        String adminPackage = admin.getPackageName();
        if (dpm.isDeviceOwnerApp(adminPackage)) {
          return true;
        }
        else {
          if (dpm.isProfileOwnerApp(adminPackage)) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Returns the earliest profile (according to serial number
   *
   * @param context the context
   * @return profile
   */
  public static ProfileValue getEarliestProfile(Context context) {
    // Only a strictly smaller serial replaces the candidate, so ties keep the first profile.
    // Example: serials {10, 0, 5} give 0. An empty array gives null.
    ProfileValue profiles[] = getProfiles(context);
    long min = Long.MAX_VALUE;
    ProfileValue minProfile = null;
    for (ProfileValue profile : profiles) {
      long newMin = Math.min(min, profile.serialNumber);
      if (newMin != min) {
        min = profile.serialNumber;
        minProfile = profile;
      }
    }
    return minProfile;
  }

  /**
   * Places a profile value into an intent
   *
   * @param intent  the intent
   * @param profile the profile
   */
  public static void putProfileExtra(Intent intent, ProfileValue profile) {
    Assert.that(intent);
    Assert.that(profile);
    // The serial is written under the same key that getProfileFromBundle and getProfileFromIntent
    // read.
    intent.putExtra(ORIGIN_PROFILE, profile.serialNumber);
  }

  /**
   * Assigned to an instance of a ProfileCommunicator as an object representing the identity
   * passed to it.
   */
  private static class CommunicationObserver {
    /**
     * identity is passed back unchanged as the second argument of communicationChanged, which runs
     * on the main thread.
     */
    public Object identity;
    public ProfileCommunicator target;
  }

  /**
   * ContentResolver.query() equivalent where additional arguments indicate the profile in which the query
   * is to be run.
   *
   * @param ctx         the Context in which to obtain the SystemService(UserManager).
   * @param profileId   the profile to perform the query operation for.
   * @param uri         the URI to query
   * @param projection  a String[] containing the projection specification to apply
   * @param selection   a String containing the selection specification to apply
   * @param selectionArgs a String[] containing arguments for the selection
   * @param sortOrder     a String containing additional sort specification to apply
   * @return a Cursor result from the executed query
   */
  public static Cursor query(
          Context ctx,
          ProfileValue profileId,
          Uri uri,
          String[] projection,
          String selection,
          String[] selectionArgs,
          String sortOrder) {

    long start = SystemClock.uptimeMillis();

    Cursor result = null;
    // Every data call follows the same routing rule. The current profile goes to the local
    // ContentResolver. Any other profile goes through CrossProfilePoint only when cross-profile is
    // ENABLED; otherwise null is returned with no attempt. A SecurityException on the
    // cross-profile path is swallowed and also gives null.
    if (ProfileManager.isCurrentProfile(ctx, profileId)) {
      result = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
    else if (isCrossProfileEnabled(ctx)) {
      try {
        // Outside a binder transaction, Binder.getCallingUid returns this process's own uid.
        result = CrossProfilePoint.query(uri, projection, selection, selectionArgs, sortOrder, ctx, Binder.getCallingUid());
      }
      catch (SecurityException e) {}
    }

    if (Log.isLoggable(LCAT, Log.DEBUG)) {
      Log.d(LCAT, "(profile " + profileId.serialNumber + ") QUERY " + uri);

      if (result != null && Log.isLoggable(LCAT, Log.DEBUG)) {
        int count = result.getCount();
        long end = SystemClock.uptimeMillis();

        // Timing is logged only for this one URI, and only at DEBUG level.
        if (uri.toString().contains("com.garrobex.datagraph.provider/entity_w_sep")) {
          Log.d(LCAT, "Perf: Category: NonUI-Single-" + profileId.serialNumber + " Time: " + (end - start) + " Count: " + count + " Uri: " + uri);
        }
      }
    }
    return result;
  }

  /**
   * ContentResolver.insert() equivalent where additional arguments indicate the profile in which the insert is
   * to be executed.
   *
   * @param ctx       the Context in which to obtain the SystemService(UserManager).
   * @param profileId id of a user to perform the insert operation for.
   * @param url       the Uri in which to perform the insertion
   * @param values    the ContentValues to insert
   * @return a Uri result from the insertion
   */
  public static Uri insert(Context ctx, long profileId, Uri url, ContentValues values) {

    long start = SystemClock.uptimeMillis();

    Uri result = null;
    // profileId is a serial number, wrapped for the comparison. A disabled or rejected
    // cross-profile insert returns null.
    if (ProfileManager.isCurrentProfile(ctx, ProfileValue.fromSerialNumber(profileId))) {
      result = ctx.getContentResolver().insert(url, values);
    }
    else if (isCrossProfileEnabled(ctx)) {
      try {
        result = CrossProfilePoint.insert(url, values, ctx, Binder.getCallingUid());
      }
      catch (SecurityException e) {}
    }

    Log.i(LCAT, "(profile " + profileId + ") INSERT " + url);
    if (Log.isLoggable(LCAT, Log.DEBUG)) {
      long end = SystemClock.uptimeMillis();
      Log.d(LCAT, "(profile " + profileId + ") INSERT " + url + "; elapsed time: " + (end - start) + " ms");
    }

    return result;
  }

  /**
   * ContentResolver.update() equivalent where additional arguments indicate the profile in which the update is
   * to be executed.
   *
   * @param ctx           the Context in which to obtain the SystemService(UserManager).
   * @param profileId     id of a user to perform the update operation for.
   * @param url           the Uri in which to perform the update
   * @param values        the ContentValues to update
   * @param selection     a String containing the selection specification to apply
   * @param selectionArgs a String[] containing arguments for the selection
   * @return the number of records updated as a result of the update call
   */
  public static int update(
          Context ctx,
          long profileId,
          Uri url,
          ContentValues values,
          String selection,
          String[] selectionArgs) {

    long start = SystemClock.uptimeMillis();

    int result = 0;
    // A disabled or rejected cross-profile update reports 0 rows.
    if (ProfileManager.isCurrentProfile(ctx, ProfileValue.fromSerialNumber(profileId))) {
      result = ctx.getContentResolver().update(url, values, selection, selectionArgs);
    }
    else if (isCrossProfileEnabled(ctx)) {
      try {
        result = CrossProfilePoint.update(url, values, selection, selectionArgs, ctx, Binder.getCallingUid());
      }
      catch (SecurityException e) {}
    }

    Log.i(LCAT, "(profile " + profileId + ") UPDATE " + url);
    if (Log.isLoggable(LCAT, Log.DEBUG)) {
      long end = SystemClock.uptimeMillis();
      Log.d(LCAT, "(profile " + profileId + ") UPDATE " + url + "; elapsed time: " + (end - start) + " ms");
    }

    return result;
  }

  /**
   * ContentResolver.delete() equivalent where additional arguments indicate the profile in which the delete is
   * to be executed.
   *
   * @param ctx           the Context in which to obtain the SystemService(UserManager).
   * @param profileId     id of a user to perform the delete operation for.
   * @param url           the Uri in which to perform the delete
   * @param selection     a String containing the selection specification to apply, or null to delete all
   * @param selectionArgs a String[] containing arguments for the selection
   * @return the number of records deleted as a result of the delete call
   */
  public static int delete(
          Context ctx,
          long profileId,
          Uri url,
          String selection,
          String[] selectionArgs) {

    long start = SystemClock.uptimeMillis();

    int result = 0;
    // A disabled or rejected cross-profile delete reports 0 rows.
    if (ProfileManager.isCurrentProfile(ctx, ProfileValue.fromSerialNumber(profileId))) {
      result = ctx.getContentResolver().delete(url, selection, selectionArgs);
    }
    else if (isCrossProfileEnabled(ctx)) {
      try {
        result = CrossProfilePoint.delete(url, selection, selectionArgs, ctx, Binder.getCallingUid());
      }
      catch (SecurityException e) {}
    }

    Log.i(LCAT, "(profile " + profileId + ") DELETE " + url);
    if (Log.isLoggable(LCAT, Log.DEBUG)) {
      long end = SystemClock.uptimeMillis();
      Log.d(LCAT, "(profile " + profileId + ") DELETE " + url + "; elapsed time: " + (end - start) + " ms");
    }

    return result;
  }

  /**
   * ContentResolver.call() equivalent where additional arguments indicate the profile in which the call is
   * to be executed.
   *
   * @param ctx      the Context in which to obtain the SystemService(UserManager).
   * @param profileId    id of a user to perform the call operation for.
   * @param uri        the Uri in which to perform the call method
   * @param method     a String containing the method to call
   * @param arg      a String containing an optional argument
   * @param extras extras passed to the call
   * @return a Bundle containing any returned results from the call
   */
  public static Bundle call(Context ctx, long profileId, Uri uri, String method, String arg, Bundle extras)
          throws RemoteException {

    long start = SystemClock.uptimeMillis();
    Bundle result = null;

    if (ProfileManager.isCurrentProfile(ctx, ProfileValue.fromSerialNumber(profileId))) {
      ContentProviderClient client = null;
      try {
        // With an unstable client, a provider crash surfaces here as DeadObjectException. It is
        // logged and rethrown, and the client is released in every case.
        client = ctx.getContentResolver().acquireUnstableContentProviderClient(uri);
        // If no provider matches uri, result stays null.
        if(client != null) {
            result = client.call(method, arg, extras);
        }
      } catch (DeadObjectException e) {
        Log.e(LCAT, "exception in call() of " + method, e);
        throw e;
      } finally {
        if (client != null) {
          client.release();
        }
      }
    }
    else if (isCrossProfileEnabled(ctx)) {
      try {
        result = CrossProfilePoint.call(uri, method, arg, extras, ctx, Binder.getCallingUid());
      }
      catch (SecurityException e) {}
    }

    Log.i(LCAT, "(profile " + profileId + ") CALL " + uri + "; method " + method);
    if (Log.isLoggable(LCAT, Log.DEBUG)) {
      long end = SystemClock.uptimeMillis();
      Log.d(LCAT, "(profile " + profileId + ") CALL " + uri + "; method " + method + "; elapsed time: " + (end - start) + " ms");
    }

    return result;
  }

  /**
   * ContentResolver.registerContentObserver() equivalent where additional arguments indicate the profile in which
   * the call is to be executed.
   *
   * @param ctx    the Context in which to obtain the SystemService(UserManager).
   * @param profileId  id of a user to perform the register/unregister operations for.
   * @param uri      the Uri in which to perform the observer registration.
   * @param observer a ContentObserver which will be notified when changes are made
   */
  public static void registerObserver(
          final Context ctx,
          long profileId,
          final Uri uri,
          final boolean notifyDescendants,
          final ContentObserver observer) {

    // An observer registered on the cross-profile path must be removed with the same profileId, so
    // that unregisterObserver takes the same route.
    if (ProfileManager.isCurrentProfile(ctx, ProfileValue.fromSerialNumber(profileId))) {
      ctx.getContentResolver().registerContentObserver(uri, notifyDescendants, observer);
    }
    else if (isCrossProfileEnabled(ctx)) {
      try {
        CrossProfilePoint.registerObserver(observer, uri, notifyDescendants, ctx, Binder.getCallingUid());
      }
      catch (SecurityException e) {}
    }
  }

  /**
   * ContentResolver.unregisterContentObserver() equivalent where additional arguments indicate the profile in which
   * the call is to be executed.
   *
   * @param ctx    the Context in which to obtain the SystemService(UserManager).
   * @param profileId id of a user to perform the unregister operation for.
   * @param observer the ContentObserver to unregister.
   */
  public static void unregisterObserver(
          final Context ctx,
          long profileId,
          final ContentObserver observer) {

    if (ProfileManager.isCurrentProfile(ctx, ProfileValue.fromSerialNumber(profileId))) {
      ctx.getContentResolver().unregisterContentObserver(observer);
    }
    else if (isCrossProfileEnabled(ctx)) {
      try {
        CrossProfilePoint.unregisterObserver(observer, ctx, Binder.getCallingUid());
      }
      catch (SecurityException e) {
      }
    }
  }

  public static boolean redirectAppLaunch(Context caller, Intent intent) {
    // Redirection happens only when an admin exists and cross-profile is ENABLED. Otherwise false
    // is returned so the caller can launch normally.
    if (!hasDeviceAdmin(caller) || !isCrossProfileEnabled(caller)) {
      return false;
    }

    Log.i(LCAT, "REDIRECT_APP_LAUNCH");
    try {

      // The target is the profile with the lowest serial number.
      ProfileValue topProfile = getEarliestProfile(caller);
      // The package check applies only to Activity callers that have a component. Other callers
      // are redirected without it.
      if (caller instanceof Activity) {
        ComponentName component = ((Activity) caller).getComponentName();
        if (component != null) {
          int crossProfileId = CrossProfileConfig.getCrossProfileId(caller);
          boolean enabled = CrossProfilePoint.isPackageEnabled(caller, component, crossProfileId, Binder.getCallingUid());
          if (!enabled) {
            Log.w(LCAT, "No redirection, package disabled in other profile");
            return false;
          }
        }
      }

      // launch in the earliest profile
      intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      ProfileManager.startActivityInProfile(caller, topProfile, intent);
      return true;
    }
    catch (IllegalArgumentException e) {
      Log.e(LCAT, "Error redirecting application launch", e);
      return false;
    }
  }

  /**
   * Starts an activity for result in a particular profile.
   *
   * @param caller      the Activity from which to launch the activity.
   * @param profile     the ProfileValue in which to launch the specified intent.
   * @param intent      an Intent specifying the activity to launch.
   * @param requestCode the requestCode to use when launching the activity using Context.startActivityForResult.
   * @param options     a Bundle containing activity launch options
   *
   * @see Context#startActivity(android.content.Intent)
   */
  public static void startActivityForResult(
          Activity caller,
          ProfileValue profile,
          Intent intent,
          int requestCode,
          Bundle options) {

    // The application context is used for the profile check and the error toast.
    Context ctx = caller.getApplicationContext();
    if (ProfileManager.isCurrentProfile(ctx, profile)) {
      caller.startActivityForResult(intent, requestCode, options);
    }
    else {
      try {
        CrossProfileDispatcher.dispatcher.startActivityForResult(caller, profile, intent, requestCode, options);
      } catch (IllegalArgumentException e) {
        Log.e(LCAT, "(profile " + profile.serialNumber + ") START_ACTIVITY_FOR_RESULT error starting activity: " + e);
        String errorMsg = String.format(ctx.getString(R.string.profile_error_starting_activity), ProfileManager.getProfileName(ctx, profile));
        Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show();
      }
    }

    Log.i(LCAT, "(profile " + profile.serialNumber + ") START_ACTIVITY_FOR_RESULT " + intent);
  }

  /**
   * Unlike startActivityInProfile, this shows failures as a toast instead of throwing.
   */
  public static void startActivity(Context caller, ProfileValue profile, Intent intent) {

    try {
      startActivityInProfile(caller, profile, intent);
    }
    catch (IllegalArgumentException e) {
      Log.e(LCAT, "(profile " + profile.serialNumber + ") START_ACTIVITY error starting activity: " + e);
      String errorMsg = String.format(caller.getString(R.string.profile_error_starting_activity), ProfileManager.getProfileName(caller, profile));
      Toast.makeText(caller, errorMsg, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Starts an activity in a particular profile.
   *
   * @param caller  the Activity from which to launch the activity.
   * @param profile the profile in which to launch the specified intent.
   * @param intent  an Intent specifying the activity to launch.
   *
   * @see Context#startActivity(android.content.Intent)
   */
  public static void startActivityInProfile(Context caller, ProfileValue profile, Intent intent) {

    Log.i(LCAT, "(profile " + profile.serialNumber + ") START_ACTIVITY " + intent);
    if (ProfileManager.isCurrentProfile(caller, profile)) {
      caller.startActivity(intent);
    }
    else {
      // Working on a copy leaves the caller's intent flags unchanged. NEW_TASK together with
      // MULTIPLE_TASK makes the forwarded launch open a new task.
      Intent forwardIntent = new Intent(intent);
      forwardIntent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      CrossProfileDispatcher.dispatcher.startActivity(caller, profile, forwardIntent);
    }
  }

  /**
   * Broadcasts an Intent to all interested BroadcastReceivers in a particular profile.
   *
   * @param caller        the Activity from which to launch the broadcast.
   * @param profile       the profile in which to launch the specified intent.
   * @param intent        an Intent specifying the activity to launch.
   * @param receiverPerms the permissions required to receive the broadcast
   *
   * @see Context#sendBroadcast(android.content.Intent, String)
   */
  public static void sendBroadcast(Context caller, ProfileValue profile, Intent intent, String receiverPerms) {

    // The copy is what gets sent on both paths, so the caller's own intent object is never handed
    // on.
    Intent oIntent = new Intent(intent);
    if (ProfileManager.isCurrentProfile(caller, profile)) {
      caller.sendBroadcast(oIntent, receiverPerms);
    }
    else {
      CrossProfileDispatcher.dispatcher.sendBroadcast(caller, profile, oIntent, receiverPerms);
    }
    Log.i(LCAT, "(profile " + profile.serialNumber + ") SEND_BROADCAST " + intent + " permission:" + receiverPerms);
  }

  /**
   * Requests service start using a particular profile.
   *
   * @param caller  the Context from which to start the service.
   * @param profile the profile in which to start the service.
   * @param service an Intent specifying the service to start.
   * @return true if the service was started
   *
   * @see Context#startService(Intent)
   */
  @Deprecated
  public static boolean startService(Context caller, ProfileValue profile, Intent service) {

    boolean result;
    if (ProfileManager.isCurrentProfile(caller, profile)) {
      // Started means the platform returned a non-null ComponentName.
      result = caller.startService(service) != null;
    }
    else {
      result = CrossProfileDispatcher.dispatcher.startService(caller, profile, service);
    }

    Log.i(LCAT, "(profile " + profile.serialNumber + ") START_SERVICE " + service + "; result: " + result);
    return result;
  }

  /**
   * Requests foreground service start using a particular profile.
   *
   * @param caller  the Context from which to start the service.
   * @param profile the profile in which to start the service.
   * @param service an Intent specifying the service to start.
   * @return true if the service was started
   *
   * @see Context#startService(Intent)
   */
  public static boolean startForegroundService(Context caller, ProfileValue profile, Intent service) {

    boolean result;
    if (ProfileManager.isCurrentProfile(caller, profile)) {
      result = ServiceUtils.startForegroundService(caller, service) != null;
    }
    else {
      result = CrossProfileDispatcher.dispatcher.startForegroundService(caller, profile, service);
    }

    Log.i(LCAT, "(profile " + profile.serialNumber + ") START_FOREGROUND_SERVICE " + service + "; result: " + result);
    return result;
  }

  /**
   * Returns the UserHandle hashcode of a profile.
   *
   * @param context   the Context in which to obtain the SystemService(UserManager).
   * @param profileId the profile for which to obtain a UserHandle hashcode
   *
   * @return an Integer hashcode for the UserHandle of the profile, or -1 if unknown
   */
  static int getUserId(Context context, ProfileValue profileId) {
    // The UserHandle hash code is used as the result. It is -1 when UserManager is unavailable or
    // no user has this serial number.
    int result = -1;
    UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
    if (um != null) {
      UserHandle handle = um.getUserForSerialNumber(profileId.serialNumber);
      if (handle != null) {
        result = handle.hashCode();
      }
    }
    return result;
  }

  /**
   * Returns whether cross-profile operations on a device are enabled.
   *
   * @param context context in which cross-profile ops will take place
   * @return TRUE if cross-profile is supported and enabled
   */
  public static boolean isCrossProfileEnabled(final Context context) {
    CrossProfileState state = getCrossProfileState(context);
    if (state == CrossProfileState.ENABLED) {

      return true;
    }
    return false;
  }

  /**
   * Forces the next getCrossProfileState call to fetch, skipping the 1000 ms wait.
   */
  static void resetCrossProfileState() {
    synchronized (ProfileManager.class) {
      Log.i(LCAT, "Reset cross-profile state");
      crossProfileState = CrossProfileState.UNKNOWN;
    }
  }

  private static CrossProfileState getCrossProfileState(Context context) {
    boolean stateChanged = false;
    CrossProfileState state = null;
    // This is the same monitor that the static synchronized getCurrentProfile holds, so a slow
    // fetch here also stalls current-profile lookups.
    synchronized (ProfileManager.class) {
      state = crossProfileState;
      long time = System.currentTimeMillis();
      // && binds tighter than ||, so UNKNOWN always refetches, while DISABLED_RECHECK refetches
      // only when more than 1000 ms have passed since the last fetch. ENABLED and any other state
      // are kept until resetCrossProfileState. Example: last check at 5000, now 5800, state
      // DISABLED_RECHECK, so the cached state is returned with no fetch.
      if (state == CrossProfileState.UNKNOWN || state == CrossProfileState.DISABLED_RECHECK && time - lastStateCheckTime > 1000) {
        int crossProfileId = CrossProfileConfig.getCrossProfileId(context);
        int callingUid = Binder.getCallingUid();
        Log.i(LCAT, "Updating cross-profile state");
        state = CrossProfilePoint.fetchCrossProfileState(crossProfileId, context, callingUid);
        if (state != crossProfileState) {
          stateChanged = true;
          crossProfileState = state;
          Log.i(LCAT, "Cross-profile state changed to " + crossProfileState);
        }
        lastStateCheckTime = System.currentTimeMillis();
      }
    }
    // Observers are told only when the fetched state differs from the cached one. The post happens
    // after the lock is released, so observer code never runs while it is held.
    if (stateChanged) {
      // Observers receive 1 for ENABLED and 2 for every other new state.
      final int newState = state == CrossProfileState.ENABLED ? 1 : 2;
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          // observers is a ConcurrentHashMap, so iterating here on the main thread does not fail
          // when entries are added or removed from other threads.
          for (Map.Entry<String, CommunicationObserver> entry : observers.entrySet()) {
            Log.d(LCAT, "communicationChanged observer: " + entry.getKey());
            CommunicationObserver observer = entry.getValue();
            // Catching Throwable for each observer keeps one failing observer from stopping
            // delivery to the rest.
            try {
              observer.target.communicationChanged(newState, observer.identity);
            }
            catch (Throwable t) {
              Log.w(LCAT, "ProfileCommunicationObserver error, identity:" + entry.getKey(), t);
            }
          }
        }
      });
    }
    return state;
  }
}
