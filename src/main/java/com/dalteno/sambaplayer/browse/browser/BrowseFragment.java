/*
 * Shows the entries of a remote folder held by a subclass's Browser, lets the user check audio
 * files and send them to the PlaySystem, and keeps a bookmark for the folder. showFolder is the
 * hub: it binds a FolderAdapter to the list, restores the saved scroll and observes the folder's
 * bookmark, and that observer records currentBookmark and starts loading a folder that has not
 * been listed yet. The public methods showProgress, showCredentialsDialog, showErrorDialog and
 * onBrowseReady update the screen as loading goes on, with the fragment set as the Browser's
 * listener from onResume until onPause. The list's checked positions are the selection shared by
 * the contextual action mode, the options menu and the track builders. Subclasses supply the
 * Browser, the bookmark for the current folder and the mapping from a list item to a Track.
 */
package com.dalteno.sambaplayer.browse.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.MediaUtils;
import com.dalteno.sambaplayer.R;
import com.dalteno.sambaplayer.SambaApp;
import com.dalteno.sambaplayer.browse.bookmarks.BookmarksRepo;
import com.dalteno.sambaplayer.ui.main.SambaActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import app.bookmarks.Bookmark;
import app.play.PlaySystem;
import app.playlist.Track;
import timber.log.Timber;
import utils.ScreenTracker;

public abstract class BrowseFragment extends Fragment
        implements SambaActivity.BackPressHandler,
        LoginDialogFragment.LoginDialogListener,
        ErrorDialogFragment.ErrorDialogListener {

    @Inject PlaySystem player;
    @Inject FirebaseAnalytics analytics;
    @Inject protected BookmarksRepo bookmarksRepo;
    /**
     * Bookmark stored for the folder on screen, or null when it has none; set by the LiveData
     * observer and read by the menu icon, the bookmark toggle and the credential retry in
     * loginIfCredentialsChanged.
     */
    private Bookmark currentBookmark;
    private ListView listView;
    /**
     * Non-null only from startActionMode creating the contextual mode until onDestroyActionMode
     * clears it.
     */
    ActionMode actionMode;
    private TextView folderNameView;
    private ProgressBar progressBar;
    /**
     * Kept so the previous folder's observers can be removed before showFolder observes the next
     * folder; otherwise an old folder's bookmark could overwrite currentBookmark.
     */
    private LiveData<Bookmark> bookmarkLiveData;

    /**
     * Contextual action bar shown while audio files are checked, tinting the status bar while it
     * lives and adding the checked files to the player.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_select_all:
                    analytics.logEvent("browse_select_all", null);
                    // Checks every audio file, then startActionMode retitles the mode with the new
                    // count, e.g. five audio files give the title 5.
                    setPlayableItemsChecked(true);
                    startActionMode();
                    return true;

                case R.id.menu_add_last: {
                    analytics.logEvent("browse_add_last", null);
                    // The selection is copied before finishActionMode, because onDestroyActionMode
                    // unchecks every item when the drawer is closed.
                    List<Track> selectedEntries = getCheckedEntries();

                    finishActionMode();

                    // An empty selection is ignored, so the player is never called with no tracks.
                    if (!selectedEntries.isEmpty()) {
                        player.addTracks(selectedEntries);
                    }
                    return true;
                }
                case R.id.menu_add_next: {
                    analytics.logEvent("browse_add_next", null);
                    List<Track> selectedEntries = getCheckedEntries();

                    finishActionMode();

                    if (!selectedEntries.isEmpty()) {
                        player.queueTracks(selectedEntries);
                    }
                    return true;
                }
                case R.id.menu_add_next_and_play: {
                    analytics.logEvent("browse_add_and_play", null);
                    List<Track> selectedEntries = getCheckedEntries();

                    finishActionMode();

                    if (!selectedEntries.isEmpty()) {
                        player.replaceTracksAndNotify(selectedEntries);
                        // Only moves to the player screen when tracks were actually handed over.
                        NavHostFragment.findNavController(BrowseFragment.this).navigate(R.id.action_global_playerFragment);
                    }
                    return true;
                }
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Setting the status bar colour needs Lollipop or later; the colour set here is reset
            // to transparent in onDestroyActionMode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                requireActivity().getWindow().setStatusBarColor(ContextCompat.getColor(SambaApp.getInstance(), R.color.primary_samba));
            }
            mode.getMenuInflater().inflate(R.menu.browse_cab, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed; the title is set
            // directly in startActionMode instead.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            SambaActivity act = (SambaActivity) getActivity();
            // Without an activity the fragment is detached, so no window or list state is reset.
            if (act == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                act.getWindow().setStatusBarColor(ContextCompat.getColor(SambaApp.getInstance(), android.R.color.transparent));
            }
            // Checks are kept while the drawer is open, so onCreateOptionsMenu can restart the
            // mode with the same selection once it closes.
            if (!act.isDrawerOpen()) {
                setPlayableItemsChecked(false);
            }
            // Clearing the field lets the next startActionMode create a new mode.
            actionMode = null;
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The @Inject fields are filled here, before onCreate, so analytics, player and
        // bookmarksRepo are set for every later callback.
        SambaApp.getInstance().getComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are
        // not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // showFolder needs a current folder; when the restored browser has none, the screen leaves
        // by navigating up instead.
        if (!getBrowser().hasCurrentFolder()) {
            Timber.w("Lost browser folder due to Android process kill. Going up.");
            NavHostFragment.findNavController(this).navigateUp();
            return;
        }

        showFolder();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.browse_menu, menu);

        // restarts ContextualActionBar while items are checked and the drawer is closed
        if (!((SambaActivity) requireActivity()).isDrawerOpen() && hasCheckedItems()) {
            startActionMode();
        } else {
            finishActionMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_browser, container, false);

        listView = rootView.findViewById(R.id.listViewFiles);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is a FolderAdapter, so each item is the folder's FileEntry at that
                // position.
                FileEntry item = (FileEntry) parent.getItemAtPosition(position);

                switch (item.getType()) {
                    case FileEntry.TYPE_DIR: { // folder
                        openFolder(item);
                        break;
                    }
                    case FileEntry.TYPE_FILE: { // audio file
                        // Files are not opened on tap; the menu is rebuilt, and the action mode is
                        // started or retitled while any item is checked and finished when none is.
                        requireActivity().invalidateOptionsMenu();
                        if (hasCheckedItems()) {
                            startActionMode();
                        } else {
                            finishActionMode();
                        }
                        break;
                    }
                }
            }
        });

        progressBar = rootView.findViewById(R.id.progressBar);

        folderNameView = rootView.findViewById(R.id.folderName);
        rootView.findViewById(R.id.upFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries to go up one folder first; at the top it falls back to the activity's back
                // handling, as onBackRequested and onLoginCancelled do.
                if (!navigateUp()) {
                    requireActivity().onBackPressed();
                }
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.d("onOptionsItemSelected: " + item.getTitle() + " (" + item.getItemId() + ")");

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button clears the browser's root folder and leaves through back
                // navigation instead of stepping up one folder.
                getBrowser().setRootFolder(null);
                requireActivity().onBackPressed();
                return true;
            case R.id.menu_bookmark:
                if (currentBookmark == null) {
                    analytics.logEvent("browse_bookmark_add", null);
                    // Request codes 1 and 2 return through onActivityResult, where a confirmed
                    // dialog adds or removes the bookmark.
                    ConfirmDialogFragment.newInstance(R.string.add_bookmark, R.drawable.dialog_information, this, 1)
                            .show(getParentFragmentManager(), "add bookmark dialog");
                } else {
                    analytics.logEvent("browse_bookmark_del", null);
                    ConfirmDialogFragment.newInstance(R.string.del_bookmark, R.drawable.dialog_information, this, 2)
                            .show(getParentFragmentManager(), "del bookmark dialog");
                }
                return true;
            case R.id.menu_select_all:
                analytics.logEvent("browse_select_all", null);
                setPlayableItemsChecked(true);
                // Rebuilding the menu runs onCreateOptionsMenu, which starts the action mode now
                // that items are checked and the drawer is closed.
                requireActivity().invalidateOptionsMenu();
                return true;
            case R.id.menu_play_all: {
                analytics.logEvent("browse_play_all", null);
                // Replaces the queue with every audio file in the folder, in list order, whatever
                // is checked.
                List<Track> allEntries = getAllPlayableEntries();
                if (!allEntries.isEmpty()) {
                    player.replaceTracksAndNotify(allEntries);
                    NavHostFragment.findNavController(this).navigate(R.id.action_global_playerFragment);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The bookmark icon is filled when the folder has a bookmark and outlined otherwise;
        // select all and play all are hidden when the folder has no audio file.
        menu.findItem(R.id.menu_bookmark).setIcon(currentBookmark != null ?
                R.drawable.ic_baseline_bookmark_24 : R.drawable.ic_baseline_bookmark_border_24);
        boolean playable = hasPlayableItems();
        menu.findItem(R.id.menu_select_all).setVisible(playable);
        menu.findItem(R.id.menu_play_all).setVisible(playable);
    }

    @Override
    public void onBackRequested() {
        if (!navigateUp()) {
            requireActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.INSTANCE.logScreenView(this, analytics);
        ((SambaActivity) requireActivity()).setActivityListener(this);
        getBrowser().setListener(this);
        ((FolderAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SambaActivity) requireActivity()).removeActivityListener(this);
        // The first visible position is stored in the browser before the listener is cleared.
        getBrowser().setScroll(listView.getFirstVisiblePosition());
        getBrowser().clearListener();
    }

    @Override
    public boolean consumeBackPress() {
        // True when the press was used to go up one folder; false at the top, leaving the press to
        // the activity.
        return navigateUp();
    }

    /**
     * Creates the mode only once; later calls only retitle it with the checked count, e.g. from 2
     * to 3 after another file is tapped.
     */
    void startActionMode() {
        if (actionMode == null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
        }
        actionMode.setTitle(String.format(Locale.getDefault(), "%d", countCheckedItems()));
    }

    void finishActionMode() {
        // Does nothing when no mode is active; finish leads to onDestroyActionMode, which clears
        // actionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    boolean hasCheckedItems() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // getCheckedItemPositions can keep unchecked positions with the value false, so each value
        // is tested instead of using the array size.
        for (int i = 0, n = checked.size(); i < n; i++) {
            if (checked.valueAt(i)) {
                return true;
            }
        }
        return false;
    }

    boolean hasPlayableItems() {
        // Returns at the first TYPE_FILE entry; a folder holding only subfolders gives false.
        for (int i = 0, c = listView.getCount(); i < c; i++) {
            FileEntry item = (FileEntry) listView.getItemAtPosition(i);
            if (item.getType() == FileEntry.TYPE_FILE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoginCancelled() {
        // Cancelling the login leaves the folder that asked for it, or the whole screen when no
        // parent folder exists.
        if (!navigateUp()) {
            requireActivity().onBackPressed();
        }
    }

    @Override
    public void onCredentialsEntered(String user, String password, boolean save) {
        // Hands the typed credentials and the save choice to the browser for a new connection.
        getBrowser().connect(user, password, save);
    }

    public void showCredentialsDialog(Folder folder, boolean saveCredentials) {
        // A differing bookmark login is tried before the user is asked; when it is, no dialog
        // appears.
        if (loginIfCredentialsChanged(folder)) {
            return;
        }

        // The tag check keeps a second login dialog from stacking over one already shown.
        if (getParentFragmentManager().findFragmentByTag("user_pass_dialog") == null) {
            // Progress is hidden while the dialog waits for input.
            progressBar.setVisibility(View.GONE);

            DialogFragment userPass = new LoginDialogFragment();
            userPass.setTargetFragment(this, 0);

            Bundle args = new Bundle();
            // The fields are prefilled with the credentials the folder was tried with.
            args.putString("user", folder.getUser());
            args.putString("pass", folder.getPassword());
            // The "save" box starts as it was set for the rejected login.
            args.putBoolean("save", saveCredentials);
            userPass.setArguments(args);

            userPass.show(getParentFragmentManager(), "user_pass_dialog");
        } else {
            Timber.e("not showing!");
        }
    }

    /**
     * Retries the login with the bookmark's credentials if they differ from the folder's.
     * Returns true if it did, false otherwise.
     */
    private boolean loginIfCredentialsChanged(Folder newFolder) {
        if (currentBookmark == null) {
            return false;
        }
        String newUser = newFolder.getUser();
        String newPassword = newFolder.getPassword();
        String oldUser = currentBookmark.getUser();
        String oldPassword = currentBookmark.getPassword();

        // E.g. folder user guest and bookmark user alice: connect runs with alice's stored user
        // and password and true is returned, so no dialog is shown; equal values, nulls included,
        // return false.
        if (!MediaUtils.equalsNullSafe(oldUser, newUser) || !MediaUtils.equalsNullSafe(oldPassword, newPassword)) {
            getBrowser().connect(oldUser, oldPassword, false);
            return true;
        }
        return false;
    }

    public void showErrorDialog() {
        // ErrorDialogFragment's back button and cancel call onBackRequested, which goes up one
        // folder.
        progressBar.setVisibility(View.GONE);

        DialogFragment error = new ErrorDialogFragment();
        error.setTargetFragment(this, 0);
        // The tag has to match the one navigateUp looks up to dismiss it.
        error.show(getParentFragmentManager(), "error_dialog");
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onBrowseReady(Folder folder, boolean saveCredentials) {
        Timber.d("browseReady()");
        progressBar.setVisibility(View.GONE);

        // The list is rebound to the folder and its stored scroll reapplied; the menu is rebuilt
        // so select all and play all follow the loaded entries.
        listView.setAdapter(new FolderAdapter(requireActivity(), folder));
        listView.setSelectionFromTop(folder.getScroll(), 0);
        requireActivity().invalidateOptionsMenu();

        // A login made with "save" checked stores its credentials. An existing bookmark is
        // updated, otherwise a new one is added.
        if (saveCredentials) {
            saveBookmark(folder);
        }
    }

    void setPlayableItemsChecked(boolean check) {
        // Only TYPE_FILE rows change state, so select all never checks a subfolder and unchecking
        // leaves folder rows alone.
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            FileEntry item = (FileEntry) listView.getItemAtPosition(i);
            if (item.getType() == FileEntry.TYPE_FILE) {
                listView.setItemChecked(i, check);
            }
        }
    }

    int countCheckedItems() {
        int count = 0;
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Counts only true values, e.g. positions {0: true, 3: false, 5: true} give 2.
        for (int i = 0, n = checked.size(); i < n; i++) {
            if (checked.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    void deleteBookmark() {
        // Without a bookmark for the folder there is nothing to remove.
        if (currentBookmark != null) {
            bookmarksRepo.removeBookmark(currentBookmark);
        }
    }

    private void insertBookmark() {
        // Adds the subclass's bookmark for the current folder, without checking currentBookmark as
        // saveBookmark does.
        bookmarksRepo.addBookmark(currentFolderBookmark());
    }

    private void saveBookmark(Folder folder) {
        // update bookmark
        if (currentBookmark != null) {
            // The credentials of the folder that opened are copied into the stored bookmark, e.g.
            // after a new password is typed with save checked.
            currentBookmark.setUser(folder.getUser());
            currentBookmark.setPassword(folder.getPassword());
            bookmarksRepo.changeBookmark(currentBookmark);
        } else {  // add bookmark
            bookmarksRepo.addBookmark(currentFolderBookmark());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 are the ones given to ConfirmDialogFragment, which reports only RESULT_OK,
        // so cancelling leaves the bookmark as it was.
        switch (requestCode) {
            case 1: { // add
                if (resultCode == Activity.RESULT_OK) {
                    insertBookmark();
                }
                break;
            }
            case 2: { // del
                if (resultCode == Activity.RESULT_OK) {
                    deleteBookmark();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Loading starts from the bookmark observer, so currentBookmark is set before an unlisted
     * folder is fetched and a later credential retry can use it.
     */
    void showFolder() {
        Folder folder = getBrowser().getCurrentFolder();
        folderNameView.setText(folder.getDisplayName());
        listView.setAdapter(new FolderAdapter(requireActivity(), folder));
        listView.setSelectionFromTop(folder.getScroll(), 0);
        if (bookmarkLiveData != null) {
            // Removes the previous folder's observer, so only this folder's bookmark updates
            // currentBookmark.
            bookmarkLiveData.removeObservers(getViewLifecycleOwner());
        }
        bookmarkLiveData = bookmarksRepo.getBookmarkLiveData(currentFolderBookmark());
        bookmarkLiveData.observe(getViewLifecycleOwner(), bookmark -> {
            onBookmarkFound(folder, bookmark);
        });
    }

    private void onBookmarkFound(Folder folder, Bookmark bookmark) {
        Timber.d("Found Bookmark: %s", bookmark != null);
        currentBookmark = bookmark;
        requireActivity().invalidateOptionsMenu();
        // The observer fires on every bookmark change; folders already listed are not loaded
        // again.
        if (!folder.listed) {
            getBrowser().startLoad();
        }
    }

    List<Track> getCheckedEntries() {
        List<Track> checkedEntries = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // keyAt gives the list position of each true value; keys are ascending, so tracks come out
        // in list order.
        for (int i = 0, n = checked.size(); i < n; i++) {
            if (checked.valueAt(i)) {
                checkedEntries.add(toPlaylistItem(listView.getItemAtPosition(checked.keyAt(i))));
            }
        }
        return checkedEntries;
    }

    List<Track> getAllPlayableEntries() {
        List<Track> playableEntries = new ArrayList<>();

        for (int i = 0, c = listView.getCount(); i < c; i++) {
            FileEntry item = (FileEntry) listView.getItemAtPosition(i);
            if (item.getType() == FileEntry.TYPE_FILE) {
                playableEntries.add(toPlaylistItem(item));
            }
        }
        return playableEntries;
    }


    /**
     * Receives the raw adapter item, which FolderAdapter supplies as a FileEntry.
     */
    protected abstract Track toPlaylistItem(Object fileEntry);

    void openFolder(FileEntry fileEntry) {
        analytics.logEvent("browse_folder_enter", null);
        finishActionMode();
        // The scroll of the folder being left is stored before open moves the browser into the new
        // one, which showFolder then shows.
        getBrowser().setScroll(listView.getFirstVisiblePosition());
        getBrowser().open(fileEntry);
        showFolder();
    }

    /**
     * Always finishes the action mode, dismisses any login or error dialog and hides progress,
     * even at the top; returns true only when goUp finds a parent folder, which is then shown.
     */
    boolean navigateUp() {
        analytics.logEvent("browse_folder_exit", null);
        finishActionMode();
        requireActivity().invalidateOptionsMenu();

        String[] dialogTags = new String[]{"user_pass_dialog", "error_dialog"};
        for (String tag : dialogTags) {
            DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                Timber.d("Dismissing: " + tag);
                dialog.dismiss();
            }
        }
        progressBar.setVisibility(View.GONE);

        if (getBrowser().goUp() != null) {
            showFolder();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serves as the lookup key for the bookmark LiveData and as the bookmark added to the repo.
     */
    public abstract Bookmark currentFolderBookmark();

    protected abstract Browser getBrowser();
}
