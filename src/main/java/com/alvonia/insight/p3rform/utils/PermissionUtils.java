package com.alvonia.insight.p3rform.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvonia.insight.p3rform.R;

/**
 * Util class for urgent permission management.
 */
public class PermissionUtils {

    /**
     * Callers compare against this in onRequestPermissionsResult to recognise the results of these
     * requests.
     */
    public static final int REQUEST_CODE = 2448;

    /**
     * The permissions that are needed for the application to run, below Android 10.
     */
    private static final String[] PERMISSIONS = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * The permissions that are needed for the application to run, 29 or later.
     */
    private static final String[] PERMISSIONS_Q = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * The permission list is chosen by API level. Keep both lists complete, because only one of
     * them is checked on a given device.
     */
    private static String[] getPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PERMISSIONS_Q : PERMISSIONS;
    }

    /**
     * Check if all permissions are granted.
     * @param activity <i>AppCompatActivity</i> activity in which is called
     * @return true if the permissions are granted
     */
    public static boolean allPermissionsGranted(final AppCompatActivity activity) {
        // Below API 23 permissions are granted at install time, so this always returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission: getPermissions()) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Check if all permissions are granted and if not => ask for them.
     * @param activity <i>AppCompatActivity</i> activity which calls this method
     * @param firstTimeAsked <i>boolean</i> true to show the explanation dialog before asking for permissions
     */
    public static void checkAndRequestPermissions(AppCompatActivity activity, boolean firstTimeAsked) {
        if(!allPermissionsGranted(activity)) {
            // The explanation is shown on the first request, or when the system reports that any
            // permission was denied before. Otherwise the system dialog is requested directly.
            boolean displayRationale = firstTimeAsked;
            for (String permission : getPermissions()) {
                if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    displayRationale = true;
                    break;
                }
            }
            if(displayRationale) {
                permissionExplanationDialog(activity, false);
            } else {
                requestPermission(activity, getPermissions(), REQUEST_CODE);
            }
        }
    }

    /**
     * Create and display a explanation dialog for the user.
     * @param activity <i>AppCompatActivity></i> the activity which is calling this method
     * @param doAfterFirstTime <i>boolean</i> true if it is not the first time
     */
    public static void permissionExplanationDialog(final AppCompatActivity activity, boolean doAfterFirstTime) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        // Back presses and outside taps cannot dismiss this dialog; the user must continue or
        // exit.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setTitle(R.string.runtime_permission_title);

        // The string resource may contain HTML markup.
        dialogBuilder.setMessage(Html.fromHtml(activity.getString(R.string.runtime_permission_explanation)));

        // With doAfterFirstTime set, the positive button opens the system settings page for the
        // app and finishes the calling activity. It does not request the permissions again.
        if (doAfterFirstTime) {
            dialogBuilder.setPositiveButton(R.string.runtime_permission_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAndroidAppSettings(activity);
                    activity.finish();
                }
            });
        } else {
            dialogBuilder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    requestPermission(activity, getPermissions(), REQUEST_CODE);
                }
            });
        }

        // Leaving without granting closes the calling activity.
        dialogBuilder.setNegativeButton(R.string.generic_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        dialog.show();
    }

    /**
     * Ask for multiple permissions.
     * @param activity <i>AppCompatActivity</i> the activity which calls this method
     * @param permission <i>String[]</i> a list of permissions to ask for
     * @param id <i>int</i> the id of the request
     */
    private static void requestPermission(AppCompatActivity activity, final String[] permission, int id) {
        ActivityCompat.requestPermissions(activity, permission, id);
    }

    /**
     * Start settings activity of the application to manage the application permissions.
     * @param context <i>Context</i> the context to use
     */
    private static void openAndroidAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this package name opens this app's own details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

}
