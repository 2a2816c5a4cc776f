/*
 * Hosts the Qt-based native app on Android and connects it to the platform: lifecycle events,
 * gravity and gyroscope readings, USB depth cameras (OpenNI, RealSense, Tango), runtime
 * permissions, file and folder pickers, sharing by email, sign-in and analytics are all passed to
 * or from native code through the static native methods. Many public methods are called from a
 * native thread. They either post work to the UI thread with runOnUiThread and return, or post it
 * and then block on the runnable's monitor or on a Semaphore until the UI thread has produced the
 * result. The blocking helpers must therefore never be called on the UI thread. Shared state such
 * as the permission barrier, the sensor start flags and the connected-camera fields is written on
 * the UI thread and read by those waiting callers.
 */
package de.ralrazo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.intel.realsense.librealsense.CameraInfo;
import com.intel.realsense.librealsense.Device;
import com.intel.realsense.librealsense.DeviceCallback;
import com.intel.realsense.librealsense.DeviceList;
import com.intel.realsense.librealsense.DeviceListener;
import com.intel.realsense.librealsense.RsContext;

import de.ralrazo.devices.ArdbegInfo;
import de.ralrazo.devices.AsusZenPad3_80;
import de.ralrazo.devices.DefaultDeviceInfo;
import de.ralrazo.devices.DeviceInfo;
import de.ralrazo.devices.GooglePixelCInfo;
import de.ralrazo.devices.HpSlate7ExtremeInfo;
import de.ralrazo.devices.HpSlate8ProInfo;
import de.ralrazo.devices.HuaweiMediaPadM38;
import de.ralrazo.devices.LenovoPhab2ProInfo;
import de.ralrazo.devices.Nexus10Info;
import de.ralrazo.devices.Nexus5Info;
import de.ralrazo.devices.Nexus7Info;
import de.ralrazo.devices.NvidiaShieldInfo;
import de.ralrazo.devices.NvidiaShieldTabletInfo;
import de.ralrazo.devices.NvidiaTegraNoteInfo;
import de.ralrazo.devices.PanasonicFZB2Info;
import de.ralrazo.devices.SamsungGalaxyTabA6;
import de.ralrazo.devices.SamsungGalaxyTabE8;
import de.ralrazo.devices.SamsungGalaxyTabPro84Info;
import de.ralrazo.devices.SamsungGalaxyTabS2;
import de.ralrazo.devices.SamsungGalaxyTabS28;
import de.ralrazo.devices.SamsungGalaxyTabS84Info;
import de.ralrazo.dot3d.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.qtproject.qt5.android.bindings.QtActivity;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

/**
 * Registers itself as the SensorEventListener in startGyro and startGravity, so onSensorChanged
 * receives both the gyroscope and the gravity stream and tells them apart by comparing
 * event.sensor with the stored Sensor objects.
 */
public class Dot3dActivity extends QtActivity implements SensorEventListener
{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
	 * picker or sign-in flow a result belongs to, so each must stay distinct.
	 */
	private static final int PLAY_SERVICES_RETURN_CODE = 4567;
	private static final int GOOGLESIGNIN_REQUEST_CODE = 3757;
	private static final int PHOTO_REQUEST_CODE = 3758;
	private static final int FILE_REQUEST_CODE = 3759;
    private static final int FOLDER_REQUEST_CODE = 3760;
	/**
	 * Positions in the string array that GoogleSignInActivity returns in its result extra, which
	 * is kept in mSignInData.
	 */
	static final int googleSignInDataIndex_email = 0;
	static final int googleSignInDataIndex_uid = 1;
	static final int googleSignInDataIndex_displayName = 2;
	static final int googleSignInDataIndex_provider = 3;

	/**
	 * Both paths are built once when the class loads, from the external storage root at that
	 * moment.
	 */
	private static final String NATIVE_CRASH_DUMP_DIR_BASE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Dot3d/Log/CrashDumps";
	private static final String CACHED_FILE_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Dot3d/Cached";
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Handshake between a thread waiting for a permission answer and onRequestPermissionsResult or
	 * PermissionRequestTask: the flag marks that an answer arrived and mPermissionsWereGranted
	 * holds it; both are only meaningful together.
	 */
	private final Object mPermissionSyncBarrier = new Object();
	private boolean mPermissionSyncFlag = false;
	private boolean mPermissionsWereGranted = false;

	/**
	 * Set once by the static initializer depending on whether the Tango client library could be
	 * loaded; every Tango call in the lifecycle methods is guarded by it.
	 */
	private static boolean sUsingTango;
	private static final boolean sEnableRealSense = true;
	private static GoogleAnalytics sAnalytics;

	Tracker mTrackerGA;
	boolean mEnableGA = false;
	boolean mPlRelease = false;

	/**
	 * Placeholder texts stay in place until native code calls setDot3dInfo.
	 */
	private String mActivationKey="Activation Key Not Set";
	private String mCalibrationFilePath="Calibration File Path Not Set";
	TangoConnectionManager mTangoConnectionManager = null;
	private ServiceConnection mTangoServiceConnection = null;
    EmailSender mEmail = null;
	private FirebaseAuth mFirebaseAuth = null;
	private FirebaseAnalytics mFirebaseAnalytics;
	private boolean mIsInfipointsInstalled = false;
	private ProgressDialog mProgressDialog = null;

	/**
	 * Null until a Google sign-in returns RESULT_OK; tryUserGoogleSignIn clears it again before
	 * each new attempt, so the getters return "" while a sign-in is pending.
	 */
	private String[] mSignInData = null;
	private UsbConnectionManager mUsbConnectionManager = null;
	private UsbDeviceConnection mSensorUsbDeviceConnection = null;
	/**
	 * Stays -1 until a non-Intel USB sensor has been opened in setupOpenNISensorUSBConnection.
	 */
	private int mSensorFileDescriptor = -1;
	private String mOpenNiDriverDir = null;
	private boolean mSupportsOpenNi = false;

	private Sensor mGyroscope = null;
	private Sensor mGravity = null;
	/**
	 * Reused for every event so onSensorChanged allocates nothing per reading.
	 */
	private float[] mGyroscopeValues = new float[3];
	private float[] mGravityValues = new float[3];
	private boolean mGravityIsStarted = false;
	private boolean mGyroIsStarted = false;
	/**
	 * Counts gyroscope events since the last startGyro; the first two readings are zeroed in
	 * onSensorChanged.
	 */
	private int mGyroscopeCounter = 0;
	private DeviceInfo mDeviceUsed = null;

	/**
	 * Root of the directory tree that PTools.createFauxSysfsUSB builds for a connected USB sensor;
	 * its path is also written into usbfd.txt for the native driver.
	 */
	public static final String fauxSysfsUSBDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DpUSB";

	private Point mFullSize = null;
	/**
	 * Rotation as seen at the last orientation poll; ROTATION_90 is assumed until the first poll,
	 * and ROTATION_270 flips the sign of sensor axes in onSensorChanged.
	 */
	private int mDeviceOrientation = Surface.ROTATION_90;
	private Runnable mOrientationCheckRunnable = new OrientationCheckRunnable();
	private Runnable mOrientationChangedRunnable = null;
	/**
	 * Bound to the main looper so the orientation checker always runs on the UI thread, whichever
	 * thread posts it.
	 */
	private Handler mScreenOrientationDetectorHandler = new Handler(Looper.getMainLooper());

	/**
	 * Serial number of the one RealSense camera currently handed to native code; null means none,
	 * which lets setRealSenseDevice accept only the first supported camera.
	 */
	private String mConnectedRealSenseDeviceIdentifier = null;
	private int mConnectedRealSenseProductID;

	/**
	 * Each flag is set when a sensor is registered and cleared by the first usable reading, which
	 * then releases the paired semaphore that startGyro or startGravity is blocked on.
	 */
	private boolean mWaitForFirstGravityResult = false;
	private boolean mWaitForFirstGyroResult = false;
	private Semaphore mWaitForFirstGravityResultSemaphore = new Semaphore(0);
	private Semaphore mWaitForFirstGyroResultSemaphore = new Semaphore(0);

	/**
	 * Depth in millimetres; setupNiDriverFiles uses it as the default depth cutoff when no value
	 * is stored in the preferences.
	 */
	public static float primesenseLargestOkDepth = 4100.f;

	private RsContext mRsContext;

	// ***********************************
	//              Event
	// ***********************************
	private void GAEnable(boolean isEnable)
	{
		// Only gates the event and screen helpers here; mFirebaseAnalytics must already exist, so
		// this requires onCreate to have run.
		mEnableGA = isEnable;

		mFirebaseAnalytics.setAnalyticsCollectionEnabled(isEnable);
	}

	/**
	 * Short form that repeats the category as action and label, e.g. GAEvent("Export", 1) sends
	 * category, action and label all "Export" with value 1.
	 */
	private void GAEvent(String category, int value)
	{
		if(!mEnableGA)			return;
		GAEvent(category, category, category, value);
	}
	private void GAEvent(String category, String action, int value)
	{
		if(!mEnableGA)			return;
		GAEvent(category, action, action, value);
	}
	/**
	 * Sends the same event to Google Analytics and to Firebase, where the category becomes the
	 * event name and action, label and value go into its parameters. mTrackerGA is only created by
	 * setPlRelease, so this must not run with collection enabled before that.
	 */
	private void GAEvent(String category, String action, String label, int value)
	{
		if(!mEnableGA)			return;
		mTrackerGA.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());

		Bundle params = new Bundle();
		params.putString("Action", action);
		params.putString("Label", label);
		params.putInt("Value", value);

		mFirebaseAnalytics.logEvent(category, params);
	}

	// Track multiple events using same category
	private void GAEvent(String category, Map<String, Object> params, int value)
	{
		if(!mEnableGA)			return;
		// Each map entry becomes its own event: the key is the action and the value, turned into
		// text, the label, all under the same category and value. Null values, empty strings and
		// types other than String, Integer and Boolean produce no event.
		Set<Map.Entry<String, Object>> entries = params.entrySet();
		for(Map.Entry<String, Object> entry : entries)
		{
			String action = entry.getKey();
			Object data = entry.getValue();
			String label = null;

			if(data == null)
				continue;

			if(data instanceof String)
			{
				label = (String) data;
				if(label.length() == 0)		continue;
			}
			else if(data instanceof Integer)
			{
				// String.valueOf on an Integer or Boolean never gives an empty string, so the
				// length checks here and below never skip; only an empty String value is dropped.
				label = String.valueOf(data);
				if(label.length() == 0)		continue;
			}
			else if(data instanceof Boolean)
			{
				label = String.valueOf(data);
				if(label.length() == 0)		continue;
			}
			else
			{
				// Unsupported value types are logged and skipped so one bad entry does not stop
				// the others from being sent.
				PLog.e(String.format("%s : Non-supported data type[%s] is passed", action, data.getClass().getName()));
				continue;
			}

			GAEvent(category, action, label, value);
		}
	}


	private void GAInitialize()
	{
		// sAnalytics is assigned in onCreate, so this, and setPlRelease which calls it, works only
		// after onCreate; calling setPlRelease again replaces the tracker.
		mTrackerGA = (mPlRelease) ? sAnalytics.newTracker(R.xml.global_tracker_release) : sAnalytics.newTracker(R.xml.global_tracker_internal);
		mTrackerGA.enableAdvertisingIdCollection(false);
		mTrackerGA.enableAutoActivityTracking(false);
	}
	private void GARating(String category, int rating, String comment)
	{
		// Example: category "Scan", rating 4 and comment "good" become category "UserRating_Scan",
		// action "Star_4", label "good" and value 4; the enable check happens inside the
		// four-argument GAEvent.
		String action = "Star_" + rating;
		GAEvent(String.format("UserRating_%s", category), action, comment, rating);
	}
	private void GAScreen(String name)
	{
		if(!mEnableGA)			return;
		// Sends a screen view both as a tracker hit and as a Firebase "screen_view" event using
		// the same name for screen name and class.
		mTrackerGA.setScreenName(name);
		mTrackerGA.send(new HitBuilders.ScreenViewBuilder().build());

		Bundle params = new Bundle();
		params.putString("screen_name", name);
		params.putString("screen_class", name);

		mFirebaseAnalytics.logEvent("screen_view", params);
	}

	private void GASetDeviceId(String uid)
	{
		// Uses the same id as client id for the tracker and user id for Firebase; mTrackerGA must
		// already exist, that is setPlRelease must have run.
		mTrackerGA.setClientId(uid);
		mFirebaseAnalytics.setUserId(uid);
	}
	private void GASystemInformation()
	{
		String category = "SystemInformation";
		// Example: a device running Android 9 yields action "Android 9" and the model string as
		// label.
		String action	= "Android " + Build.VERSION.RELEASE;
		String label	= Build.MODEL;
		GAEvent(category, action, label, 1);
	}

	private void setPlRelease(boolean isRelease)
	{
		// The flag must be set before GAInitialize, which reads it to pick the release or internal
		// tracker configuration.
		mPlRelease = isRelease;
		GAInitialize();
	}

	// Get App's version name. e.g. 2.1.4, 3.2
	static String getAppVersion(Context context) {
		// Returns the versionName from the package manager; if the own package cannot be found,
		// "1.0" is returned so callers always get a non-null string.
		String versionName;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException ex) {
			PLog.e("No app version found");
			versionName = "1.0";
		}
		return versionName;
	}

	/**
	 * Entry points implemented in native code. The Java side calls them to report intents,
	 * lifecycle changes, sensor connections, picker and sign-in results, gravity readings and
	 * volume keys; getVersionString and getIsTracking query native state.
	 */
	public static native String getVersionString();
	public static native void onReceivedFileLoadIntent(String desiredFilePath);
	public static native void onReceivedStartWithFileLoadIntent(String desiredFilePath);
	public static native void onReceivedStartWithSaveState();
	public static native void onJavaSensorConnected(int vid, int pid, String deviceFd, String serialNumber, String extraData);
	public static native void onJavaSensorDisconnected(int vid, int pid, String deviceFd);
	public native static void setupBreakPad(String pathString);
	public native static void writeToPlog(String anEvent);
	public native static void saveState();
	public native static void onJavaAppResume();
	public native static void onJavaAppPause();
	public native static void onJavaAppStop();
	public native static void onJavaAppRestart();
	public native static void onJavaAppFocusChanged(boolean isFocused);
	public native static void onOsRequestsAppDestroy();
	public native static void onReturnedFromGoogleSignIn(boolean success);
	public native static void onReturnedFromFindFile(boolean success, String path);
	public native static boolean getIsTracking();
	public native static void javaGravityUpdate(float gravity_x, float gravity_y, float gravity_z);
	public native static boolean handleDispatchedKeyEvents(int keyCode, int keyAction, int eventFlags, int eventRepeatCount);

	private void addEmailFileAttachment(String aFilePath)
	{
	}

	public String httpGet(String aUrlString)
	{
		try
		{
			// Blocking request on the calling thread. Any failure, including a bad URL, no network
			// or a read error, is logged and turned into "", so callers cannot tell an error from
			// an empty response body.
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(aUrlString));
			HttpResponse response = client.execute(request);

			InputStream input = response.getEntity().getContent();
			StringBuilder total = new StringBuilder();
			String line;
			// readLine drops line breaks and the lines are appended without a separator, so "a\nb"
			// comes back as "ab".
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(input)))
			{
				while ((line = reader.readLine()) != null)
					total.append(line);
			}
			return total.toString();
		}
		catch(Throwable ex)
		{
			Dot3dActivity.writeToPlog("Dot3D Activity: httpGet: Exception: " + ex.toString() + ";"+ex.getMessage());
			return "";
		}
	}

	// Static
	static
	{
		// A result of -2 means the Tango client library could not be loaded.
		if (TangoConnectionManager.loadTangoSharedLibrary() == -2)
		{
			Log.e("TangoJNINative", "Unable to load libtango_client_api.so. No Tango capabilities will be available.");
			sUsingTango = false;
		}
		else
		{
			// Every other return value, negative or not, counts as loaded and enables the Tango
			// paths.
			Log.i("TangoJNINative", "Successfully loaded libtango_client_api.so");
			sUsingTango = true;
		}
	}

	@Override
	@SuppressLint("InvalidWakeLockTag")
	public void onCreate(Bundle savedInstanceState) 
	{
		// Order matters: analytics instances are fetched first because GAEnable and GAInitialize
		// use them, the task-root check may end the process, and mOpenNiDriverDir must be set
		// before setupNiDriverFiles reads it.
		super.onCreate(savedInstanceState);

		// Obtain tracker for Google Analytics
		sAnalytics = GoogleAnalytics.getInstance(this);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Created before the task-root check so the field is set on every path that continues; it
		// is only acquired later through wakeLock().
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Dot3D WakeLock");

		// When another activity sits below this one in the task, the helper restarts the app with
		// the same intent and exits the process, so nothing after this line runs.
		if (!isTaskRoot())
		{
			Log.e("Dot3dActivity", "OnCreate(): We're not task root!");
			handleNoTaskRootPunkBehavior(getIntent());
			return;
		}

		printMemoryInfo();

		// Are pro services installed?
		String infiPointsPackageName = "jp.elysium.InfiPoints";
		// The result is only stored here and reported by isInfipointsInstalled.
		mIsInfipointsInstalled = PTools.isPackageInstalled(infiPointsPackageName, getPackageManager());

		// Create the cache folder.
		File cachedStorageDirFile = new File(CACHED_FILE_STORAGE_DIR);
		// The result of mkdirs is ignored; an existing directory and a failed creation look the
		// same here.
		cachedStorageDirFile.mkdirs();

		Intent intent = getIntent();
		// A launch intent that carries a usable file path makes native code start with that file;
		// intents without an action are not inspected.
		if (intent != null && intent.getAction() != null)
		{
			String desiredFilePath = getFilePathFromIntent(intent);
			if (desiredFilePath != null)
				onReceivedStartWithFileLoadIntent(desiredFilePath);
		}

		// A non-null bundle means the system recreated the activity, which native code is told
		// about.
		if (savedInstanceState != null)
			onReceivedStartWithSaveState();

		if (sUsingTango)
		{
			// The Tango binder callbacks arrive outside native control, so the connect and
			// disconnect notices are posted to the UI thread; Tango is reported with vendor and
			// product id 0 and the identifier "TangoDevice".
			mTangoServiceConnection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					TangoConnectionManager.onTangoServiceConnected(service);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onJavaSensorConnected(0, 0, "TangoDevice", "", "");
						}
					});
				}

				public void onServiceDisconnected(ComponentName name)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onJavaSensorDisconnected(0, 0, "TangoDevice");
						}
					});
				}
			};
			// Both steps only happen when the Tango library loaded; onPause and onResume use
			// mTangoConnectionManager under the same condition.
			TangoConnectionManager.tangoOnCreate(this);
			mTangoConnectionManager = new TangoConnectionManager(mTangoServiceConnection);
		}
		else
		{
			PLog.i("Not using Tango");
		}

		mFirebaseAuth = FirebaseAuth.getInstance();
		// Firebase requires persistence to be enabled before the database instance is used for
		// anything else, so this call stays early in startup.
		FirebaseDatabase.getInstance().setPersistenceEnabled(true);

		mOpenNiDriverDir = getApplicationContext().getFilesDir() + "/niDrivers";
		// mSupportsOpenNi later decides in setupUSBSensorConnections whether the OpenNI USB path
		// is set up at all.
		mSupportsOpenNi = setupNiDriverFiles();

		// The following Runnable will execute when the orientation has changed.
		mOrientationChangedRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				mDeviceOrientation = getWindowManager().getDefaultDisplay().getRotation();
			}
		};

		// After the following code is executed mFullSize will have the screen resolution in it's x and y members.
		Point size = new Point();
		// Screen size in pixels at startup; every DeviceInfo below is built from it.
		getWindowManager().getDefaultDisplay().getSize(size);
		mFullSize = size;

		// Setup Device Info
		if (Build.MODEL.contains("Nexus 7"))
		{
			mDeviceUsed = new Nexus7Info(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("Nexus 10"))
		{
			mDeviceUsed = new Nexus10Info(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("SHIELD Tablet"))
		{
			mDeviceUsed = new NvidiaShieldTabletInfo(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("SHIELD"))
		{
			mDeviceUsed = new NvidiaShieldInfo(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("TegraNote"))
		{
			mDeviceUsed = new NvidiaTegraNoteInfo(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("HP Slate7 Extreme"))
		{
			mDeviceUsed = new HpSlate7ExtremeInfo(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("HP Slate 8 Pro"))
		{
			mDeviceUsed = new HpSlate8ProInfo(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("Nexus 5"))
		{
			mDeviceUsed = new Nexus5Info(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("SM-T320"))
		{
			mDeviceUsed = new SamsungGalaxyTabPro84Info(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("ardbeg"))
		{
			mDeviceUsed = new ArdbegInfo(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("SM-T700"))
		{
			mDeviceUsed = new SamsungGalaxyTabS84Info(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("FZ-B2B"))
		{
			mDeviceUsed = new PanasonicFZB2Info(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("SM-T813") || Build.MODEL.contains("SM-T819"))
		{
			mDeviceUsed = new SamsungGalaxyTabS2(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("SM-T713") || Build.MODEL.contains("SM-T719"))
		{
			mDeviceUsed = new SamsungGalaxyTabS28(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("SM-T580"))
		{
			mDeviceUsed = new SamsungGalaxyTabA6(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("SM-T377"))
		{
			mDeviceUsed = new SamsungGalaxyTabE8(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("PB2-690M"))
		{
			mDeviceUsed = new LenovoPhab2ProInfo(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("Pixel C"))
		{
			mDeviceUsed = new GooglePixelCInfo(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("BTV-DL09"))
		{
			mDeviceUsed = new HuaweiMediaPadM38(mFullSize.x, mFullSize.y);
		} else if (Build.MODEL.contains("P008"))
		{
			mDeviceUsed = new AsusZenPad3_80(mFullSize.x, mFullSize.y);
		} else
		{
			// Any model not listed falls back to the default info, so mDeviceUsed is never null
			// after onCreate passes the task-root check.
			mDeviceUsed = new DefaultDeviceInfo(mFullSize.x, mFullSize.y);
		}

		final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no such sensor; startGyro and
		// startGravity check the feature flags before registering.
		mGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		mGravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);


		String projDbDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Dot3D/proj_db/";
		// Installs the projection database files into a fixed folder on external storage on every
		// start.
		PathUtil.installProjDbFromAssets(getAssets(), projDbDirectory);
	}

	@Override
	protected void onDestroy()
	{
		// The wake lock is reference-counted, so it is released only when held to avoid an
		// exception on an unheld lock.
		if(wakeLock.isHeld())
			wakeLock.release();
		if (mUsbConnectionManager != null)
			mUsbConnectionManager.closeConnections();
		writeToPlog("Android: Destroy");
		onOsRequestsAppDestroy();

		// finishAndRemoveTask exists only from API 21, which is why the SDK check guards it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			finishAndRemoveTask();

		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		writeToPlog("Android: onLowMemory.");
		super.onLowMemory();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Same restart-and-exit handling as in onCreate when the activity is not the task root.
		if (!isTaskRoot())
		{
			Log.e("Dot3dActivity", "onNewIntent(): We're not task root!");
			handleNoTaskRootPunkBehavior(intent);
			return;
		}

		String desiredFilePath;

		// Intents without a data URI are ignored here, including ones that would match only the
		// SENDDATA branch of getFilePathFromIntent.
		if (intent.getData() == null)
		{
			return;
		}

		desiredFilePath = getFilePathFromIntent(intent);
		// A null or empty path shows a toast instead of calling native code.
		if (desiredFilePath != null && !desiredFilePath.isEmpty())
			onReceivedFileLoadIntent(desiredFilePath);
		else
			PTools.toast("The requested file could not be loaded in Dot3D", this);
	}

	@Override
	protected void onPause()
	{
		writeToPlog("Android: Pause.");
		// Native state is saved before anything is torn down; the Tango service is unbound only
		// while native code reports tracking.
		saveState();

		if (sUsingTango)
		{
			TangoConnectionManager.tangoOnPause();
			if (getIsTracking())
			{
				mTangoConnectionManager.unbindTangoService(this);
			}
		}
		// Stops the two-second orientation polling; onResume starts it again.
		mScreenOrientationDetectorHandler.removeCallbacks(mOrientationCheckRunnable);
		super.onPause();
		onJavaAppPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Starts from "denied" so that unknown request codes and an empty grantResults, which a
		// cancelled request delivers, both count as not granted. Codes 0 and 1 are the ones used
		// by obtainBasePermissions and obtainSpecificPermissions.
		mPermissionsWereGranted = false;
		if(requestCode == 0 || requestCode == 1)
		{
			// Any single denial makes the whole request count as denied.
			if(grantResults.length > 0)
			{
				boolean denied = false;
				for(int grantResult : grantResults)
				{
					if(grantResult != PackageManager.PERMISSION_GRANTED)
					{
						denied = true;
						break;
					}
				}
				mPermissionsWereGranted = !denied;
			}
		}

		// The flag is raised for every request code so a thread in waitForPermissions never stays
		// blocked on an unrelated result.
		synchronized (mPermissionSyncBarrier)
		{
			mPermissionSyncFlag = true;
			mPermissionSyncBarrier.notifyAll();
		}
	}

	@Override
	protected void onRestart()
	{
		writeToPlog("Android: Restart.");
		// Native code is told about the restart before the base class runs.
		onJavaAppRestart();
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		writeToPlog("Android: Resume.");
		if(sUsingTango)
		{
			// Rebinds the Tango service on every resume, matching the conditional unbind in
			// onPause.
			mTangoConnectionManager.bindTangoService(this);
		}
		// Starts the orientation poll, which then reschedules itself every 2000 ms until onPause
		// removes it.
		mScreenOrientationDetectorHandler.post(mOrientationCheckRunnable);
		super.onResume();
		onJavaAppResume();
	}

	public void onSavedFileNative(final String intendedPath)
	{
		// Called from native code after a save; the media scan is posted to the UI thread.
		// updateFileSystem throws if the path does not exist.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				updateFileSystem(intendedPath);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		writeToPlog("onSaveInstanceState.");
	}

	@Override
	protected void onStart()
	{
		Log.i("Dot3dActivity", "onStart BuildSDK: " + Build.VERSION.SDK_INT);
		writeToPlog("Android: Start.");
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		writeToPlog("Android: Stop.");
		onJavaAppStop();
		super.onStop();
	}
	
	@Override
	public void onTrimMemory(int level)
	{
		writeToPlog("Android: onTrimMemory " + level + ".");
		super.onTrimMemory(level);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
		{
			// On NVIDIA SHIELD devices portrait is requested first and landscape right after,
			// forcing an orientation change; every other device only gets the landscape request.
			boolean needPortraitFirst = Build.MANUFACTURER.toUpperCase().contains("NVIDIA") && Build.MODEL.toUpperCase().contains("SHIELD");
			if(needPortraitFirst)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			// Without focus, for example under a dialog or another app, the orientation follows
			// the sensor again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		onJavaAppFocusChanged(hasFocus);
	}

	// Opens an image file in an external viewer, e.g. for screenshots of the GUI.
	void openViewImageIntentForFile(final String absoluteFilePath)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The file is shared through a content URI from the FileProvider whose authority
				// is the package name plus ".fileprovider"; that authority must match the
				// manifest, and the read grant lets the viewer open it.
				File newFile = new File(absoluteFilePath);
				Uri contentUri = FileProvider.getUriForFile(Dot3dActivity.this, getPackageName() + ".fileprovider", newFile);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(contentUri, "image/*");
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		});
	}

	/**
	 * Base for work that must run on the UI thread while a caller waits: the caller holds the
	 * task's monitor, posts the task and calls wait(). run() can only enter its synchronized block
	 * after that wait() has released the monitor, so the notify cannot come before the wait. A
	 * caller on the UI thread would run the task inline and then wait forever.
	 */
	private static abstract class AsyncStuffBase implements Runnable
	{
		protected Context context = null;
		public AsyncStuffBase(Context aContext)
		{
			context = aContext;
		}
		protected abstract void performTask();
		@Override
		public void run()
		{
			try
			{
				performTask();
			}
			catch(Exception ex)
			{
				// Any exception inside performTask becomes a RuntimeException thrown on the UI
				// thread, and the notify below is then not reached.
				throw new RuntimeException("AsyncStuffBase could not complete task!");
			}

			synchronized (this)
			{
				this.notify();
			}
		}
	}

	private static class EmailSender
	{
		Intent intent = null;
		ArrayList<Uri> attachments = null;
		public EmailSender(boolean multipleAttachments)
		{
			// The action is fixed here: SEND_MULTIPLE when several attachments are expected, SEND
			// otherwise; send() then picks the matching extra form.
			intent = multipleAttachments ? new Intent(android.content.Intent.ACTION_SEND_MULTIPLE) : new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			attachments = new ArrayList<>();
		}
		public void addAttachment(String filePath, Context ctx)
		{
			File file = new File(filePath);
			// Files that are missing or unreadable are left out silently, so the attachment list
			// can stay empty.
			if (file.exists() && file.canRead())
			{
				Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
				attachments.add(uri);
			}
		}
		public void setBody(String s)
		{
			intent.putExtra(android.content.Intent.EXTRA_TEXT, s);
		}
		public void setSubject(String s)
		{
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, s);
		}
		public void send(Context ctx)
		{
			// With no attachments nothing is shown at all, not even a mail without files.
			if(attachments.isEmpty()) return;

			// A single URI goes in as a plain EXTRA_STREAM only for a SEND intent; a SEND_MULTIPLE
			// intent always gets a list, even with one entry, because that action expects a list.
			if(attachments.size() < 2 && !Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))
			{
				Uri uri = attachments.get(0);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			else
			{
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
			}

			// The read grant lets the chosen mail app open the FileProvider URIs.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ctx.startActivity(Intent.createChooser(intent, "Send..."));
		}
	}

	private class AccountEmailsTask extends AsyncStuffBase
	{
		String accountEmails = null;

		public AccountEmailsTask(Context aContext)
		{
			super(aContext);
		}

		@Override
		protected void performTask()
		{
			accountEmails = null;
			AccountManager mgr = AccountManager.get(context);
			Account[] accounts = mgr.getAccounts();
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			if (accounts.length > 0)
			{
				accountEmails = "";
				for (Account account : accounts)
				{
					if (emailPattern.matcher(account.name).matches())
						accountEmails = accountEmails + "/" + account.name;
				}
			}
		}
	}

	public boolean haveGoogleTango()
	{
		return sUsingTango;
	}

	public Context getContext()
	{
		return this;
	}

	/**
	 * Checks one permission and, when it is missing, shows an explanation dialog and then asks the
	 * system. The answer reaches the waiter in waitForPermissions either directly, when the
	 * permission is already held, or through onRequestPermissionsResult.
	 */
	private class PermissionRequestTask extends AsyncStuffBase
	{
		private Activity activity = null;
		private String permission = null;
		private int requestCode = -1;
		private boolean rationaleShown = false;
		public PermissionRequestTask(Activity _activity, String _permission, int _requestCode)
		{
			super(_activity);
			activity = _activity;
			permission = _permission;
			requestCode = _requestCode;
		}

		private void showRationaleDialog()
		{
			String title = null;
			String message = null;
			// Each known permission gets its own explanation text; any other permission falls back
			// to a generic message that names the permission.
			if(permission.equals(Manifest.permission.READ_PHONE_STATE))
			{
				title = "Permission to read Phone State";
				message = "Dot3D needs your permission to read your device's phone state.\nThis access will allow Dot3D to read certain device identifiers which the Dot3D licensing system requires.\n\n" +
						"Dot3D will NOT make or manage any phone calls or access your contacts list.";
			}
			else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
			{
				title = "Permission to read from storage";
				message = "To read existing 3D scans Dot3D requires read-access to your device common storage.\n\n" +
						"Please grant this permission to Dot3D in the following dialog.";
			}
			else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				title = "Permission to write to storage";
				message = "To write 3D scans to your device's common storage Dot3D needs write-access permission.\n\n" +
						"Please grant this permission to Dot3D in the following dialog.";
			}
			else if(permission.equals(Manifest.permission.GET_ACCOUNTS))
			{
				title = "Permission to access your Google Accounts";
				message = "Dot3D needs your permission to access your Google Accounts. This is required to pre-populate the email-address field when you register your copy of Dot3D with ScanCo." +
						"\n\nDot3D will NOT read, store or send any account or contact information other than your Google account's email address.";
			}
			else if(permission.equals(Manifest.permission.CAMERA))
			{
				title = "Permission to access the device camera";
				message = "To create new 3D scans Dot3D needs your permission to access your device's camera.\n\n" +
						"Please grant this permission to Dot3D in the following dialog.";
			}
			else if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
			{
				title = "Permission to access location information";
				message = "Dot3D needs your permission to access information about the device's current location.\n" +
						"This feature is required to geo-locate new scans that you take with Dot3D." +
						"\n\nPlease grant this permission to Dot3D in the following dialog.";
			}
			else
			{
				title = "Permission required";
				message = "Dot3D needs your permission " + permission + " to operate.";
			}

			// Set before the dialog shows so that the performTask call from the Continue button
			// skips the explanation and goes straight to the system request.
			rationaleShown = true;
			AlertDialog.Builder builder = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				builder = new AlertDialog.Builder(Dot3dActivity.this, android.R.style.Theme_Material_Dialog_Alert);
			else
				builder = new AlertDialog.Builder(Dot3dActivity.this);

			builder.setTitle(title)
					.setMessage(message)
					.setPositiveButton("Continue", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Remembers per permission that the explanation was seen, so on later
							// runs it only shows again when the system asks for a rationale.
							getPreferences(Context.MODE_PRIVATE).edit().putBoolean("HaveShownPermissionExplainer_" + permission, true).commit();
							performTask();
						}
					})
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_info)
					.show();
		}

		@Override
		protected void performTask()
		{
			// When the permission is already held, the grant and the flag are set together under
			// the barrier lock, so the waiter sees both at once.
			mPermissionsWereGranted = false;
			if(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
			{
				synchronized (mPermissionSyncBarrier)
				{
					mPermissionsWereGranted = true;
					mPermissionSyncFlag = true;
					mPermissionSyncBarrier.notifyAll();
				}
			}
			else // User doesn't have this permission.
			{
				// Only show the explanation once for every permission.
				if(!rationaleShown)
				{
					boolean alreadyShown = getPreferences(Context.MODE_PRIVATE).getBoolean("HaveShownPermissionExplainer_" + permission, false);
					// The explanation is shown if the system asks for a rationale or if it has
					// never been shown for this permission. The early return ends this run; the
					// request itself follows when the user presses Continue.
					if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) || !alreadyShown)
					{
						Runnable showDialogTask = new Runnable()
						{
							@Override
							public void run()
							{
								showRationaleDialog();
							}
						};
						activity.runOnUiThread(showDialogTask);
						return;
					}
				}

				// Request the permission. The result will be received in onRequestPermissionsResult().
				String[] permissions = {permission};
				// Reset so that a later run of the same task shows the explanation again if
				// needed.
				rationaleShown = false;
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
			}
		}
	}

	private class InstallerCheckTask extends AsyncStuffBase
	{
		boolean isPlayStoreInstall = false;
		public InstallerCheckTask(Context aContext)
		{
			super(aContext);
		}
		@Override
		protected void performTask()
		{
			String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			// Only the Play Store package name counts; a null installer, as with a sideloaded
			// install, gives false.
			isPlayStoreInstall = installerPackageName != null && installerPackageName.equals("com.android.vending");
		}
	}

	/**
	 * Blocks the calling thread until the check has run on the UI thread; an interrupt leaves the
	 * result at false.
	 */
	private boolean wasInstalledThroughPlayStore()
	{
		boolean isPlayStoreInstall = false;
		InstallerCheckTask task = new InstallerCheckTask(this.getContext());
		synchronized (task)
		{
			runOnUiThread(task);
			try
			{
				task.wait();
				isPlayStoreInstall = task.isPlayStoreInstall;
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		return isPlayStoreInstall;
	}

	// Requests the permissions needed in any case. The phone state is only needed when no usable serial number is available.
	private void obtainBasePermissions()
	{
		ArrayList<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String serial = Build.SERIAL;
		// The phone state permission is asked only when Build.SERIAL gives no usable value, that
		// is null, empty or "unknown".
		if (serial == null || serial.equals("") || serial.equals("unknown"))
			permissions.add(Manifest.permission.READ_PHONE_STATE);
		// Permissions are asked one after another; each call blocks until its answer is in, so
		// dialogs never overlap.
		for (String permission : permissions)
			waitForPermissions(new PermissionRequestTask(this, permission, 0));
	}

	private void obtainSpecificPermissions(boolean requestOther, boolean requestCamera, boolean requestLocation)
	{
		// Nothing is asked when every flag is false, so the caller does not block.
		if (!requestOther && !requestCamera && !requestLocation)
		{
			PLog.i("No specific permissions were requested, returning.");
			return;
		}
		ArrayList<String> permissions = new ArrayList<>();
		if (requestOther)
			permissions.add(Manifest.permission.GET_ACCOUNTS);
		if (requestCamera)
			permissions.add(Manifest.permission.CAMERA);
		// Location is requested as fine location only; the rationale texts also cover coarse
		// location.
		if (requestLocation)
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		for (String permission : permissions)
			waitForPermissions(new PermissionRequestTask(this, permission, 1));
	}

	// Blocks until the permission request has been answered. Without the permission the user can only quit the app.
	private void waitForPermissions(PermissionRequestTask task)
	{
		// Step one waits until performTask has run on the UI thread. That run may only have shown
		// the explanation dialog, so step two waits on the barrier until a real answer has been
		// stored.
		synchronized (task)
		{
			runOnUiThread(task);
			try
			{
				task.wait();
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		synchronized (mPermissionSyncBarrier)
		{
			while (!mPermissionSyncFlag)
			{
				try
				{
					mPermissionSyncBarrier.wait();
				}
				catch(InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		// Cleared so the next request waits for its own answer rather than seeing this one.
		mPermissionSyncFlag = false;
		if (!mPermissionsWereGranted)
		{
			// A refusal shows a dialog that cannot be cancelled and whose only button quits the
			// process.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder builder = null;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						builder = new AlertDialog.Builder(Dot3dActivity.this, android.R.style.Theme_Material_Dialog_Alert);
					else
						builder = new AlertDialog.Builder(Dot3dActivity.this);

					builder.setTitle("Permissions Required")
							.setMessage("Dot3D cannot continue without the required permissions.")
							.setPositiveButton("Quit", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									quitApp();
								}
							})
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
			});
			// The caller stays blocked here; the flag is only raised again by a further permission
			// answer, and the Quit button ends the process instead.
			synchronized (mPermissionSyncBarrier)
			{
				while (!mPermissionSyncFlag)
				{
					try
					{
						mPermissionSyncBarrier.wait();
					}
					catch(InterruptedException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}

	private String getDeviceAccountEmails()
	{
		String accountEmail = "";
		// Blocks until the account scan has run on the UI thread and returns "" when it found
		// nothing or was interrupted.
		AccountEmailsTask task = new AccountEmailsTask(this.getContext());
		synchronized (task)
		{
			runOnUiThread(task);
			try
			{
				task.wait();
				if (task.accountEmails != null && !task.accountEmails.isEmpty())
					accountEmail = task.accountEmails;
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		return accountEmail;
	}

	private String getDeviceSerial()
	{
		// DeviceUID runs on the UI thread while this thread waits in waitForResult; only then is
		// mDeviceID read.
		DeviceUID deviceUid = new DeviceUID(this);
		runOnUiThread(deviceUid);
		deviceUid.waitForResult();
		return deviceUid.mDeviceID;
	}

	/**
	 * Fills both values in megabytes and then notifies, so it works with the same wait-on-monitor
	 * pattern as AsyncStuffBase; printMemoryInfo also calls run() directly, where the notify
	 * simply has no waiter.
	 */
	private class MemoryInfoTask implements Runnable
	{
		long availableMemory = 0;
		long totalMemory = 0;

		public void run()
		{
			try
			{
				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
				((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memInfo);

				// Bytes are divided down to whole megabytes, e.g. 3,221,225,472 bytes becomes
				// 3072.
				availableMemory = memInfo.availMem / 1024 / 1024;
				totalMemory = memInfo.totalMem / 1024 / 1024;
			}
			catch (Exception ex)
			{
				throw new RuntimeException("Cannot get memory info!");
			}

			synchronized (this)
			{
				this.notify();
			}
		}
	}

	public String getPlatformInfoString()
	{

		// Gives a string of the form "MANUFACTURER MODEL, Android RELEASE".
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}

	/**
	 * Both memory getters block until the UI thread has filled a fresh task and return 0 if the
	 * wait is interrupted.
	 */
	public long getDeviceAvailableMemory()
	{
		long mem = 0;
		MemoryInfoTask task = new MemoryInfoTask();
		synchronized (task)
		{
			runOnUiThread(task);
			try
			{
				task.wait();
				mem = task.availableMemory;
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		return mem;
	}

	public long getDeviceTotalMemory()
	{
		long mem = 0;
		MemoryInfoTask task = new MemoryInfoTask();
		synchronized (task)
		{
			runOnUiThread(task);
			try
			{
				task.wait();
				mem = task.totalMemory;
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		return mem;
	}

	public String getCachedStorageDir()
	{
		return CACHED_FILE_STORAGE_DIR;
	}

	/**
	 * Must be called off the UI thread: it blocks on the sign-in and on sendRegData. The boolean
	 * is returned at once, while the toast and the closing of the progress dialog are posted and
	 * may run later.
	 */
	boolean sendUserRegistrationData(String registrationData)
	{
		boolean registrationSuccess = false;
		Runnable startProgressDialog = new Runnable()
		{
			@Override
			public void run()
			{
				// Guarded so repeated calls do not stack several progress dialogs.
				if (mProgressDialog == null)
					mProgressDialog = ProgressDialog.show(Dot3dActivity.this, "Registering...", "Thank you for letting us know more about you.\n\nPlease wait.", true, false);
			}
		};
		runOnUiThread(startProgressDialog);

		// A failed sign-in does not try the upload; the posted runnable reports it and closes the
		// dialog, and the method returns false.
		boolean userSignedIn = tryUserFirebaseEmailPWSignIn();
		if (!userSignedIn)
		{
			Runnable showNoUserToast = new Runnable()
			{
				@Override
				public void run()
				{
					PTools.toast("Could not sign in as a user. Please check your internet connection.", Dot3dActivity.this);
					writeToPlog("sendUserRegistrationData(): Could not sign in user or no internet!");
					dismissProgressDialog();
				}
			};
			runOnUiThread(showNoUserToast);
		}
		else
		{
			final FirebaseDot3dUserManager dot3dUserManager = new FirebaseDot3dUserManager(mFirebaseAuth, Dot3dActivity.this);
			// Only RESULT_SUCCESS counts as registered; every other code leads to an error toast
			// in the runnable below.
			final int result = dot3dUserManager.sendRegData(registrationData);
			registrationSuccess = result == FirebaseDot3dUserManager.RESULT_SUCCESS;

			// Run UI Thread with appropriate result toast.
			Runnable showSuccessToastAndEndProgress = new Runnable()
			{
				@Override
				public void run()
				{
					String writeToLog = "";
					if (result == FirebaseDot3dUserManager.RESULT_SUCCESS)
					{
						// getCurrentUser is read only in the success case, where the sign-in above
						// has just completed.
						writeToLog = "sendUserRegistrationData(): Successfully signed-in and registered user " + mFirebaseAuth.getCurrentUser().getUid();
					}
					else if (result == FirebaseDot3dUserManager.RESULT_FAIL_NO_INTERNET)
					{
						PTools.toast("No internet connection. Please connect to the internet and try again.", Dot3dActivity.this);
						writeToLog = "sendUserRegistrationData(): RESULT_FAIL_NO_INTERNET!";
					}
					else
					{
						PTools.toast("An error happened while trying to register the user. Please try again.", Dot3dActivity.this);
						if (result == FirebaseDot3dUserManager.RESULT_FAIL_NO_SIGNED_IN_USER)
						{
							writeToLog = "sendUserRegistrationData(): RESULT_FAIL_NO_SIGNED_IN_USER!";
						}
						else if (result == FirebaseDot3dUserManager.RESULT_FAIL_DATABASE_WRITE)
						{
							writeToLog = "sendUserRegistrationData(): RESULT_FAIL_DATABASE_WRITE!";
						}
						else
						{
							writeToLog = "sendUserRegistrationData(): RESULT_FAIL_OTHER_REASON!";
						}
					}
					writeToPlog(writeToLog);
					dismissProgressDialog();
				}
			};
			runOnUiThread(showSuccessToastAndEndProgress);
		}
		return registrationSuccess;
	}

	private void dismissProgressDialog()
	{
		// The field is reset only when a dialog was actually showing, so a later
		// sendUserRegistrationData can open a new one.
		if(mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void handleNoTaskRootPunkBehavior(Intent intent)
	{
		// Closes every activity of the app, starts a new one with the intent that arrived, and
		// ends the process so that instance becomes the task root.
		finishAffinity();
		startActivity(intent);
		System.exit(0);
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int keyAction    = event.getAction();
		int keyCode	     = event.getKeyCode();
		int eventFlags   = event.getFlags();
		int repeatCount  = event.getRepeatCount();

		// Only volume keys go to native code, whose return value tells Android whether the event
		// was consumed; all other keys keep the default handling.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				return handleDispatchedKeyEvents(keyCode, keyAction, eventFlags, repeatCount);
			}
			default:
			{
				return super.dispatchKeyEvent(event);
			}
		}
	}

	public void findImageFile()
	{
		// The chosen image comes back in onActivityResult under PHOTO_REQUEST_CODE and is passed
		// to native code through onReturnedFromFindFile.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				//Create an intent to get image from the gallery
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");

				//Start the intent activity for result
				startActivityForResult(Intent.createChooser(intent, "Select image file to add."), PHOTO_REQUEST_CODE);
			}
		});
	}

	/**
	 * All three modes report back through onActivityResult and onReturnedFromFindFile. The last
	 * parameter is not used, so every file picker shows all types.
	 */
	public void findDataFile(final String labelText,
	                         final boolean directorySearch,
	                         final boolean saveAs,
	                         final String initialDirFilePath,
	                         final String suggestedFileName,
	                         final String unusedFilters)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Folder choice uses the external picker limited to one directory; its result
				// comes back under FOLDER_REQUEST_CODE.
				if(directorySearch)
				{
					ExFilePicker filePicker = new ExFilePicker();
                    filePicker.setCanChooseOnlyOneItem(true);
                    filePicker.setQuitButtonEnabled(true);
                    filePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
                    filePicker.setStartDirectory(initialDirFilePath);
					filePicker.start(Dot3dActivity.this, FOLDER_REQUEST_CODE);
				}
				else
				{
					Intent intent = null;
					if (saveAs)
					{
						// Save mode opens the system create-document screen with the suggested
						// name filled in, while open mode lists only documents that can be opened.
						intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
						intent.putExtra(Intent.EXTRA_TITLE, suggestedFileName);
					}
					else
					{
						intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
					}
					intent.setType("*/*");
					startActivityForResult(Intent.createChooser(intent, labelText), FILE_REQUEST_CODE);
				}
			}
		});
	}

	/**
	 * Maps an incoming intent to a local file path or null; getAction() must be non-null. Branches
	 * are tested in order and the first match decides: octet-stream VIEW, file-scheme VIEW, http
	 * VIEW, the SENDDATA action, and finally any other data URI.
	 */
	public String getFilePathFromIntent(Intent intent)
	{
		String desiredFilePath = null;
		// Octet-stream content is resolved by PTools.filePathFromUri, which is given the cache
		// directory as the place to put a local copy.
		if (intent.getAction().equals("android.intent.action.VIEW") && intent.getType() != null && intent.getData() != null && intent.getType().equals("application/octet-stream") && intent.getData().getEncodedPath() != null)
		{
			desiredFilePath = PTools.filePathFromUri(intent.getData(), CACHED_FILE_STORAGE_DIR, this);
		}
		else if (intent.getAction().equals("android.intent.action.VIEW") && intent.getData() != null && intent.getData().getScheme().equals("file"))
		{
			if (PTools.doesFileNameHaveExtension(PTools.getFileNameFromFileUri(intent.getData()), "dp"))
				desiredFilePath = intent.getData().getPath();
		}
		else if (intent.getAction().equals("android.intent.action.VIEW") && intent.getData() != null && intent.getData().getScheme().equals("http") && intent.getData().getEncodedPath() != null)
		{
			// http links are not loaded.
		}
		else if(intent.getAction().equals("de.ralrazo.SENDDATA") && intent.hasExtra("shared_file_path"))
		{
			Log.i("Dot3dActivity", "getFilePathFromIntent4");
			// Shares from the app's own SENDDATA action carry the path directly in an extra, with
			// no URI lookup.
			desiredFilePath = intent.getStringExtra("shared_file_path");
		}
		else if(intent.getData() != null)
		{
            Log.i("Dot3dActivity", "getFilePathFromIntent5");
            String fileName = PTools.getFileNameFromFileUri(intent.getData());
			// The URI is resolved first and the result dropped afterwards when the name has no
			// ".dp" extension, so only scan files reach native code.
			desiredFilePath = PTools.filePathFromUri(intent.getData(), CACHED_FILE_STORAGE_DIR, this);
			if (!PTools.doesFileNameHaveExtension(fileName, "dp"))
				desiredFilePath = null;
		}
		return desiredFilePath;
	}

	public void openFileExternally(String aFilePath)
	{
		// The extension is everything after the last dot: "/x/scan.ply" gives "ply". With no dot,
		// lastIndexOf gives -1 and the whole path is used, so the MIME lookup will most likely
		// find nothing.
		String extension = aFilePath.substring(aFilePath.lastIndexOf('.') + 1);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String mimeType = mime.getMimeTypeFromExtension(extension);
		File newFile = new File(aFilePath);
        // Opens the file in a new task through a FileProvider URI with a read grant, so the
        // receiving app can read it.
        Uri contentUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".fileprovider", newFile);
		Intent newIntent = new Intent(Intent.ACTION_VIEW);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		newIntent.setDataAndType(contentUri, mimeType);
		newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(newIntent);
	}

	boolean tryUserGoogleSignIn(boolean aSilentMode)
	{
		final Intent signInGoogleIntent = new Intent(this, GoogleSignInActivity.class);
		Log.i("Dot3dActivity", "tryUserGoogleSignIn silent: " + aSilentMode);
		signInGoogleIntent.putExtra("silentMode", aSilentMode);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mSignInData = null;
				startActivityForResult(signInGoogleIntent, GOOGLESIGNIN_REQUEST_CODE);
			}
		});
		// Always true: the sign-in runs in another activity and its outcome reaches native code
		// later through onReturnedFromGoogleSignIn.
		return true;
	}

	String getGoogleSignInEmail()
	{
		// Returns "" until a sign-in has completed and after each new attempt starts, because
		// tryUserGoogleSignIn clears mSignInData.
		if(mSignInData != null)
			return mSignInData[googleSignInDataIndex_email];
		return "";
	}

	String getGoogleSignInDisplayName()
	{
		if(mSignInData != null)
			return mSignInData[googleSignInDataIndex_displayName];
		return "";
	}

	private boolean tryUserFirebaseEmailPWSignIn()
	{
		// Runs the handler on the UI thread and waits on its monitor until it is notified, then
		// reads signInSuccessful; must be called off the UI thread.
		FirebaseSignInHandler signInHandler = new FirebaseSignInHandler(mFirebaseAuth, this);
		boolean result = false;
		synchronized (signInHandler)
		{
			runOnUiThread(signInHandler);
			try
			{
				signInHandler.wait();
				result = signInHandler.signInSuccessful;
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch ends in a native callback, so native code always hears back about a sign-in
		// or picker it started, with success false on cancel.
		if(requestCode == GOOGLESIGNIN_REQUEST_CODE)
		{
			boolean success = resultCode == RESULT_OK;
			String textMessage = "";
			if(success)
			{
				// The returned array is expected to hold at least the four fields named by the
				// index constants; all four are read for the log message.
				mSignInData = data.getStringArrayExtra(GoogleSignInActivity.EXTRA_DATA_TAG);
				textMessage = "Received the following sign in data: \n" + mSignInData[0] + "\n" + mSignInData[1] + "\n" + mSignInData[2] + "\n" + mSignInData[3];
			}
			else
			{
				textMessage = "Google sign in was cancelled!";
			}

			Log.i("Dot3dActivity", textMessage);
			onReturnedFromGoogleSignIn(success);
			Log.i("Dot3dActivity", "onActivityResult release lock.");
		}
		else if(requestCode == PHOTO_REQUEST_CODE)
		{
			boolean success = resultCode == RESULT_OK;
			String desiredFilePath = "";
			if(success)
			{
				Uri uri = data.getData();
                desiredFilePath = PathUtil.getPath(this, uri);
			}
			// An image result that PathUtil cannot resolve is passed on as is; only the file
			// branch below falls back to downloading.
			onReturnedFromFindFile(success, desiredFilePath);
		}
		else if(requestCode == FILE_REQUEST_CODE)
		{
			boolean success = resultCode == RESULT_OK;
			String desiredFilePath = "";
			if(success)
			{
				Uri fileUri = data.getData();

				// When the document URI has no usable local path, or the path does not exist, the
				// content is copied locally under its display name; an empty result from the copy
				// turns the whole result into a failure.
				desiredFilePath = PathUtil.getPath(this, fileUri);
				if(desiredFilePath == null || !new File(desiredFilePath).exists())
				{
					String filename = PathUtil.getDisplayName(this, fileUri);
					desiredFilePath = PathUtil.downloadFromRemote(this, fileUri, filename);
					if(desiredFilePath.isEmpty())
						success = false;
				}
			}
			onReturnedFromFindFile(success, desiredFilePath);
		}
		else if(requestCode == FOLDER_REQUEST_CODE)
		{
			boolean success = resultCode == RESULT_OK;
			String desiredFilePath = "";
			if(success)
			{
                ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
				// The folder path and the first chosen name are joined without an extra separator;
				// an empty selection keeps the path "" while success stays true.
				if (result != null && result.getCount() > 0)
					desiredFilePath = result.getPath() + result.getNames().get(0);
			}
			onReturnedFromFindFile(success, desiredFilePath);
		}
	}

	public boolean isInfipointsInstalled()
	{
		return mIsInfipointsInstalled;
	}

	public void sendToInfipoints(final String localFilePath)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				File exportFile = new File(localFilePath);
				Uri contentUri = FileProvider.getUriForFile(Dot3dActivity.this, getPackageName() + ".fileprovider", exportFile);

				// The receiving app gets the plain local path in an extra, together with the read
				// grant flag.
				Intent infiPointIntent = new Intent("android.intent.action.infipoints.CREATEPRIMITIVES");
				infiPointIntent.putExtra("point_data_path", localFilePath);
				infiPointIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(infiPointIntent);
			}
		});
	}

	public void sendToPlatinumStairlifts(final String localFilePath)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final String integrationPackage = "cloud.vertx.platinum";
				// If the integration package is not installed, a store details page for it is
				// opened instead; the path extra is attached in both cases.
				Intent platinumStairliftsIntent = getPackageManager().getLaunchIntentForPackage(integrationPackage);
				if(platinumStairliftsIntent == null) {
					platinumStairliftsIntent = new Intent(Intent.ACTION_VIEW);
					platinumStairliftsIntent.setData(Uri.parse("market://details?id=" + integrationPackage));
				}
				platinumStairliftsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				platinumStairliftsIntent.putExtra("point_data_path", localFilePath);
				startActivity(platinumStairliftsIntent);
			}
		});
	}

	public void sendLatestScreenShot(String absolutPath)
	{
		// The paths arrive as one string separated by newlines; trailing empty entries are removed
		// by split.
		final String[] pathArray = absolutPath.split("\n");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(pathArray.length > 0)
				{
					// Only the last path is sent: "a.png\nb.png" attaches just "b.png", and an
					// empty last entry sends nothing.
					int len = pathArray.length - 1;
					if(pathArray[len].length() > 0)
					{
						mEmail = new EmailSender(false);
						mEmail.setSubject("ScanCo Scan Data");
						mEmail.setBody("Hi,\n\nPlease see attached for an image of a ScanCo 3D scan, sent from Dot3D on Android. For more information on ScanCo handheld 3D scanning, please visit https://www.scanco.example.\n\nThank you!");
						mEmail.addAttachment(pathArray[len], Dot3dActivity.this);
						mEmail.send(Dot3dActivity.this);
					}
				}
			}
		});
	}

	public void sendAllScreenShots(String absolutPaths)
	{
		final String[] pathArray = absolutPaths.split("\n");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The action follows the raw entry count: "a.png\n\nb.png" splits into three
				// entries and uses SEND_MULTIPLE, with the empty middle one skipped.
				mEmail = new EmailSender(pathArray.length > 1);
				mEmail.setSubject("ScanCo Scan Data");
				mEmail.setBody("Hi,\n\nPlease see attached for images of a ScanCo 3D scan, sent from Dot3D on Android. For more information on ScanCo handheld 3D scanning, please visit https://www.scanco.example.\n\nThank you!");
				for(int i=0; i<pathArray.length; i++)
				{
					if (pathArray[i].length() > 0)
					{
						mEmail.addAttachment(pathArray[i], Dot3dActivity.this);
					}
				}
				mEmail.send(Dot3dActivity.this);
			}
		});
	}

	public void sendDpFile(final String absolutPath)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A single file always goes out as a SEND intent with one stream.
				mEmail = new EmailSender(false);
				mEmail.setSubject("ScanCo Scan Data");
				mEmail.setBody("Hi,\n\nPlease see attached for a ScanCo .DP point cloud file, sent from Dot3D on Android. " +
								"If you haven't done so already, you will also want to download Dot3D to have a look at the data on Windows or Android:\n\n" +
								"Dot3D Edit Direct Download for Windows/Android: https://www.scanco.example/dot3ddl\n" +
								"Activate with free 14-day trial license: https://www.scanco.example/dot3dlic\n\n" +
								"Dot3D View on Google Play for Android: https://www.scanco.example/dot3dview (free viewer, no export)\n\n" +
								"For more information on ScanCo handheld 3D scanning, please visit https://www.scanco.example.\n\nThank you!");
				mEmail.addAttachment(absolutPath, Dot3dActivity.this);
				mEmail.send(Dot3dActivity.this);
			}
		});
	}

	public void sendDpFiles(String absolutPaths)
	{
		final String[] pathArray = absolutPaths.split("\n");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Same entry counting as sendAllScreenShots; if no listed file is readable, send
				// shows nothing.
				mEmail = new EmailSender(pathArray.length > 1);
				mEmail.setSubject("ScanCo Scan Data");
				mEmail.setBody("Hi,\n\nPlease see attached for ScanCo .DP point cloud files, sent from Dot3D on Android. " +
								"If you haven't done so already, you will also want to download Dot3D to have a look at the data on Windows or Android:\n\n" +
								"Dot3D Edit Direct Download for Windows/Android: https://www.scanco.example/dot3ddl\n" +
								"Activate with free 30-day trial license: https://www.scanco.example/dot3dlic\n\n" +
								"Dot3D View on Google Play for Android: https://www.scanco.example/dot3dview (free viewer, no export)\n\n" +
								"For more information on ScanCo handheld 3D scanning, please visit https://www.scanco.example.\n\nThank you!");
				for(int i=0; i<pathArray.length; i++)
				{
					if (pathArray[i].length() > 0) {
						mEmail.addAttachment(pathArray[i], Dot3dActivity.this);
					}
				}
				mEmail.send(Dot3dActivity.this);
			}
		});
	}

	public void setDot3dInfo(final String activationKey, final String calibrationFilePath)
	{
		// The fields are written on the UI thread, so a reader on another thread may still see the
		// old values until the runnable has run.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mActivationKey = activationKey;
				mCalibrationFilePath = calibrationFilePath;
				PLog.i("Set Activation Key, calib. file path: " + mCalibrationFilePath);
			}
		});
	}

	public void quitApp()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.i("Dot3dActivity", "Quit App Requested!");
				// Cached copies of opened files are deleted before the app closes, then the
				// process exits.
				PTools.deleteFolderContent(new File(CACHED_FILE_STORAGE_DIR));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					finishAndRemoveTask();
				else
					finishAffinity();
				System.exit(0);
			}
		});
	}

	private class OrientationCheckRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Polls the display rotation instead of relying on configuration changes and runs
			// mOrientationChangedRunnable only when the value differs from the last poll.
			int newOrientation = getWindowManager().getDefaultDisplay().getRotation();
			if (newOrientation != mDeviceOrientation)
				mOrientationChangedRunnable.run();

			mDeviceOrientation = newOrientation;

			// Reschedules itself every two seconds on the main-looper handler; removeCallbacks in
			// onPause stops the chain.
			mScreenOrientationDetectorHandler.postDelayed(this, 2000);
		}
	}

	public static native String getCPUABI();

	private boolean setupOpenNI2DriverFiles(int maxDepthMillimeters)
	{
		String driverDir = mOpenNiDriverDir;
		// The directory is created and opened up before anything is copied into it.
		makeOpenNIDriverDirectory(driverDir);

		ArrayList<String> filesToCopy = new ArrayList<String>();
		filesToCopy.add("OpenNI.ini");
		filesToCopy.add("PS1080.ini");
		// The two config files are copied from a shared asset folder; the libraries below come
		// from a folder named after the CPU ABI.
		if (!copyFromAssetsToDir(filesToCopy, "openNiFiles", driverDir))
		{
			String errorMessage = "An error occured during copying necessary files.";
			Log.e("Purpleray", errorMessage);
			PTools.toast(errorMessage, this);
			return false;
		}

		// The list is reused for the libraries, so the setPermissions666 loop at the end covers
		// these three files and not the .ini files.
		filesToCopy.clear();
		filesToCopy.add("libOniFile.so");
		filesToCopy.add("libPS1080.so");
		filesToCopy.add("libPSLink.so");
		// Before API 21 only Build.CPU_ABI exists; later releases use the first, preferred entry
		// of SUPPORTED_ABIS.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			if (!copyFromAssetsToDir(filesToCopy, "openNiFiles/" + Build.CPU_ABI, driverDir))
			{
				String errorMessage = "An error occured during copying necessary files.";
				Log.e("Purpleray", errorMessage);
				PTools.toast(errorMessage, this);
				return false;
			}
		}
		else
		{
			if (!copyFromAssetsToDir(filesToCopy, "openNiFiles/" + Build.SUPPORTED_ABIS[0], driverDir))
			{
				final String errorMessage = "An error occured during copying necessary files.";
				Log.e("Purpleray", errorMessage);
				PTools.toast(errorMessage, this);
				return false;
			}
		}

		//Variables
		String path = driverDir + "/PS1080.ini";
		float targetDepth = maxDepthMillimeters;
		// The configured cutoff is 13% beyond the requested depth: 4100 mm becomes 4633 mm in
		// PS1080.ini.
		float scaledTargetDepth = 1.13f * targetDepth;
		int scaledDepthMillimeters = Math.round(scaledTargetDepth);

		try
		{
			//Start MODIFY OpenNI2 config file
			PLog.i("Cutoff depth in the config file will be set to " + scaledDepthMillimeters + " mm.");
			// A field that cannot be replaced is only logged; the depth is still stored and setup
			// continues.
			boolean result = OpenNI2ConfigFileEditor.modifyIntegerField(path, "MaxDepth", scaledDepthMillimeters);
			if (!result)
			{
				String errorString = "Couldn't replace variable in " + path;
				Log.e("Purpleray", errorString);
			}
			// The requested depth, without the 13%, is stored in metres (4100 mm as 4.1) and read
			// back in millimetres by setupNiDriverFiles.
			getPreferences(Context.MODE_PRIVATE).edit().putFloat("OpenNI2MaxDepth", targetDepth / 1000).commit();
		}
		catch(IOException ex)
		{
			String errorMessage = "An IOException occurred while modifiying PS1080.ini";
			Log.e("Purpleray", errorMessage);
			PTools.toast("Could not modify Primesense config file.", this);
			return false;
		}
		//End MODIFY OpenNI2 config file

		// Start MODIFY OpenNI2 dir
		String openNiFilePath = driverDir + "/OpenNI.ini";
		try
		{
			// Each call rewrites OpenNI.ini in place: the placeholder becomes the driver
			// directory, verbosity drops to 0, and logging to console and file is switched on.
			FileContentReplacer.replaceInFile(openNiFilePath, openNiFilePath, "\\$\\{AUTO_ANDROID_DIR\\}", driverDir);
			FileContentReplacer.replaceInFile(openNiFilePath, openNiFilePath, "Verbosity\\=3", "Verbosity=0");
			FileContentReplacer.replaceInFile(openNiFilePath, openNiFilePath, "LogToConsole\\=0", "LogToConsole=1");
			FileContentReplacer.replaceInFile(openNiFilePath, openNiFilePath, "LogToFile\\=0", "LogToFile=1");
		}
		catch(IOException ex)
		{
			String errorMessage = "An IOException occurred while modifying OpenNI.ini";
			Log.e("Purpleray", errorMessage);
			PTools.toast("Could not modify Primesense config file.", this);
			return false;
		}
		// End MODIFY OpenNI2 dir

		for(String fileName : filesToCopy)
			PTools.setPermissions666(driverDir, fileName);
		return true;
	}

	private void makeOpenNIDriverDirectory(String path)
	{
		File dir = new File(path);
		// mkdir creates only the last path element, so the parent, here the app's files directory,
		// must already exist.
		if (!dir.isDirectory())
		{
			if (!dir.mkdir())
			{
				String message = "makeOpenNIDriverDirectory(): Can't create directory!";
				PTools.toast(message, this);
				Log.e("ERROR", message);
			}
		}
		// ownerOnly false grants these rights to all users, not just the app.
		dir.setExecutable(true, false);
		dir.setWritable(true, false);
		dir.setReadable(true, false);
	}

	// Copies the listed asset files into the destination directory. Stops at the first file that fails.
	private boolean copyFromAssetsToDir(ArrayList<String> aFileNameList, final String absolutePathInAssets, final String destinationStorageDir)
	{
		InputStream input = null;
		OutputStream output = null;
		Resources res = getResources();
		AssetManager mgr = res.getAssets();
		// Files are copied in list order and the first failure returns false; files copied before
		// it stay in place.
		for (String fileName : aFileNameList)
		{
			try
			{
				input = mgr.open(absolutePathInAssets + "/" + fileName);
				output = new FileOutputStream(destinationStorageDir + "/" + fileName);

				PTools.copyStreams(input, output);
				output.flush();
				Log.i("Dot3dActivity", fileName + " copyFromAssetsToDir success.");
			} catch (IOException ex)
			{
				ex.printStackTrace();
				Log.i("Dot3dActivity", fileName + " copy from \"" + absolutePathInAssets + "\" to \"" + destinationStorageDir + "\", copyFromAssetsToDir fail.");
				return false;
			} finally
			{
				try
				{
					if (input != null)
						input.close();
				}
				catch (IOException ex)
				{
					Log.i("Dot3dActivity", fileName + " copy from \"" + absolutePathInAssets + "\" to \"" + destinationStorageDir + "\", copyFromAssetsToDir fail.");
					ex.printStackTrace();
				}
				try
				{
					if (output != null)
						output.close();
				}
				catch (IOException ex)
				{
					Log.i("Dot3dActivity", fileName + " copy from \"" + absolutePathInAssets + "\" to \"" + destinationStorageDir + "\", copyFromAssetsToDir fail.");
					ex.printStackTrace();
				}
			}
		}
		return true;
	}

	private String getCommitSha()
	{
		// Takes the text after the last "_" of the native version string, e.g. "1.2.3_abc1234"
		// gives "abc1234"; a string made only of underscores splits into nothing and gives the
		// fallback.
		String[] split = getVersionString().split("_");
		if (split != null && split.length > 0)
			return split[split.length - 1];
		else
			return "xxxxxxx";
	}

	private String getVersionedCrashDumpDir()
	{
		// Crash dumps are grouped in one subfolder per build identifier under the base directory.
		return NATIVE_CRASH_DUMP_DIR_BASE + "/" + getCommitSha();
	}

	private void printMemoryInfo()
	{
		MemoryInfoTask task = new MemoryInfoTask();

		// Runs the task directly on the calling thread, so no wait is needed and its notify finds
		// no waiter.
		task.run();

		PLog.i("============ MEMORY INFO ============");
		PLog.i("   MemInfo Available: " + task.availableMemory);
		PLog.i("   MemInfo Total: " + task.totalMemory);
	}

	private boolean setupNiDriverFiles()
	{
		for (int abiIndex = 0; abiIndex < Build.SUPPORTED_ABIS.length; abiIndex++)
			PLog.i("Supported ABI: " + Build.SUPPORTED_ABIS[abiIndex]);

		int recommendedMaxDepth = (int) primesenseLargestOkDepth;
		int currentMaxDepth;
		// The stored value is in metres and converted back to whole millimetres: 4.1 becomes 4100.
		// Without a stored value the default depth is used.
		if (getPreferences(Context.MODE_PRIVATE).contains("OpenNI2MaxDepth"))
			currentMaxDepth = Math.round(getPreferences(Context.MODE_PRIVATE).getFloat("OpenNI2MaxDepth",
				(primesenseLargestOkDepth / 1000.f)) * 1000.f);
		else
			currentMaxDepth = recommendedMaxDepth;

		return setupOpenNI2DriverFiles(currentMaxDepth);
	}

	public void updateFileSystem(String path)
	{
		// Every "/sdcard" in the path is replaced by the real external storage root. A path that
		// does not exist throws a RuntimeException instead of being scanned.
		String fullPath = path.replace("/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
		File file = new File(fullPath);
		if (file.exists())
		{
			MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener()
			{
				@Override
				public void onScanCompleted(String p, Uri u)
				{
					Log.i("ExternalStorage", "Scanned " + p + ":");
					Log.i("ExternalStorage", "-> uri=" + u);
				}
			};
			// Folders and files are scanned with different MIME strings; the listener only logs
			// the result.
			if (file.isDirectory())
				MediaScannerConnection.scanFile(this, new String[]{fullPath}, new String[]{"folder"}, listener);
			else
				MediaScannerConnection.scanFile(this, new String[]{fullPath}, new String[]{"file"}, listener);
		}
		else
			throw new RuntimeException("updateFileSystem(): Could not find the file or folder provided!");
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1)
	{
		return;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Gyroscope readings are rotated into the device's axis layout and kept; gravity readings
		// are remapped and forwarded to native code on every event.
		if(event.sensor == mGyroscope)
		{
			// The first two events after startGyro are stored as zero and do not release the
			// waiter, so startGyro returns only from the third event on.
			if(mGyroscopeCounter < 2)
			{
				mGyroscopeValues[0] = 0;
				mGyroscopeValues[1] = 0;
				mGyroscopeValues[2] = 0;
			}
			else
			{
				if(mDeviceUsed != null)
				{
					// The device's integer 3x3 matrix is applied to the raw vector, which permutes
					// or flips axes; a row of (0, 1, 0) puts the raw y rate into that output axis.
					int[][] mat = mDeviceUsed.getGyroRotationTransform();
					mGyroscopeValues[0] = mat[0][0] * event.values[0] + mat[0][1] * event.values[1] + mat[0][2] * event.values[2];
					mGyroscopeValues[1] = mat[1][0] * event.values[0] + mat[1][1] * event.values[1] + mat[1][2] * event.values[2];
					mGyroscopeValues[2] = mat[2][0] * event.values[0] + mat[2][1] * event.values[1] + mat[2][2] * event.values[2];

                    // In reverse landscape the x and y rates are negated to match the ROTATION_90
                    // layout.
                    if (mDeviceOrientation == Surface.ROTATION_270) {
                        mGyroscopeValues[0] = -mGyroscopeValues[0];
                        mGyroscopeValues[1] = -mGyroscopeValues[1];
                    }
				}
				else
				{
					PLog.e("Getting gyro feed but do not know device yet");
				}

				// Released only once per start, so repeated readings never add extra permits to
				// the semaphore.
				if (mWaitForFirstGyroResult)
				{
					mWaitForFirstGyroResult = false;
					mWaitForFirstGyroResultSemaphore.release();
				}
			}
			mGyroscopeCounter++;
		}
		else if(event.sensor == mGravity)
		{
			// Raw x and y are swapped for the native frame: (0.1, 9.7, 0.5) becomes (9.7, 0.1,
			// 0.5), and at ROTATION_270 it is (-9.7, -0.1, 0.5).
			mGravityValues[0] = event.values[1];
			mGravityValues[1] = event.values[0];
			mGravityValues[2] = event.values[2];

            if(mDeviceOrientation == Surface.ROTATION_270)
            {
                mGravityValues[0] = -mGravityValues[0];
                mGravityValues[1] = -mGravityValues[1];
            }

			// Every gravity event reaches native code, the first one included, unlike the
			// gyroscope path.
			javaGravityUpdate(mGravityValues[0], mGravityValues[1], mGravityValues[2]);
			if (mWaitForFirstGravityResult)
			{
				mWaitForFirstGravityResult = false;
				mWaitForFirstGravityResultSemaphore.release();
			}
		}
	}

	public void startGyro()
	{
		// Blocks the calling thread until the first usable gyroscope reading arrives or the start
		// is skipped; it must not be called on the UI thread, which has to run the posted
		// registration.
		final Sensor gyro = mGyroscope;
		final SensorEventListener eventListener = this;

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// An already running gyroscope releases the waiter at once, so a second startGyro
				// does not block.
				if(mGyroIsStarted)
				{
					mWaitForFirstGyroResult = false;
					mWaitForFirstGyroResultSemaphore.release();
					return;
				}

				// Without a gyroscope the waiter is released at once and nothing is registered.
				if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE))
				{
					PLog.i("No gyroscope present, skip start up!");
					mWaitForFirstGyroResult = false;
					mWaitForFirstGyroResultSemaphore.release();
					return;
				}

				mWaitForFirstGyroResult = true;

				final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				// 30000 µs asks for roughly 33 readings per second; the counter is reset so the
				// first two readings are zeroed again after each start.
				sensorManager.registerListener(eventListener, gyro, 30000);
				mGyroscopeCounter = 0;
				mGyroIsStarted = true;
			}
		});
		try
		{
			// Any exception, an interrupt included, is swallowed and the method just returns.
			mWaitForFirstGyroResultSemaphore.acquire();
		}
		catch (Exception e) {}

	}

	public void stopGyro()
	{
		final Sensor gyro = mGyroscope;
		final SensorEventListener eventListener = this;
		// Does not wait: the listener is removed and the flag cleared later on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensorManager.unregisterListener(eventListener, gyro);
				mGyroIsStarted = false;
			}
		});

	}

	void startGravity()
	{
		final Sensor gravity = mGravity;
		final SensorEventListener eventListener = this;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(mGravityIsStarted)
				{
					mWaitForFirstGravityResult = false;
					mWaitForFirstGravityResultSemaphore.release();
					return;
				}

				// Gravity is only started when both an accelerometer and a gyroscope are reported,
				// because the gravity sensor is usually derived from them.
				if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE))
				{
					PLog.i("No accelerometer or gyro present, skip start up!");
					mWaitForFirstGravityResult = false;
					mWaitForFirstGravityResultSemaphore.release();
					return;
				}

				mWaitForFirstGravityResult = true;

				PLog.i("Starting Gravity Sensor");
				final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				// Asks for a 30000 µs sampling period and allows the system to batch readings for
				// up to 15000 µs.
				sensorManager.registerListener(eventListener, gravity, 30000, 15000);
				mGravityIsStarted = true;
			}
		});
		try
		{
			// As in startGyro, the caller blocks until the first reading or an immediate release,
			// and interrupts are swallowed.
			mWaitForFirstGravityResultSemaphore.acquire();
		}
		catch (Exception e) {}

	}
	void stopGravity()
	{
		PLog.i("stopGravity()");
		final Sensor gravity = mGravity;
		final SensorEventListener eventListener = this;
		// Unregisters without waiting, so a quick startGravity afterwards may still see
		// mGravityIsStarted true and return at once.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				PLog.i("Stopping Gravity Sensor");
				final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensorManager.unregisterListener(eventListener, gravity);
				mGravityIsStarted = false;
			}
		});
	}

	void setupOpenNISensorUSBConnection()
	{
		// The manager reports attach, detach and permission results through the action set below;
		// tryConnectToDevice at the end handles a sensor that is already plugged in.
		mUsbConnectionManager = new UsbConnectionManager(this);
		mUsbConnectionManager.setConnectionChangedAction(new UsbConnectionManager.OnConnectionChangedAction()
		{
			@Override
			public void onConnection(UsbDevice usbDevice)
			{
				PLog.i("mUsbConnectionManager onConnection");

				// The open happens 500 ms after the connection notice; new Handler() binds to the
				// looper of the thread running this callback.
				Runnable action = new Runnable() {
					@Override
					public void run() {
						// The device reference can be null if the callback fired without a device,
						// so nothing is opened then.
						if (usbDevice == null) {
							PLog.e("onHaveUsbPermission() called without USB device or without permissions. This shouldn't happen. Was there a rapid connect/disconnect?");
							return;
						}


						final int vendorId = usbDevice.getVendorId();
						final int productId = usbDevice.getProductId();
						final int deviceId = usbDevice.getDeviceId();
						try {
							final UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
							// The open connection is kept in a field so onDisconnection can close
							// it; its file descriptor is what the native driver uses.
							mSensorUsbDeviceConnection = usbManager.openDevice(usbDevice);
							mSensorFileDescriptor = mSensorUsbDeviceConnection.getFileDescriptor();
						}
						catch(Exception ex)
						{
							PLog.e("Could not open USB file. Has it been disconnected?");
							return;
						}
						PLog.i("Sensor FD: " + mSensorFileDescriptor);
						PLog.i("Sensor Name: " + usbDevice.getDeviceName());

						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
							PLog.i("Config count: " + usbDevice.getConfigurationCount());
						}

						// creating faux USBFS structure
						if(vendorId != UsbConnectionManager.VENDOR_INTEL) {
							// Non-Intel sensors get a faux sysfs tree and a usbfd.txt file,
							// written before native code is told about the connection so the
							// driver finds both.
							try {
								PTools.createFauxSysfsUSB(fauxSysfsUSBDir, usbDevice, mSensorUsbDeviceConnection, 1);
								String usbResultFilename = Environment.getExternalStorageDirectory().getPath() + "/usbfd.txt";
								FileWriter writer = new FileWriter(usbResultFilename);
								PrintWriter printWriter = new PrintWriter(writer);

								// One line "vendor product fd dir"; vendor 100, product 200 and fd
								// 42 would give "100 200 42" followed by the faux directory.
								printWriter.printf("%d %d %d %s%n", vendorId, productId, mSensorFileDescriptor, fauxSysfsUSBDir);
								printWriter.close();
							} catch(IOException ex)
							{
								PLog.i("Couldn't create usbfd file. USB sensor driver will likely fail.");
							}
						}

						// The USB device id, as text, identifies the sensor to native code; the
						// last argument points the driver at the prepared OpenNI.ini.
						final String usbID = "" + deviceId;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								onJavaSensorConnected(vendorId, productId, usbID, "", mOpenNiDriverDir + "/OpenNI.ini");
							}
						});
					}
				};

				Handler handler = new Handler();
				handler.postDelayed(action, 500);
			}

			@Override
			public void onDisconnection(UsbDevice usbDevice)
			{
				PLog.i("mUsbConnectionManager onDisconnection");

				// Ids are read in the callback and native code is told about the removal before
				// the connection is closed and cleared.
				final int vendorId = usbDevice.getVendorId();
				final int productId = usbDevice.getProductId();
				final String usbID = "" + usbDevice.getDeviceId();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onJavaSensorDisconnected(vendorId, productId, usbID);
						if (mSensorUsbDeviceConnection != null)
						{
							mSensorUsbDeviceConnection.close();
							mSensorUsbDeviceConnection = null;
						}
					}
				});
			}

			@Override
			public void onPermissionDenied()
			{
				PLog.i("mUsbConnectionManager::onPermissionDenied");
			}
		});
		PLog.i(mUsbConnectionManager.tryConnectToDevice() ? "Have Connection" : "Don't have Connection");
	}

	void setupRealSenseUSBConnection()
	{
		// RsContext.init must come before the RsContext is created; attaching and detaching
		// cameras later arrive through the listener set below.
		RsContext.init(getApplicationContext());

		mRsContext = new RsContext();
		mRsContext.setDevicesChangedCallback(new DeviceListener()
		{
			@Override
			public void onDeviceAttach()
			{
				PLog.i("setupRealSenseUSBConnection() onDeviceAttach");
				// Waits 500 ms after an attach before querying the camera; setRealSenseDevice
				// retries further if the list is still empty.
				Runnable action = new Runnable()
				{
					@Override
					public void run()
					{
						setRealSenseDevice();
					}
				};

				// Uses the looper of the thread delivering the attach callback, as in the OpenNI
				// path.
				Handler handler = new Handler();
				handler.postDelayed(action, 500);
			}

			@Override
			public void onDeviceDetach()
			{
				// Native code hears about a detach only if a camera had been accepted; the
				// identifier and product id are always cleared, so the next attached camera can be
				// accepted.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mConnectedRealSenseDeviceIdentifier != null)
						{
							onJavaSensorDisconnected(UsbConnectionManager.VENDOR_INTEL, mConnectedRealSenseProductID, mConnectedRealSenseDeviceIdentifier);
						}
						else
						{
							PLog.e("onDeviceDetach() called but no camera ID was set!");
						}

						mConnectedRealSenseDeviceIdentifier = null;
						mConnectedRealSenseProductID = 0;
					}
				});
			}
		});

		// A camera plugged in before setup starts is handled right away, since no attach event
		// will come for it.
		DeviceList devList = mRsContext.queryDevices();
		int deviceCount = devList.getDeviceCount();
		if (deviceCount > 0)
		{
			setRealSenseDevice();
		}
		else
			PLog.i("RealSense: queryDevices() hasn't found any devices!");
	}

	private void setRealSenseDevice()
	{
		int deviceCount = 0;
		DeviceList list = null;
		int tries = 0;
		// Up to ten queries 300 ms apart, about three seconds at most; each sleep blocks the
		// thread this runs on.
		while(deviceCount <= 0 && tries < 10)
		{
			list = mRsContext.queryDevices();
			deviceCount = list.getDeviceCount();
			tries++;

			if(deviceCount <= 0)
			{
				try
				{
					PLog.i("No RS Devices yet. Trying again shortly.");
					Thread.sleep(300);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		if(deviceCount <= 0)
		{
			PLog.i("setRealSenseDevice(): Device Count is 0!");
			return;
		}

		list.foreach(new DeviceCallback()
		{
			@Override
			public void onDevice(Device device)
			{
				// Check if we already have a RealSense
				if(mConnectedRealSenseDeviceIdentifier != null)
				{
					// Only one camera is handed to native code at a time; others are ignored until
					// a detach clears the identifier.
					PLog.i("RealSense onDevice(): Already have " + mConnectedRealSenseDeviceIdentifier);
					return;
				}

				String productID = device.getInfo(CameraInfo.PRODUCT_ID);
				String version   = device.getInfo(CameraInfo.NAME);
				String serialNum = device.getInfo(CameraInfo.SERIAL_NUMBER);

				PLog.i("Connected Camera " + version + ", " + productID + ", " + serialNum);

				// The product id text is read as hexadecimal, e.g. "00FF" becomes 255, before the
				// supported-device check.
				int pid = Integer.parseInt(productID, 16);
				if (UsbConnectionManager.isSupportedRealsenseDevice(UsbConnectionManager.VENDOR_INTEL, pid))
				{
					// The serial number serves both as the identifier native code uses and as the
					// serial number argument.
					mConnectedRealSenseDeviceIdentifier = serialNum;
					mConnectedRealSenseProductID = pid;
					final int productId = mConnectedRealSenseProductID;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onJavaSensorConnected(UsbConnectionManager.VENDOR_INTEL, productId, mConnectedRealSenseDeviceIdentifier, mConnectedRealSenseDeviceIdentifier, "");
						}
					});
				}
				else
				{
					PLog.e("Connected Camera " + version + ", " + pid + " is not supported!");
				}
			}
		});
	}

	public void setupUSBSensorConnections()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// OpenNI is set up only when its driver files were prepared in onCreate; RealSense
				// is always tried.
				if(mSupportsOpenNi)
					setupOpenNISensorUSBConnection();
				setupRealSenseUSBConnection();
			}
		});
	}

	private void showPrivacyPolicyDlgIfNecessary()
	{
		// Posted so native code can trigger the dialog from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showPrivacyPolicyDialogForFirstTime();
			}
		});
	}

	void showPrivacyPolicyDialogForFirstTime()
	{
		// Shown only once per install: the preference is set as soon as the dialog has been shown,
		// whether or not OK is pressed.
		if (getPreferences(Context.MODE_PRIVATE).getBoolean("HaveShownPP", false))
			return;

		String message1 = "ScanCo is committed to protecting your private information.\n"
		+ "You can find a link to our privacy policy below and in the Settings --> About dialog.\n\n"
		+ "https://www.scanco.example/privacypolicy.html";

		SpannableString messageContent = new SpannableString(message1);
		Linkify.addLinks(messageContent, Linkify.ALL);

		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		})
		.setMessage(messageContent)
		.create();

		dialog.show();
		// The message view exists only after show(); LinkMovementMethod makes the linkified text
		// clickable.
		TextView messageView = dialog.findViewById(android.R.id.message);
		messageView.setMovementMethod(LinkMovementMethod.getInstance());

		getPreferences(Context.MODE_PRIVATE).edit().putBoolean("HaveShownPP", true).commit();
	}

	private void turnAnalyticsOnOrOff(final boolean on)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				PLog.i("USER TURNING ANALYTICS ON/OFF: " + on);

				// Only crash reporting and a stored preference are switched; analytics collection
				// itself is controlled through GAEnable.
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(on);
				getPreferences(Context.MODE_PRIVATE).edit().putBoolean("AnalyticsTurnedOn", on).commit();
			}
		});
	}

	void unlockScreenOrientation()
	{
		// Each orientation helper blocks until the UI thread has made the request; an interrupt is
		// swallowed and the method returns. Calling it on the UI thread would block for good,
		// because the posted runnable could not run.
		final Semaphore sema = new Semaphore(0);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				sema.release();
			}
		});
		try
		{
			sema.acquire();
		}
		catch (Exception e) {}
	}

	void lockScreenOrientationLandscape()
	{
		final Semaphore sema = new Semaphore(0);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				sema.release();
			}
		});
		try
		{
			sema.acquire();
		}
		catch (Exception e) {}
	}

	void	lockScreenOrientationPortrait()
	{
		final Semaphore sema = new Semaphore(0);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				sema.release();
			}
		});
		try
		{
			sema.acquire();
		}
		catch (Exception e) {}
	}


	/**
	 * The wake lock is reference-counted, so the isHeld checks keep repeated wakeLock calls from
	 * stacking acquires that one wakeUnLock could not undo.
	 */
	void wakeLock()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Acquired without a timeout, so it stays held until wakeUnLock or onDestroy
				// releases it.
				if(!wakeLock.isHeld())
				{
					wakeLock.acquire();
				}
			}
		});
	}

	void wakeUnLock()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(wakeLock.isHeld())
				{
					wakeLock.release();
				}
			}
		});
	}
}
