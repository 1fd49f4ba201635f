/*
 * Shows the devices found by the shared DeviceScanner in a grid. It opens the chosen host, or one
 * typed into a dialog, in the shared ShareBrowser, then navigates to the share browser screen.
 * onResume either forwards straight to that screen or wires a DeviceAdapter to the scanner, starts
 * the first scan and attaches for updates; onPause detaches. The options menu offers a rescan that
 * is hidden while a scan runs.
 */
package com.dalteno.sambaplayer.browse.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;
import com.dalteno.sambaplayer.R;
import com.dalteno.sambaplayer.SambaApp;
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser;

import utils.ScreenTracker;

public class ScanNetworkFragment extends Fragment {
    @Inject
    FirebaseAnalytics analytics;
    ProgressBar progressBar;
    GridView devicesGrid;
    DeviceAdapter adapter;
    /**
     * scanner and adapter are assigned in onResume, and only on the branch that stays on this
     * screen.
     */
    DeviceScanner scanner;

    private static final String TAG = ScanNetworkFragment.class.getSimpleName();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Dependency injection fills analytics here, before onResume logs the screen with it.
        SambaApp.getInstance().getComponent().inject(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's options menu callbacks are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.browse_network_options_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_scan_network, container, false);

        progressBar = v.findViewById(R.id.progressBar);

        devicesGrid = v.findViewById(R.id.gridViewDevices);
        devicesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The device name serves as both host name and display name; the IP is what
                // ShareFolder.getUrl uses.
                Device device = (Device) parent.getItemAtPosition(position);
                connectTo(device.name, device.ipAddr, device.name);
            }
        });

        Button manualServerButton = v.findViewById(R.id.button_manual_server);
        manualServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create an instance of the dialog fragment and show it
                DialogFragment dialog = new ManualServerDialog();
                // The target fragment lets the dialog's OK handler call connectTo on this
                // fragment.
                dialog.setTargetFragment(ScanNetworkFragment.this, 0);
                dialog.show(getParentFragmentManager(), "manual server");
            }
        });

        return v;
    }

    // Opens the given host in the share browser.
    void connectTo (String hostName, String hostIP, String displayName) {
        // The root folder is set before navigating, so the current folder is already in place when
        // the share browser screen opens.
        ShareBrowser.getInstance().openHost(hostName, hostIP, displayName);
        NavHostFragment.findNavController(this).navigate(ScanNetworkFragmentDirections.Companion.actionToShareBrowserFragment());
    }

    public static class ManualServerDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.manual_server, null));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int id) {
                            Dialog dlg = (Dialog) di;
                            String host = ((EditText) dlg.findViewById(R.id.server)).getText().toString();
                            // Empty input is ignored; anything else is used as host name, IP and
                            // display name alike.
                            if (host.length() > 0) {
                                ScanNetworkFragment fragment =
                                        (ScanNetworkFragment) getTargetFragment();
                                if (fragment != null) {
                                    fragment.connectTo(host, host, host);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.menu_scan:
                // startScan replaces the device list; invalidating the menu lets
                // onPrepareOptionsMenu hide the scan item while the scan runs.
                scanner.startScan(getContext());
                requireActivity().invalidateOptionsMenu();

                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem scanItem = menu.findItem(R.id.menu_scan);
        // Hidden while completed is below totalHosts.
        scanItem.setVisible(!scanner.isRunning());
    }


    public void updateProgress(int totalHosts, int progress, int completed) {
        if (completed < totalHosts) {
            progressBar.setVisibility(View.VISIBLE);
            // Integer arithmetic from left to right on the sum of both counters over twice
            // totalHosts; with max 100, totalHosts 8, progress 4 and completed 2 it is 100 * 6 =
            // 600, / 2 = 300, / 8 = 37.
            progressBar.setProgress(progressBar.getMax() * (progress + completed) / 2 / totalHosts);
        }
        else {
            // Once completed reaches totalHosts the bar hides and the menu is rebuilt, so the scan
            // item shows again.
            progressBar.setVisibility(View.INVISIBLE);
            getActivity().invalidateOptionsMenu();
        }
    }

    public void refreshList() {
        // The adapter reads from the scanner directly, so a notification is enough to show new
        // devices.
        adapter.notifyDataSetChanged();
    }
    
   @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.INSTANCE.logScreenView(this, analytics);

        ShareBrowser browser = ShareBrowser.getInstance();
        // When the share browser already holds a folder, this screen forwards straight to it and
        // sets up no scan.
        if (browser.hasCurrentFolder()) {
            NavHostFragment.findNavController(this).navigate(ScanNetworkFragmentDirections.Companion.actionToShareBrowserFragment());
        }
        else {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.title_activity_browse_network));
            }

            scanner = DeviceScanner.getInstance();
            adapter = new DeviceAdapter(getContext(), scanner);
            devicesGrid.setAdapter(adapter);

            // Only the first visit starts a scan automatically; later visits reuse the results and
            // any scan still running.
            if (!scanner.hasStarted()) {
                Log.e(TAG, "Scanning!!");
                scanner.startScan(getContext());
                getActivity().invalidateOptionsMenu();
            }
            // Attaching pushes the current progress at once if a scan is still running.
            scanner.attach(this);
        }
    }

   @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        // scanner stays null if onResume took the forwarding branch.
        if (scanner != null) {
            // Detaching stops the scanner calling into this fragment while it is paused.
            scanner.detach();
        }
    }
}
