package com.alvonia.insight.p3rform;

import android.app.Application;

import com.alvonia.insight.p3rform.panel.PanelRegistrationManager;
import com.umlaut.crowd.InsightCore;

/**
 * The application named in the manifest: starts the insight Core SDK, then the panel registration,
 * before any activity or receiver runs.
 */
public class P3rformApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The Core SDK is started before the panel registration, in this order, on every process
        // start.
        InsightCore.init(this);
        PanelRegistrationManager.init(this);
    }
}
