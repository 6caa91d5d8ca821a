/*
 * Reads the signed-in user's id and email from the app's default shared preferences and turns
 * them, with build and package details, into identifiers and request parameters. getDeviceId
 * hashes the stored user id with the manufacturer and model, so the id changes whenever the stored
 * user id changes. getRequestParams and getDeviceJson both reuse that id. getRequestParams also
 * reuses getAppVersion.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sylavex.study.resources.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
	public Context context;
	public SharedPreferences prefs;
	public String fcmSentKey = "fcm_id_sent_after_login";
	public String lastSyncKey = "last_sync";
	public String installDateKey = "install_date";

	public DeviceInfo(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}


	public String getAppVersion()
	{
		String appVersion = "";

		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
			Log.i("Package Version", appVersion + "");
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// A missing own package ends in an unchecked exception rather than an empty version.
			throw new RuntimeException("Could not get package name: " + e);
		}

		return appVersion;
	}


	public String getDeviceJson()
	{
		JSONObject deviceInfo = new JSONObject();
		try
		{
			deviceInfo.put("device_id", getDeviceId());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return deviceInfo.toString();
	}

	public Map<String, String> getRequestParams(boolean withEmail)
	{
		Map<String, String> params = new HashMap<>();

		// Email is added only when the caller asks for it and a non-empty one is stored.
		if(withEmail && !getUserEmail().isEmpty())
		{
			params.put("email", getUserEmail());
		}

		if(!getUserId().isEmpty())
		{
			params.put("user_id", "" + getUserId());
		}

		JSONObject deviceObj = new JSONObject();

		try
		{
			// Manufacturer and model are joined with no separator, unlike in getDeviceId.
			deviceObj.put("device", Build.MANUFACTURER + Build.MODEL);
			deviceObj.put("app_name", context.getString(R.string.app_name));
			deviceObj.put("app_version", getAppVersion());
			deviceObj.put("mobile_device_id", getDeviceId());
			deviceObj.put("mobile_device_name", Build.BRAND);
			deviceObj.put("mobile_device_os", "A");
			deviceObj.put("mobile_device_os_version", Build.VERSION.SDK_INT + "");
		}
		catch(Exception e)
		{
			// This also catches the RuntimeException from getAppVersion, leaving only the keys put
			// before the failure.
			e.printStackTrace();
		}

		// The "device" entry is always present, even when the JSON above is incomplete.
		params.put("device", deviceObj.toString());

		return params;
	}


	public String getTodayDate()
	{
		Date date = new Date();
		// Uses the default locale and time zone; the result is day-month-year with dashes.
		SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yyyy");
		return ft.format(date);
	}


	// Lowercase hex MD5 of user id, manufacturer and model; empty if MD5 is unavailable
	public String getDeviceId()
	{
		// With no stored user id, the hash input starts with a space.
		String userInfo = getUserId() + " " + Build.MANUFACTURER + " " + Build.MODEL;
		MessageDigest md;
		String deviceId = "";
		try
		{
			md = MessageDigest.getInstance("MD5");
			md.update(userInfo.getBytes());
			byte byteData[] = md.digest();
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < byteData.length; i++)
			{
				// Masking turns a signed byte into 0..255, so -1 gives "ff", not "ffffffff".
				String hex = Integer.toHexString(0xff & byteData[i]);
				// Padding makes 0x0a "0a", so the 16 digest bytes always give 32 hex characters.
				while(hex.length() < 2)
				{
					hex = "0" + hex;
				}
				sb.append(hex);
			}
			deviceId = sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return deviceId;
	}

	public String getAuthKey()
	{
		// Missing values come back as an empty string, not null.
		return prefs.getString("auth_key", "");
	}

	public String getUserEmail()
	{
		return prefs.getString("user_email", "");
	}

	public String getUserId()
	{
		return prefs.getString("user_id", "");
	}
}
