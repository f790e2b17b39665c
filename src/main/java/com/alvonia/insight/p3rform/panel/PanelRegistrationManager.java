package com.alvonia.insight.p3rform.panel;

import android.content.Context;
import android.os.AsyncTask;

import com.alvonia.insight.p3rform.AppSettings;
import com.umlaut.crowd.net.WebApiClient;
import com.umlaut.crowd.net.WebApiResponse;
import com.umlaut.crowd.utils.JsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class handles the panel registration process.
 * - registering the panel code of a given user.
 * - matching the panel registration of a user with the user's guid for use in targeting campaigns to panel participants.
 */
public class PanelRegistrationManager {

	/** Class TAG is TAG + Class Name */
	private static final String TAG = PanelRegistrationManager.class.getSimpleName();
	
	/** The singleton instance of this class. */
	private static PanelRegistrationManager sInstance = new PanelRegistrationManager();

	/** Application settings from shared preferences */
	private AppSettings mSettings;
	
    /**
     * Initialize this class
     * @param context The context to use
     */
    public static void init(Context context) {
        // Setup member variables
    	sInstance.mSettings = new AppSettings(context);
        
        // Check for any already existing guid that still needs to be registered,
        // as well as any additional panel registration code that may have been set.
		registerCachedGuid();
    }

    /**
     * Parses a given code for validity.
     * @param code The code that shall be checked for validity
     * @return true/false
     */
    public static boolean isValidCode(String code) {
        // Check if code length is not 10
        if (code.length() != 10)
            return false;

        // Special Code "7770007770"
        if (code.equals("7770007770")) {
    		// This one code is accepted as it stands, without the checksum test.
    		return true;
        } else {
            // Get first 2 digits of code
            String sCheckTocken = code.substring(0, 2);

            // Get the next remaining digits of code
            String sCheckString = code.substring(2);

            // Caluclate the checksum
            String sTestTocken = "";
            try {
                // The token is hex characters 0 and 5 of the SHA-1 of the last 8 characters. It
                // must equal the first 2 characters exactly, so uppercase hex in a code never
                // matches.
                int[] index = {0, 5};
				sTestTocken = sha1(sCheckString, index);
			} catch (NoSuchAlgorithmException e) {
				// Checksum calculation failed.
				e.printStackTrace();
				// Without SHA-1, no code except the special one can be accepted.
				return false;
			}

			// Check token
            return sTestTocken.equals(sCheckTocken);

        }
    }

    /**
     * Returns the sha1 hash of the given input encoded as UTF-8. The resulting hash string is truncated to the
     * characters returned by taking charAt(x) from the hex string using the array arrIndex as index.
     * @param input The input to be hashed
     * @param arrIndex array of index numbers for retrieving final hash value
     * @return The truncated sha1 hash of the given input
     * @throws NoSuchAlgorithmException
     */
    private static String sha1(String input, int[] arrIndex) throws NoSuchAlgorithmException {
		// Calculate the sha1 hash of the given input.
		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");

		// Convert the given input to a UTF-8 encoded byte array
		byte[] result = null;
		try {
			// Hashing UTF-8 bytes gives the same token whatever the device's default charset is.
			result = messageDigest.digest(input.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Should never happen
			e.printStackTrace();
			// An empty result never equals the 2-character token, so the code is rejected.
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			// The & 0xff stops negative bytes from becoming negative numbers. Adding 0x100 forces
			// three hex digits, and substring(1) keeps the zero-padded last two. For example, 0x0A
			// gives 266, then "10a", then "0a"; 0xFF gives 511, then "1ff", then "ff".
			sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
		}
		// 20 digest bytes give 40 lowercase hex characters.
		String resultString = sb.toString();
		
		StringBuffer finalResult = new StringBuffer();
		for (int nextCharIndex : arrIndex) {
			// Out-of-range indexes are skipped, so the result can be shorter than arrIndex.
			if (nextCharIndex < resultString.length()) {
				finalResult.append(resultString.charAt(nextCharIndex));
			}
		}
		
		// Return the truncated hash of the given input
		return finalResult.toString();
	}
    
    /**
     * If there is a panel registration manager cached guid then let's do the registration.
     */
	public static void registerCachedGuid() {
		// The request copies the settings at this moment, so later changes do not affect a task
		// already started. This needs init to have run first, otherwise mSettings is null.
		PanelRegistrationRequest registrationRequest = new PanelRegistrationRequest();
		registrationRequest.guid = sInstance.mSettings.getPanelRegistrationManagerCachedGuid();
		registrationRequest.code = sInstance.mSettings.getPanelRegistrationCode();
		// A send starts only when both a code and a guid are stored. Either may be stored first;
		// the call that stores the second one triggers the send.
		boolean isRegistrationNeeded = (registrationRequest.code.length() > 0) & (registrationRequest.guid.length() > 0);
		if (isRegistrationNeeded) {
			// this will be executed in the thread pool.
			new RegisterGuidTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, registrationRequest);
		}
	}
    
    /**
     * Register a guid with a panel registration code on the webAPI.
     */
	public static void registerGuid(String guid) {
		// Set guid in settings
		sInstance.mSettings.setPanelRegistrationManagerCachedGuid(guid);
		// Start registration process.
		registerCachedGuid();
	}

    /**
     * Start a new panel registration.
     */
	public static void startPanelRegistration(String code, String guid) {
		// save guid and code to shared preferences
		sInstance.mSettings.setPanelRegistrationManagerCachedGuid(guid);
		sInstance.mSettings.setPanelRegistrationCode(code);
		// Start registration process.
		registerCachedGuid();
	}

	/** Stores the panel registration code and starts the registration if needed. */
	public static void setPanelRegistrationCode(String code) {
		// Store the user's panel registration code.
		sInstance.mSettings.setPanelRegistrationCode(code);
		// Now we can check if registration is needed (but that may take some time to complete)
		// and let the AsyncTask do it's work.
		registerCachedGuid();
	}

	/**
	 * An AsyncTask that sends a panel registration request to the web API.
	 */
	private static class RegisterGuidTask extends AsyncTask<PanelRegistrationRequest, Void, Boolean> {
		/**
		 * Returns false for a missing request, an IOException, a non-200 status, an unparsable
		 * body or success=false. Each of these leaves the guid cached for the next
		 * registerCachedGuid call.
		 */
		@Override
		protected Boolean doInBackground(PanelRegistrationRequest... params) {
			// Is there an panel registration request object on our parameter list?
			if ((params == null) || (params.length == 0))
				return false;
			// Get the objects.
			PanelRegistrationRequest request = params[0];
			try {
				@SuppressWarnings("deprecation")
				WebApiResponse response = WebApiClient.sendJsonRequest(WebApiClient.RequestMethod.POST, "https://panel-api.example/uget/v1/panel/register", request);
				if (response.responseCode == 200) {
					PanelRegistrationResponse responseObj = JsonUtils.fromJson(response.content, PanelRegistrationResponse.class);
					if (responseObj != null) {
						return responseObj.success;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (IOException e) {
				// Error occured
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Runs on the main thread. Only a confirmed success clears the guid. The code stays
			// stored, so a later registerGuid with a new guid registers it under the same code.
			if (success == true) {
				// we just had a successful registration. So clear the guid,
				// so we know we don't need do this again in the future.
				sInstance.mSettings.setPanelRegistrationManagerCachedGuid("");
			}
		}
	}
	
}
