/*
 * Shows local storage roots in a grid and opens the tapped one in the local browser. onAttach
 * injects the analytics field, and onCreateView wires the grid's click handler. onResume either
 * forwards straight to the browser when it already has a current folder, or loads the storage list
 * on a background task that fills the grid and hides the progress bar. A tap sets the browser's
 * path before navigating, so the browser screen has a folder to show.
 */
package com.dalteno.sambaplayer.browse.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;
import com.dalteno.sambaplayer.R;
import com.dalteno.sambaplayer.SambaApp;
import com.dalteno.sambaplayer.browse.browser.local.LocalBrowser;

import java.util.List;

import utils.ScreenTracker;

public class LocalStorageFragment extends Fragment {
    @Inject
    FirebaseAnalytics analytics;

    GridView storageGrid;
    StorageListAdapter adapter;
    List<LocalStorageInfo> storages;
    ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs in onAttach, before onResume reads analytics for screen logging.
        SambaApp.getInstance().getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_storage, container, false);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.storageGrid = view.findViewById(R.id.gridViewStorages);

        this.storageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LocalStorageInfo info = (LocalStorageInfo) parent.getItemAtPosition(position);
                // The root's path and its describe label go to the shared LocalBrowser before
                // navigation, so the next screen opens at this root.
                LocalBrowser.getInstance().openPath(info.file.getAbsolutePath(),
                            info.describe(SambaApp.getInstance()) );
                NavHostFragment.findNavController(LocalStorageFragment.this).navigate(
                    LocalStorageFragmentDirections.Companion.actionToLocalBrowserFragment()
                );
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenTracker.INSTANCE.logScreenView(this, this.analytics);

        LocalBrowser localBrowser = LocalBrowser.getInstance();
        // When the shared browser still has a folder open, this screen forwards to it instead of
        // loading the storage list.
        if (localBrowser.hasCurrentFolder()) {
            NavHostFragment.findNavController(this).navigate(
                    LocalStorageFragmentDirections.Companion.actionToLocalBrowserFragment()
            );
        } else {
            // Load async...
            progressBar.setVisibility(View.VISIBLE);
            // Each resume without an open folder starts a new task; THREAD_POOL_EXECUTOR runs it
            // in parallel rather than queuing it behind other AsyncTasks on the default serial
            // executor.
            new LoadStoragesTask(this.getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Load the list of local storages in a background thread
     */
    private class LoadStoragesTask extends AsyncTask<Void, Void, List<LocalStorageInfo>> {
        /**
         * The context is captured when the task is created and is used both for the storage query
         * and for building the adapter.
         */
        final Context context;

        public LoadStoragesTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<LocalStorageInfo> doInBackground(Void... params) {
            return StorageLocator.listStorages(context);
        }

        /**
         * Runs on the UI thread when listing finishes, replacing the fragment's list and adapter
         * and hiding the progress bar.
         */
        @Override
        protected void onPostExecute(List<LocalStorageInfo> value) {
            storages = value;
            adapter = new StorageListAdapter(context, storages);
            storageGrid.setAdapter(adapter);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
