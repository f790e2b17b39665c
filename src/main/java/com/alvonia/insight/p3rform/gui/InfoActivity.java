package com.alvonia.insight.p3rform.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.R;
import com.alvonia.insight.p3rform.utils.UsageStatsUtils;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Set default result, so we can check if the activity was leaved by pressing Cancel or OK
        setResult(RESULT_CANCELED, new Intent());

        TextView textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.info_title);

        TextView textViewContent = findViewById(R.id.textViewContent);
        textViewContent.setText(R.string.info_message);

        TextView textViewContentAppUsage = findViewById(R.id.textViewContentAppUsage);

        // The app usage hint shows only while usage access is still missing.
        if (UsageStatsUtils.usageStatsEnabled(this)){
            textViewContentAppUsage.setVisibility(View.GONE);
        } else {
            textViewContentAppUsage.setVisibility(View.VISIBLE);
        }

        Button buttonOk = findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if usage stats is enabled, if not open the usage access settings
                if (!UsageStatsUtils.usageStatsEnabled(InfoActivity.this)){
                    UsageStatsUtils.startUsageAccessSettingsActivity(InfoActivity.this);
                }

                finish();
            }
        });

        // Flag the info screen as shown.
        AppSettings appSettings = new AppSettings(InfoActivity.this);
        // Written on every creation, so acceptTermsAndShowInfoActivity will not open this screen
        // again.
        appSettings.setWelcomeScreen(true);
    }
}
