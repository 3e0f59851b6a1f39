/*
 * Reads app metadata and store settings from string, string-array and integer resources, and uses
 * them to build the about and version text, store links and a feedback email. A store id from
 * resources is lowercased and looked up in storeIds. The resulting position indexes storeNames and
 * the URL-prefix arrays, so all of these must keep the same order. Static methods take a Context,
 * while instance methods read the context saved by getInstance, so getInstance must run before
 * them. Activities are started through a wrapper that ignores a null intent.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Application info and "About" info is here
 */
public class AppInfo {

	/**
	 * Shared by every instance method and replaced on each getInstance call; it stays null until
	 * getInstance has run once.
	 */
	private static Context appContext;
	private static AppInfo instance;

	/**
	 * Creates the shared instance on the first call only, but stores the given context's
	 * application context on every call.
	 */
	public static AppInfo getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfo();
		}
		// Use the Application context to avoid memory leaks
		appContext = context.getApplicationContext();
		return instance;
	}

	public AppInfo() {
	}

	private static final X500Principal debugPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

	/**
	 * Returns null, after logging, when the package manager cannot find this app's own package
	 * name.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppInfo", "Could not get package info from manifest!");
			e.printStackTrace();
			return null;
		}
		return packageInfo;
	}

	/**
	 * Positions match storeIds, so index 1 is "Amazon Appstore" for id "amazon"; index 0 is the
	 * fallback store.
	 */
	public static final String[] storeNames = new String[]{
			"Google Play",
			"Amazon Appstore",
			"SlideMe Marketplace",
			"Samsung Apps"
	};
	public static final List<String> storeIds = Arrays.asList("playstore", "amazon", "slideme", "samsung");

	/**
	 * Joins the five parts with no separator, so any spacing has to be inside the resources
	 * themselves.
	 */
	public static String getAboutText(Context context) {
		return context.getString(Strings.aboutTextPart1)
				+ context.getString(Strings.aboutTextPart2)
				+ context.getString(Strings.aboutTextPart3)
				+ context.getString(Strings.aboutTextPart4)
				+ context.getString(Strings.aboutTextPart5);
	}

	public String getAboutTextFromApp() {
		return getAboutText(appContext);
	}

	public static String getVersionText(Context context) {
		return context.getString(Strings.versionTextPart1)
				+ context.getString(Strings.versionTextPart2)
				+ context.getString(Strings.versionTextPart3)
				+ context.getString(Strings.versionTextPart4)
				;
	}

	public static String getContactEmail(Context context) {
		return context.getString(Strings.contactEmail);
	}

	public static String getStorePackageName(Context context) {
		return context.getString(Strings.storePackage);
	}

	public static int getDefaultStoreIndex(Context context) {
		return getStoreIndex(context, Strings.defaultStore);
	}

	/**
	 * Example: a resource value of "Amazon" is lowercased to "amazon" and gives index 1; an id
	 * that is not in storeIds gives -1, which becomes 0 (Google Play).
	 */
	public static int getStoreIndex(Context context, int preference_string_id) {
		String defaultStoreId = context.getString(preference_string_id);
		int id = AppInfo.storeIds.indexOf(defaultStoreId.toLowerCase());
		// Use Google Play as default store
		if (id == -1) {
			id = 0;
		}
		return id;
	}

	public static int getConfiguredStoreIndex(Context context) {
		return getStoreIndex(context, Strings.configuredStore);
	}

	/**
	 * storeIndex must be a valid index into the resource array; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String getStoreUrlPrefix(Context context, int storeIndex) {
		String[] storeUrlPrefixes = context.getResources().getStringArray(StringArrays.storeUrlPrefixes);
		return storeUrlPrefixes[storeIndex];
	}

	/**
	 * The URL is the prefix followed directly by the package name, with nothing inserted between
	 * them.
	 */
	public static String getStoreUrl(Context context, int storeIndex, String packageName) {
		return getStoreUrlPrefix(context, storeIndex) + packageName;
	}

	private static String getAltStoreUrlPrefix(Context context, int storeIndex) {
		String[] storeUrlPrefixes = context.getResources().getStringArray(StringArrays.altStoreUrlPrefixes);
		return storeUrlPrefixes[storeIndex];
	}

	public static String getAltStoreUrl(Context context, int storeIndex, String packageName) {
		return getAltStoreUrlPrefix(context, storeIndex) + packageName;
	}

	private static int getIntegerResource(Context context, int id) {
		return context.getResources().getInteger(id);
	}

	public static int getConfigInteger(Context context) {
		return getIntegerResource(context, Integers.configValue);
	}

	public int getConfigIntegerFromApp() {
		return getConfigInteger(appContext);
	}

	public String getContactEmailFromApp() {
		return getContactEmail(appContext);
	}

	/**
	 * The subject gets a store suffix only for non-zero indexes, e.g. index 1 gives "Feedback for
	 * <app name> (Amazon Appstore)". Any exception, including no app able to handle the chooser,
	 * is logged and swallowed.
	 */
	public static void sendFeedback(Context context) {
		try {
			int storeIndex = getDefaultStoreIndex(context);
			Log.e("AppInfo", "AppStore: " + storeNames[storeIndex] + "-" + Integer.toString(storeIndex));

			Resources resources = context.getResources();
			String title = "Feedback for " + resources.getString(Strings.appName);
			if (storeIndex != 0) {
				title += " (" + storeNames[storeIndex] + ")";
			}

			String mailto = resources.getString(Strings.feedbackEmail);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, Intent.createChooser(sendIntent, "Send feedback..."));
		} catch (Exception e) {
			Log.e("AppInfo", "Send feedback mail error!");
			e.printStackTrace();
		}
	}

	/**
	 * storeIndex is read before the try block so that the catch block can name the store in its
	 * log message.
	 */
	public static void openStoreListing(Context context, String packageName) {
		int storeIndex = getDefaultStoreIndex(context);
		try {
			String storeUrl = getStoreUrl(context, storeIndex, packageName);
			safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
		} catch (Exception e) {
			Log.e("AppInfo", "Error when open " + storeNames[storeIndex] + " with package " + packageName);
			e.printStackTrace();
		}
	}

	/**
	 * True when the storePackage resource is neither null nor empty.
	 */
	public static boolean hasStorePackage(Context context) {
		String storePackage = context.getString(Strings.storePackage);
		return !TextUtils.isEmpty(storePackage);
	}

	/**
	 * First tries the configured store with storePackage. On any exception it falls back to the
	 * altStore index, altStorePackage and the alternative prefixes. The second startActivity call
	 * is outside any try block, so a failure there reaches the caller.
	 */
	public static void openStoreWithFallback(Context context) {
		int storeIndex = getConfiguredStoreIndex(context);
		String storePackage = getStorePackageName(context);
		String storeUrl;
		try {
			storeUrl = getStoreUrl(context, storeIndex, storePackage);
			safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
		} catch (Exception e) {
			Log.e("AppInfo", "Error when open " + storeNames[storeIndex] + " with package " + storePackage);
			int altStoreIndex = getStoreIndex(context, Strings.altStore);
			String altStorePackage = context.getString(Strings.altStorePackage);
			if (!TextUtils.isEmpty(altStorePackage)) {
				Log.d("AppInfo", "Retry open " + storeNames[altStoreIndex] + " with package " + altStorePackage);
				storeUrl = getAltStoreUrl(context, altStoreIndex, altStorePackage);
				safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
			} else {
				Log.e("AppInfo", "Error when open " + storeNames[altStoreIndex] + " with package " + altStorePackage);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The secret of the app's encrypted preferences.
	 */
	public static String getAppSecret(Context context) {
		return context.getPackageName();
	}

	/**
	 * Depends on getInstance having stored appContext, as getLicenseKey below does too.
	 */
	public String getUpgradeSKU() {
		return appContext.getString(Strings.upgradeSku);
	}

	public String getLicenseKey() {
		return appContext.getString(Strings.licenseKey);
	}

	/**
	 * Opens the listing for this app's own package in the default store.
	 */
	public static void rateApp(Context context) {
		openStoreListing(context, context.getPackageName());
	}

	/**
	 * Logs the call and then starts the activity; a null intent returns without doing anything.
	 */
	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) return;
		context.startActivity(intent);
	}

}
