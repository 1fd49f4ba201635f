/*
 * Builds the about screen: a title holding the app's version name, a rate button, and a VIP
 * section that follows the VIP status from the injected AdsControl. onCreate inflates the layout
 * and has the app component fill both injected fields. It then reads the version name from the
 * package manager and formats it into the title. Last, it starts observing VIP status, and each
 * value shows either the VIP title or the VIP text and a button that starts the billing purchase
 * flow.
 */
package com.dalteno.sambaplayer.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalteno.sambaplayer.R;
import com.dalteno.sambaplayer.SambaApp;
import com.dalteno.sambaplayer.billing.BillingStuff;

import ads.AdsControl;
import logging.AppLog;

import javax.inject.Inject;

public class AboutActivity extends AppCompatActivity {

    @Inject
    AdsControl vipViewModel;
    @Inject
    BillingStuff billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Fills vipViewModel and billingManager; this has to run before observeVip, which reads
        // vipViewModel.
        SambaApp.getInstance().getComponent()
                .inject(this);

        String versionName;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("Can't get package name!");
            // When the package lookup fails, the title shows UNKNOWN and the screen still opens.
            versionName = "UNKNOWN";
        }
        AppLog.debug("Version is: " + versionName);

        String appTitle = getResources().getString(R.string.quatalor_app_title);
        String format = getResources().getString(R.string.about_app);
        String title = String.format(format, versionName);
        ((TextView) findViewById(R.id.titleApp)).setText(title);

        // The rate title is padded with spaces and then takes the app title as its format argument.
        String rateMessage = "     " + getResources().getString(R.string.quatalor_rate_title) + "     ";
        rateMessage = String.format(rateMessage, appTitle);
        Button btnRate = findViewById(R.id.rateButton);
        btnRate.setText(rateMessage);
        btnRate.setLayoutParams(btnRate.getLayoutParams());

        btnRate.setOnClickListener(v -> onRateClicked(v));

        observeVip();
    }

    private static void onRateClicked(View view) {
        // Ignores the clicked view and calls showPromptNow on the Quatalor rater.
        quatalor.Quatalor.getRater().showPromptNow();
    }

    void observeVip() {
        vipViewModel.getVipStatus()
                .observe(this, isVip -> updateVipUi(isVip) );
    }

    private void updateVipUi(Boolean isVip) {

        findViewById(R.id.titleVip).setVisibility(isVip ? View.VISIBLE : View.GONE);

        findViewById(R.id.vipText).setVisibility(isVip ? View.GONE : View.VISIBLE);
        findViewById(R.id.vipButton).setVisibility(isVip ? View.GONE : View.VISIBLE);

        // The listener is attached only while the purchase button is visible, which is when the
        // user is not VIP.
        if(!isVip) {
            findViewById(R.id.vipButton).setOnClickListener(view -> onVipClicked(view));
        }
    }

    private void onVipClicked(View view) {
        billingManager.launchPurchaseFlow(this);
    }

}
