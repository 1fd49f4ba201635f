/*
 * Shows the about screen with the installed package's version name in its title, falling back to
 * "UNKNOWN" when the package lookup fails, and a padded rate button whose click is passed to the
 * Appirater library.
 */
package com.dalteno.sambaplayer;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sbstrm.appirater.Appirater;

public class AboutActivity extends Activity {
	private static final String TAG = AboutActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about);
		// Stays in effect if the lookup below throws, so the title always gets some version text.
		String versionName = "UNKNOWN";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Can't get package name!");
		}
		Log.i(TAG, "Version is: " + versionName);
		// The about_app resource is used as a format pattern whose placeholder receives the
		// version name.
		String title = String.format(getResources().getString(R.string.about_app), versionName);
		
		TextView titleView = (TextView) this.findViewById(R.id.titleApp);
		titleView.setText(title);
		
		// Spaces are added on both sides before formatting, so the padding stays around the button
		// text.
		String ratethis = "     " + getResources().getString(R.string.appirator_rate_title) + "     ";
		// The padded rate title is used as a format pattern and filled with the app title string.
		ratethis = String.format(ratethis, getResources().getString(R.string.appirator_app_title));
		Button rate = (Button) this.findViewById(R.id.rateButton);
		rate.setText(ratethis);
		rate.setLayoutParams(rate.getLayoutParams());
		
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Appirater.a(getApplicationContext()).b();
			}
		});
	}
}
