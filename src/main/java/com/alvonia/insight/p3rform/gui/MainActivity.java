/*
 * Hosts the performance fragment and drives the first-run flow. A fresh install asks for
 * permissions, then shows a terms dialog whose OK needs both checkboxes, then opens InfoActivity
 * after a timed loading pause. Once privacy is acknowledged, each start instead uploads in
 * power-save mode, registers the cached GUID and rechecks permissions. A general info row opens a
 * dialog of imprint, terms, privacy and license texts with reset and app-usage actions. Quick tap
 * streaks, counted in shared fields, open panel registration or a debug upload, and
 * mForegroundAppDetectionChanged carries settings visits over to onResume.
 */
package com.alvonia.insight.p3rform.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.R;
import com.alvonia.insight.p3rform.adapters.ExpandableListAdapter;
import com.alvonia.insight.p3rform.panel.PanelRegistrationManager;
import com.alvonia.insight.p3rform.utils.NotificationUtils;
import com.alvonia.insight.p3rform.utils.PermissionUtils;
import com.alvonia.insight.p3rform.utils.UsageStatsUtils;
import com.alvonia.insight.performancelibrary.data.Types;
import com.alvonia.insight.performancelibrary.fragments.PerformanceFragment;
import com.alvonia.insight.performancelibrary.interfaces.OnDetailViewListener;
import com.alvonia.insight.performancelibrary.interfaces.OnInfoIconClickedListener;
import com.umlaut.crowd.InsightCore;
import com.umlaut.crowd.enums.ThreeState;
import com.umlaut.crowd.internal.CDC;
import com.umlaut.crowd.manager.NetworkFeedbackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements OnInfoIconClickedListener, OnDetailViewListener {

    /**
     * Milliseconds the loading dialog stays up before InfoActivity is started; no work is awaited
     * during this time.
     */
    private final static int FAKE_LOADING_TIME = 3000;

    private ProgressDialog mLoadingDialog;

    private PerformanceFragment mPerformanceFragment;

    private SwipeRefreshLayout mSwipeLayout;

    private LinearLayout mLinearLayout;

    /**
     * Time of the last counted tap, shared with mTapCount by both tap gestures (general info label
     * and info dialog title), so a streak begun on one can continue on the other.
     */
    private long mLastTapTimestamp;

    private int mTapCount;

    /**
     * Set before the user is sent to usage access settings or to InfoActivity; onResume consumes
     * it once to reinitialize foreground app detection after the return.
     */
    private boolean mForegroundAppDetectionChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Get a reference to the performance fragment
        mPerformanceFragment = (PerformanceFragment) getSupportFragmentManager().findFragmentById(R.id.performance_fragment);

        // Set a reference to the scroll view in the performance fragment
        ScrollView scrollView = findViewById(R.id.scrollView);
        mPerformanceFragment.setParentScrollView(scrollView);

        // Enable live data or not
        mPerformanceFragment.setLiveDataEnabled(getResources().getBoolean(R.bool.live_tile_enabled));

        // Set refresh listener
        mSwipeLayout = findViewById(R.id.swipeLayout);
        if (mSwipeLayout != null) {
            mSwipeLayout.setColorSchemeResources(R.color.spinner);
        }
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped after a fixed 500 ms, whether or not the fragment's
                // refresh work has finished by then.
                mPerformanceFragment.refresh();

                // Used to refresh for 500ms
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        // Hidden and shown again by the detail view callbacks below.
        mLinearLayout = findViewById(R.id.linearLayoutGeneralInfo);

        ImageButton imageViewInfo = findViewById(R.id.imageViewInfoGeneral);
        if (imageViewInfo != null) {
            // SRC_IN keeps the icon's shape and replaces its color with the general_info_icon
            // color.
            imageViewInfo.getDrawable().setColorFilter(getResources().getColor(R.color.general_info_icon), PorterDuff.Mode.SRC_IN);
            imageViewInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoDialog();
                }
            });
        }

        TextView textViewInfo = findViewById(R.id.textViewInfoGeneral);
        if (textViewInfo != null) {
            textViewInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSettings appSettings = new AppSettings(getApplicationContext());
                    String registrationCode = appSettings.getPanelRegistrationCode();
                    // Once a panel code is stored, this hidden gesture does nothing, so the
                    // registration dialog cannot be reached from here again.
                    if (registrationCode.length() > 0) {
                        return;
                    }

                    long time = System.currentTimeMillis();
                    // A tap more than 1000 ms after the previous one resets the count to 0, so in
                    // a quick streak the first tap leaves 0 and the tenth makes 9, which opens the
                    // dialog. The count is not reset here, so each further quick tap opens another
                    // dialog.
                    if (time - mLastTapTimestamp < 1000) {
                        mTapCount++;
                        if (mTapCount > 8) {
                            showPanelDialog();
                        }
                    } else {
                        mTapCount = 0;
                    }
                    mLastTapTimestamp = time;
                }
            });
        }

        AppSettings appSettings = new AppSettings(this);

        // With privacy acknowledged the first-run flow is done: upload, register the cached GUID
        // and recheck permissions with the flag false. Otherwise, if all permissions are already
        // granted, the terms dialog is shown directly; if not, they are requested, and
        // onRequestPermissionsResult shows the terms once everything is granted.
        if (appSettings.getAckPrivacy()) {
            uploadIfPowerSavingMode();

            // Register GUID if not already done.
            PanelRegistrationManager.registerCachedGuid();

            // Check and request permissions.
            PermissionUtils.checkAndRequestPermissions(this, false);
        } else if (PermissionUtils.allPermissionsGranted(this)) {
            showTerms();
        } else {
            PermissionUtils.checkAndRequestPermissions(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is consumed once, so the detector is reinitialized only after a visit to
        // settings or InfoActivity, not on every resume.
        if (mForegroundAppDetectionChanged) {
            InsightCore.reInitializeForegroundAppDetector();
            mForegroundAppDetectionChanged = false;
        }

        // Re-read on each resume because the user may have granted or revoked usage access in
        // system settings meanwhile.
        mPerformanceFragment.setAppUsageEnabled(UsageStatsUtils.usageStatsEnabled(MainActivity.this));

        // Removes the information notification whenever the screen comes back to the front.
        NotificationUtils.removeNotification(this, NotificationUtils.NOTIFICATION_ID_INFO);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void uploadIfPowerSavingMode() {
        // Uploads only when power-save mode is reported as ThreeState.Enabled and the SDK is
        // already initialized.
        if (CDC.getPowerSaveMode(this) == ThreeState.Enabled) {
            if (InsightCore.isInitialized()) {
                InsightCore.getUploadManager().uploadFiles(false);
            }
        }
    }

    private void showInfoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_message_general_info);

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.general_info_title);
        textViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden debug gesture with the same streak rule as the general info label but a
                // higher threshold. The twelfth quick tap makes the count 11 and triggers the
                // upload, then the count resets, so eleven more quick taps are needed for the next
                // one.
                long time = System.currentTimeMillis();
                if (time - mLastTapTimestamp < 1000) {
                    mTapCount++;
                    if (mTapCount > 10) {
                        InsightCore.DEBUG_uploadFiles();
                        mTapCount = 0;
                        Toast.makeText(getApplicationContext(), "DEBUG_UPLOAD", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mTapCount = 0;
                }
                mLastTapTimestamp = time;
            }
        });

        List<String> listDataHeader = new ArrayList<>();

        listDataHeader.add(getString(R.string.imprint_title));
        listDataHeader.add(getString(R.string.terms_title));
        listDataHeader.add(getString(R.string.privacy_title));
        listDataHeader.add(getString(R.string.licenses_title));

        // Bodies are keyed by the header strings, so the four titles must differ or a later entry
        // overwrites an earlier one. toString() drops the HTML formatting, leaving plain text
        // rows.
        HashMap<String, String> listDataChild = new HashMap<>();

        listDataChild.put(listDataHeader.get(0), getImprintString().toString());

        listDataChild.put(listDataHeader.get(1), getTermsString().toString());

        listDataChild.put(listDataHeader.get(2), getPrivacyString().toString());

        listDataChild.put(listDataHeader.get(3), getLicensesString().toString());

        ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        ExpandableListView expandableListView = dialog.findViewById(R.id.exListView);
        expandableListView.setAdapter(expandableListAdapter);

        Button buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        Button buttonReset = dialog.findViewById(R.id.buttonReset);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog is closed before the confirmation opens, so cancelling the reset
                // returns to the main screen, not to the info dialog.
                dialog.cancel();
                showResetDialog();
            }
        });

        Button buttonAppUsage = dialog.findViewById(R.id.buttonAppUsage);

        // The app usage action is offered only while usage access is missing; when access is
        // granted the button is hidden and gets no listener.
        if (UsageStatsUtils.usageStatsEnabled(this)) {
            buttonAppUsage.setVisibility(View.GONE);
        } else {
            buttonAppUsage.setVisibility(View.VISIBLE);
            buttonAppUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    showDataUsageDialog();
                }
            });
        }

        dialog.show();
    }

    private void showPanelDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_panel_registration);
        // Back and outside touches do not close it: only OK, once a code is stored or a valid code
        // is entered, or Cancel does.
        dialog.setCancelable(false);

        final EditText editTextPanelId = dialog.findViewById(R.id.editTextPanelId);

        Button buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings appSettings = new AppSettings(getApplicationContext());
                String registrationCode = appSettings.getPanelRegistrationCode();

                // With a code already stored, OK just closes the dialog without registering again.
                if (registrationCode.length() > 0) {
                    dialog.cancel();

                } else {
                    String code = editTextPanelId.getText().toString();

                    // The input must be exactly 10 characters and is lowercased before validation,
                    // so case does not matter. An invalid entry shows a toast and leaves the
                    // dialog open for another try.
                    if (code != null && code.length() == 10) {
                        code = code.toLowerCase();

                        if (PanelRegistrationManager.isValidCode(code)) {
                            // The code is registered against the SDK GUID and also reported as a
                            // feedback answer under a fixed tag, with startFeedback, addAnswer and
                            // endFeedback called in that order.
                            PanelRegistrationManager.startPanelRegistration(code, InsightCore.getGUID());

                            NetworkFeedbackManager manager =
                                    new NetworkFeedbackManager(getApplicationContext(),
                                            "UGET_PANEL_REGISTRATION_CODE");
                            manager.startFeedback();
                            manager.addAnswer(code);
                            manager.endFeedback();

                            Toast.makeText(getApplicationContext(), R.string.panel_registration_registered, Toast.LENGTH_LONG).show();
                            dialog.cancel();

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.panel_registration_invalid, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Show some info to the user

                        Toast.makeText(getApplicationContext(), R.string.panel_registration_invalid, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    private void showResetDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_message_double);

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.dialog_reset_stats_title);

        TextView textViewContent = dialog.findViewById(R.id.textViewContent);
        textViewContent.setText(R.string.dialog_reset_stats_message);

        Button buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setText(R.string.generic_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wipes all stats, then reloads the bar data so the chart shows the emptied
                // database right away.
                InsightCore.getStatsDatabase().wipeAllData();
                dialog.cancel();
                if (mPerformanceFragment != null) {
                    mPerformanceFragment.loadBarData();
                }
            }
        });

        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    private void showDataUsageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_message_double);

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.app_usage);

        TextView textViewContent = dialog.findViewById(R.id.textViewContent);
        textViewContent.setText(R.string.info_message_usage_stats);

        Button buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setText(R.string.generic_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Sets the flag so that onResume, on return from settings, reinitializes
                // foreground app detection and re-reads usage access.
                UsageStatsUtils.startUsageAccessSettingsActivity(MainActivity.this);
                mForegroundAppDetectionChanged = true;
            }
        });

        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showTerms() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_message_privacy);
        // Back and outside touches do not close it: the user must accept or leave, and Cancel
        // finishes the activity.
        dialog.setCancelable(false);

        setupPrivacySpan(dialog.findViewById(R.id.textViewContent));
        setupTermsSpan(dialog.findViewById(R.id.textViewTerms));

        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                finish();
            }
        });

        final Button buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                acceptTermsAndShowInfoActivity();
            }
        });

        final AppCompatCheckBox checkBoxPrivacy = dialog.findViewById(R.id.checkBoxPrivacy);
        final AppCompatCheckBox checkBoxTerms = dialog.findViewById(R.id.checkBoxTerms);

        // OK is enabled only while both checkboxes are checked; each listener combines its own new
        // state with the other box's state.
        checkBoxPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonOk.setEnabled(isChecked && checkBoxTerms.isChecked());
            }
        });

        checkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonOk.setEnabled(isChecked && checkBoxPrivacy.isChecked());
            }
        });

        dialog.show();
    }

    private void setupPrivacySpan(TextView textView) {
        // Turns the privacy phrase in the dialog text into a link that opens the full privacy text
        // in an AlertDialog. The phrase must occur in the text, because indexOf returns -1
        // otherwise and setSpan rejects that range; only its first occurrence is linked.
        String text = textView.getText().toString();
        String part = getString(R.string.dialog_terms_span_privacy);
        SpannableString spannableString = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.privacy_title)
                        .setMessage(Html.fromHtml(getString(R.string.privacy)))
                        .setCancelable(true)
                        .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        };
        spannableString.setSpan(clickableSpan, text.indexOf(part), text.indexOf(part) + part.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod delivers touches to the ClickableSpan, and the transparent highlight
        // hides the selection color when the link is tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private void setupTermsSpan(TextView textView) {
        // Works like setupPrivacySpan, but links the terms phrase to the full terms text.
        String text = textView.getText().toString();
        String part = getString(R.string.dialog_terms_span_terms);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.terms_title)
                        .setMessage(Html.fromHtml(getString(R.string.terms)))
                        .setCancelable(true)
                        .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        };
        spannableString.setSpan(clickableSpan, text.indexOf(part), text.indexOf(part) + part.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private void acceptTermsAndShowInfoActivity() {
        final AppSettings appSettings = new AppSettings(this);
        // The acknowledgment is stored first, so later starts of the activity take the
        // already-accepted path in onCreate.
        appSettings.setAckPrivacy(true);

        // Enable modules
        InsightCore.setAppUsageServiceEnabled(true);
        InsightCore.setConnectivityTestEnabled(true);
        InsightCore.setCoverageMapperServiceEnabled(true);
        InsightCore.setVoiceServiceEnabled(true);
        InsightCore.setTrafficAnalyzerEnabled(true);
        InsightCore.setWifiScanServiceEnabled(true);

        // Register GUID if not already done.
        PanelRegistrationManager.registerGuid(InsightCore.getGUID());

        // InfoActivity sets this flag when it is shown, so it opens only on the first acceptance.
        if (appSettings.getWelcomeScreen()) {
            return;
        }

        // A non-cancelable progress dialog stays up for FAKE_LOADING_TIME (3000 ms). It is then
        // dismissed and InfoActivity is started with request code 69, which onActivityResult
        // matches.
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setMessage(getString(R.string.info_loading_message));
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingDialog.dismiss();

                // InfoActivity's OK can send the user to usage access settings, so detection is
                // flagged to be reinitialized on return.
                mForegroundAppDetectionChanged = true;
                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                startActivityForResult(intent, 69);
            }
        }, FAKE_LOADING_TIME);
    }

    private Spanned getImprintString() {
        return Html.fromHtml(getString(R.string.imprint));
    }

    private Spanned getTermsString() {
        return Html.fromHtml(getString(R.string.terms));
    }

    private Spanned getPrivacyString() {
        // Appends the SDK GUID under a User ID heading, so the privacy section of the info dialog
        // shows the identifier.
        return Html.fromHtml(
                getString(R.string.privacy) + "<br /><br />" +
                "<b>User ID</b><br /><br />" +
                InsightCore.getGUID());
    }

    private Spanned getLicensesString() {
        // Both start empty, so if package info is unavailable the placeholders are replaced by
        // empty strings; += turns the int versionCode into text.
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pinfo != null) {
                versionCode += pinfo.versionCode;
                versionName += pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // No version available
        }

        // Fills the {BUILD} and {VERSION} placeholders in copy_app, then appends fixed SDK credit
        // lines and the Android and Apache license texts, separated by HTML line breaks.
        return Html.fromHtml(
                getString(R.string.copy_app).replace("{BUILD}", versionCode).replace("{VERSION}", versionName) + "<br /><br />" +
                        "<b>insight Core SDK</b> (Build 20230725140104)<br />" +
                        "\u00A9 2014 - 2023 umlaut communications GmbH<br /><br />" +
                        getString(R.string.copy_android) + "<br /><br />" +
                        getString(R.string.apache2_license) + "<br /><br />");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // InfoActivity only ever sets RESULT_CANCELED, so returning from it by OK or back both
        // enable the bar chart animation.
        if (requestCode == 69) {
            // Result from welcome activity (request code 69)
            if (resultCode == RESULT_CANCELED) {
                mPerformanceFragment.enableBarChartAnimation(true);
            }
        }
    }

    @Override
    public void onInfoIconClicked(Types types, String networkSubTypeName, String dataSubTypeName) {

    }

    @Override
    public void onDetailViewOpened(Types types) {
        // While a detail view is open, the general info row is hidden and pull-to-refresh is
        // disabled; onDetailViewClosed restores both.
        mLinearLayout.setVisibility(View.GONE);
        mSwipeLayout.setEnabled(false);
    }

    @Override
    public void onDetailViewClosed(Types types) {
        mLinearLayout.setVisibility(View.VISIBLE);
        mSwipeLayout.setEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each grant result is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum stays
        // 0 only when nothing was denied: [0,0] sums to 0, [0,-1] to -1. An empty array, as after
        // a cancelled request, also sums to 0 and takes the granted path.
        int sumPermissions = 0;
        boolean permissionDenied = false;

        for (int i = 0; i < grantResults.length; i++) {
            // A denial for which shouldShowRequestPermissionRationale returns false is flagged,
            // and the flag is passed to the explanation dialog.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                permissionDenied = true;
            }
            sumPermissions += grantResults[i];
        }

        if (sumPermissions == PackageManager.PERMISSION_GRANTED) {
            AppSettings appSettings = new AppSettings(this);

            // Show privacy if it is not accepted yet.
            if (!appSettings.getAckPrivacy()) {
                // Reached both after the first-run request from onCreate and after the recheck
                // once privacy is accepted; only the first case shows the terms.
                showTerms();
            }

        } else {
            PermissionUtils.permissionExplanationDialog(this, permissionDenied);
        }
    }
}
