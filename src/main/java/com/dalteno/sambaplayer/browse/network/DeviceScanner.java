/*
 * Scans the local subnet for devices and keeps the results in one shared instance that outlives
 * fragments. startScan resets the list and counters, then a background task walks a HostIterator
 * and hands each address to a DeviceScanTask on a 128-thread pool. reportProgress and reportResult
 * post updates through a Handler, where found devices are added and counters advanced. A visible
 * ScanNetworkFragment attaches to receive refreshList and updateProgress calls.
 */
package com.dalteno.sambaplayer.browse.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalteno.sambaplayer.R;
import com.dalteno.sambaplayer.SortedArrayList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceScanner {
    private static final String TAG = DeviceScanner.class.getSimpleName();
    private SortedArrayList<Device> devices;

    private static DeviceScanner instance;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, and every
     * posted update runs on that thread.
     */
    private Handler handler = new Handler();

    ScanNetworkFragment fragment;
    /**
     * totalHosts, progress and completed describe the current scan; before any scan all are zero,
     * so isRunning is false.
     */
    int totalHosts;
    int progress;
    int completed;

    public static DeviceScanner getInstance() {
        if (instance == null) {
            instance = new DeviceScanner();
        }
        return instance;
    }

    public void detach() {
        this.fragment = null;
    }

    public Device getDevice(int i) {
        if (devices != null) {
            return devices.get(i);
        }
        return null;
    }

    public boolean isRunning() {
        return completed < totalHosts;
    }

    public void reportResult(Device device) {
        // Runs on the handler's thread, so the list and counters are only touched there.
        handler.post(new Runnable() {
            public void run() {
                // Only a result of 0 counts as a found device, but every report, found or not,
                // advances completed.
                if (device.result == 0) {
                    devices.add(device);
                    if (fragment != null) {
                        fragment.refreshList();
                    }
                }
                completed++;
                notifyProgress();
                if (completed == totalHosts) {
                    Log.i(TAG, "Done scanning " + totalHosts + " hosts.");
                }
            }
        });
    }


    public void reportProgress() {
        // Runs on the handler's thread, so the counters are only touched there.
        handler.post(new Runnable() {
            public void run() {
                progress++;
                if (fragment != null) {
                    fragment.updateProgress(totalHosts, progress, completed);
                }
            }
        });
    }


    public boolean startScan(Context context) {
        // The list is replaced before the network checks, so hasStarted is true even when the scan
        // is refused.
        devices = new SortedArrayList<>();
        if (!SubnetInfo.isNetworkConnected(context)) {
            Log.w(TAG, "not connected to any network!");
            Toast.makeText(context, context.getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
            return false;
        }
        SubnetInfo subnetInfo = SubnetInfo.detect(context);
        if (subnetInfo == null) {
            Log.w(TAG, "not connected to local network!");
            return false;
        }
        Log.i(TAG, subnetInfo.toString());
        final HostIterator hosts = subnetInfo.toRange();
        // One less than getHostCount, matching what HostIterator yields when the local host lies
        // strictly inside the range: minHost 10 and maxHost 20 give a host count of 9, and 8
        // addresses come out.
        totalHosts = hosts.getHostCount() - 1;
        completed = 0;
        progress = 0;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                final ExecutorService ex = Executors.newFixedThreadPool(128);

                // Hand each address in range to a scan task
                while (true) {
                    // An empty string from nextHost means every address in the range has been
                    // handed out.
                    String ip = hosts.nextHost();
                    if (ip.equals("")) {
                        break;
                    }
                    ex.execute(new DeviceScanTask(ip, DeviceScanner.this));
                }

                // All tasks submitted; let the executor finish them and stop
                ex.shutdown();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    public boolean hasStarted() {
        return devices != null;
    }

    public void notifyProgress() {
        if (fragment != null) {
            fragment.updateProgress(totalHosts, progress, completed);
        }
    }

    public void attach(ScanNetworkFragment fragment) {
        this.fragment = fragment;
        if (isRunning()) {
            notifyProgress();
        }
    }

    public int getDeviceCount() {
        if (devices != null) {
            return devices.size();
        }
        return 0;
    }
}
