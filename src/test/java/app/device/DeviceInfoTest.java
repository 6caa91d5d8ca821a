/*
 * Robolectric test of DeviceInfo.getRequestParams. With no user stored, the map holds neither
 * email nor user_id. Once user_email and user_id are in default preferences, they appear when the
 * argument is true and are left out when it is false. The test also checks the device JSON that
 * the params carry.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void requestParamsCarryTheStoredUserOnlyWhenPresent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfo deviceInfo = new DeviceInfo(context);

        Map<String, String> anonymous = deviceInfo.getRequestParams(true);
        assertFalse(anonymous.containsKey("email"));
        assertFalse(anonymous.containsKey("user_id"));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("user_email", "ann@mail.example").putString("user_id", "7").commit();
        Map<String, String> params = deviceInfo.getRequestParams(true);
        assertEquals("ann@mail.example", params.get("email"));
        assertEquals("7", params.get("user_id"));
        assertFalse(deviceInfo.getRequestParams(false).containsKey("email"));

        // The expected id is the MD5 of the user id, manufacturer and model joined by single
        // spaces, shown as 32 lowercase hex digits. %032x restores the leading zeros that
        // BigInteger's value would drop.
        byte[] digest = MessageDigest.getInstance("MD5").digest(("7 " + Build.MANUFACTURER + " " + Build.MODEL).getBytes());
        String expectedId = String.format("%032x", new BigInteger(1, digest));
        // The device entry is a JSON string inside the params map, parsed here to read its fields.
        JSONObject device = new JSONObject(params.get("device"));
        assertEquals(expectedId, device.getString("mobile_device_id"));
        assertEquals("A", device.getString("mobile_device_os"));
        // Only non-empty is checked, since the app name comes from the build's resources.
        assertTrue(device.getString("app_name").length() > 0);
    }
}
