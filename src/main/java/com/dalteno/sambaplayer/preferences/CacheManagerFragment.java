/*
 * A settings screen for the media cache. It shows internal and SD-card usage as text and bars,
 * lets the user pick where the cache lives, and lets them delete, browse or move it to the other
 * location; it also reports how many downloads are running. Between onResume and onPause it holds
 * one subscription to the CacheDownloader progress subject and is the single CacheMoveTask
 * listener, and both sources end in updateUsageViews, which rereads every figure from
 * CacheManager. updateUsageViews also records the move source, destination and label that the move
 * button later hands to CacheMoveTask.start. progressDialog is non-null only between onMoveStarted
 * and onDismiss.
 */
package com.dalteno.sambaplayer.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dalteno.sambaplayer.CacheManager;
import com.dalteno.sambaplayer.IndexedSize;
import com.dalteno.sambaplayer.MediaUtils;
import com.dalteno.sambaplayer.R;
import com.dalteno.sambaplayer.SambaApp;
import com.dalteno.sambaplayer.UsageBarView;
import com.dalteno.sambaplayer.cache.CacheDownloader;
import com.dalteno.sambaplayer.ui.main.SambaActivityScreen;

import app.play.PlaySystem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.inject.Inject;

public class CacheManagerFragment extends Fragment implements CacheMoveTask.CacheMoveListener {
  // UI references.
  RadioButton internalRadioButton;
  TextView internalText;
  UsageBarView internalUsageBar;

  RadioButton sdCardRadioButton;
  TextView sdCardText;
  UsageBarView sdCardUsageBar;

  View legend;

  View downloadingGroup;
  Button cancelDownloadButton;
  TextView downloadingText;
  AnimationDrawable downloadingAnimation;

  Button deleteCacheButton;
  Button browseCacheButton;
  Button moveCacheButton;

  /**
   * These three are written by updateUsageViews and read by the move button. The move goes from
   * the unselected location into the selected one. They keep their previous values whenever the
   * move button is hidden.
   */
  int moveDestinationLabel;
  String moveSourcePath;
  String moveDestinationPath;

  @Inject
  CacheDownloader cacheMonitor;
  @Inject
  PlaySystem downloadController;
  /**
   * A new one is built in every onResume and disposed in onPause, because a disposed
   * CompositeDisposable cannot hold new subscriptions.
   */
  private CompositeDisposable disposables;
  /**
   * The latest count from the download progress subject. The downloading row is shown only while
   * it is above zero.
   */
  private int downloadingCount = 0;

  /**
   * Non-null only while a move dialog is showing; onDismiss clears it.
   */
  ProgressDialog progressDialog;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Dagger fills cacheMonitor and downloadController here, before onCreateView and onResume use
    // them.
    SambaApp.getInstance().getComponent().inject(this);
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_cache_manager, container, false);

    // Set up the form
    internalRadioButton = view.findViewById(R.id.radioButtonInternal);
    internalText = view.findViewById(R.id.textInternal);
    internalUsageBar = view.findViewById(R.id.spaceViewInternal);

    sdCardRadioButton = view.findViewById(R.id.radioButtonSdCard);
    sdCardText = view.findViewById(R.id.textSdCard);
    sdCardUsageBar = view.findViewById(R.id.spaceViewSdCard);

    legend = view.findViewById(R.id.legend);

    internalRadioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This only stores the choice. updateUsageViews then re-checks the radio buttons and
        // recomputes the delete and move buttons for the newly selected location.
        CacheManager.setCacheOnSdCard(false);
        updateUsageViews();
      }
    });
    sdCardRadioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CacheManager.setCacheOnSdCard(true);
        updateUsageViews();
      }
    });

    downloadingGroup = view.findViewById(R.id.groupDownloading);
    downloadingText = view.findViewById(R.id.textDownloading);
    ImageView downloadingImage = view.findViewById(R.id.animationDownloading);
    // The cast requires the layout's image drawable to be an AnimationDrawable, otherwise it
    // throws ClassCastException.
    downloadingAnimation = (AnimationDrawable) downloadingImage.getDrawable();
    cancelDownloadButton = view.findViewById(R.id.buttonCancelDownload);
    cancelDownloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        downloadController.clearDownloadQueueAndNotify();
      }
    });

    deleteCacheButton = view.findViewById(R.id.buttonDeleteCache);
    deleteCacheButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The download queue is cleared before the cache is deleted, so nothing queued is left to
        // write into it afterwards; the refresh that follows hides the delete button once usage
        // reads zero.
        downloadController.clearDownloadQueueAndNotify();

        CacheManager.deleteCache();
        // Update all the UI
        updateUsageViews();
      }
    });

    browseCacheButton = view.findViewById(R.id.buttonBrowseCache);
    browseCacheButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Navigates by building a graph for the BrowseCache screen, not by using a fixed
        // destination id.
        NavHostFragment
          .findNavController(CacheManagerFragment.this)
          .navigate(ScreenNavGraphFactory.Companion.createGraph(SambaActivityScreen.BrowseCache));
      }
    });

    moveCacheButton = view.findViewById(R.id.buttonMoveCache);
    moveCacheButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // start ignores the request and returns false if a move is already running. Otherwise the
        // progress dialog opens through onPreExecute, which calls onMoveStarted.
        CacheMoveTask.start(moveDestinationLabel, moveSourcePath, moveDestinationPath);
      }
    });

    return view;
  }

  /**
   * Rebuilds both usage rows, the radio selection, the delete and move buttons and the downloading
   * status. It runs in onResume, after each download-count change, after a location switch or delete,
   * and when a move finishes.
   */
  private void updateUsageViews() {
    Resources r = getResources();
    String diskUsageFormat = r.getString(R.string.disk_usage);

    // Get use paths
    String internalCachePath = CacheManager.getInternalCachePath();
    String externalCachePath = CacheManager.getExternalCachePath();
    boolean cacheOnSdCard = CacheManager.isCacheOnSdCard();

    // Hide things we aren't going to use...
    if (internalCachePath == null && externalCachePath == null) {
      // With no cache location at all, the legend and three buttons stay hidden. The blocks below
      // touch delete and move only when a path exists.
      legend.setVisibility(View.INVISIBLE);
      deleteCacheButton.setVisibility(View.INVISIBLE);
      browseCacheButton.setVisibility(View.INVISIBLE);
      moveCacheButton.setVisibility(View.INVISIBLE);
    } else {
      browseCacheButton.setVisibility(View.VISIBLE);
    }

    // maxUsedSpace ends as the larger of the two volume totals and is passed to both setUsage
    // calls as the shared maximum. Example: an internal total of 32 GB and an SD total of 64 GB
    // give a maximum of 64 GB for both bars.
    long maxUsedSpace = 0;
    long internalUsed = 0, internalAvailable = 0, internalTotal = 0;

    // There is internal cache...
    if (internalCachePath != null) {
      internalRadioButton.setEnabled(true);
      internalText.setEnabled(true);
      internalUsageBar.setVisibility(View.VISIBLE);

      // check sizes
      internalTotal = CacheManager.getTotalSpace(internalCachePath);
      internalAvailable = CacheManager.getAvailableSpace(internalCachePath);
      internalUsed = CacheManager.getDirectorySize(internalCachePath, true);
      // The "other" figure is space used by everything except the cache. Example: a total of 32
      // GB, 10 GB available and a 4 GB cache give 18 GB. It is clamped because the three readings
      // can disagree: a total of 32 GB, 30 GB available and a 4 GB cache would give -2 GB, which
      // becomes 0.
      long internalOther = internalTotal - internalAvailable - internalUsed;
      if (internalOther < 0) internalOther = 0;

      if (maxUsedSpace < internalTotal) maxUsedSpace = internalTotal;

      internalText.setText(String.format(diskUsageFormat,
            MediaUtils.formatFileSize(internalUsed),
            MediaUtils.formatFileSize(internalTotal),
            MediaUtils.formatFileSize(internalAvailable)));

      // The segments go in the order other, cache, free. Their sizes add up to the total unless
      // "other" was clamped.
      ArrayList<IndexedSize> usageData = new ArrayList<>();
      usageData.add(new IndexedSize("other", r.getColor(R.color.dark_blue_gray), internalOther));
      usageData.add(new IndexedSize("cache", r.getColor(R.color.dark_green), internalUsed));
      usageData.add(new IndexedSize("free", r.getColor(R.color.gray), internalAvailable));
      internalUsageBar.setData(usageData);
    }
    // No internal cache
    else {
      internalRadioButton.setEnabled(false);
      internalRadioButton.setChecked(false);
      internalText.setEnabled(false);
      internalText.setText(R.string.unavailable);
      internalText.setText(R.string.unavailable);
      internalUsageBar.setVisibility(View.INVISIBLE);
    }

    long externalUsed = 0, externalAvailable = 0, externalTotal = 0;

    // There is external cache...
    if (externalCachePath != null) {
      sdCardRadioButton.setEnabled(true);
      sdCardText.setEnabled(true);
      sdCardUsageBar.setVisibility(View.VISIBLE);

      // Check external specific data
      externalTotal = CacheManager.getTotalSpace(externalCachePath);
      externalAvailable = CacheManager.getAvailableSpace(externalCachePath);
      externalUsed = CacheManager.getDirectorySize(externalCachePath, true);
      // Computed and clamped the same way as the internal figure above.
      long externalOther = externalTotal - externalAvailable - externalUsed;
      if (externalOther < 0) externalOther = 0;

      if (maxUsedSpace < externalTotal) maxUsedSpace = externalTotal;

      sdCardText.setText(String.format(diskUsageFormat,
              MediaUtils.formatFileSize(externalUsed),
              MediaUtils.formatFileSize(externalTotal),
              MediaUtils.formatFileSize(externalAvailable)));

      ArrayList<IndexedSize> usageData = new ArrayList<>();
      usageData.add(new IndexedSize("other", r.getColor(R.color.dark_blue_gray), externalOther));
      usageData.add(new IndexedSize("cache", r.getColor(R.color.dark_green), externalUsed));
      usageData.add(new IndexedSize("free", r.getColor(R.color.gray), externalAvailable));
      sdCardUsageBar.setData(usageData);
    } else {
      sdCardRadioButton.setEnabled(false);
      sdCardRadioButton.setChecked(false);
      sdCardText.setEnabled(false);
      sdCardText.setText(R.string.unavailable);
      sdCardUsageBar.setVisibility(View.INVISIBLE);
    }

    // At most one of the two blocks below selects a location. Internal wins when the SD path is
    // missing or the preference is off; SD wins when the internal path is missing or the
    // preference is on. In the selected block, the delete button reflects the cache in that
    // location, and the move button appears only when the other location holds cache.
    if (internalCachePath != null) {
      internalUsageBar.setUsage(internalTotal, maxUsedSpace);
      if (externalCachePath == null || !cacheOnSdCard) {
        internalRadioButton.setChecked(true);
        sdCardRadioButton.setChecked(false);

        if (internalUsed > 0) {
          deleteCacheButton.setVisibility(View.VISIBLE);
        }
        else {
          deleteCacheButton.setVisibility(View.INVISIBLE);
        }

        // When the SD path is missing, externalUsed is still 0 here, so the move button stays
        // hidden.
        if (externalUsed > 0) {
          moveCacheButton.setVisibility(View.VISIBLE);
          moveDestinationLabel = R.string.internal_memory;
          moveSourcePath = externalCachePath;
          moveDestinationPath = internalCachePath;
        }
        else {
          moveCacheButton.setVisibility(View.INVISIBLE);
        }
      }
    }
    if (externalCachePath != null) {
      sdCardUsageBar.setUsage(externalTotal, maxUsedSpace);
      // Example: with the preference on, internalUsed at 200 MB and externalUsed at 0, SD is
      // checked and delete is hidden. Move is then shown with internal as the source, SD as the
      // destination and memory_card as the label.
      if (internalCachePath == null || cacheOnSdCard) {
        sdCardRadioButton.setChecked(true);
        internalRadioButton.setChecked(false);

        if (externalUsed > 0) {
          deleteCacheButton.setVisibility(View.VISIBLE);
        }
        else {
          deleteCacheButton.setVisibility(View.INVISIBLE);
        }

        if (internalUsed > 0) {
          moveCacheButton.setVisibility(View.VISIBLE);
          moveDestinationLabel = R.string.memory_card;
          moveSourcePath = internalCachePath;
          moveDestinationPath = externalCachePath;
        }
        else {
          moveCacheButton.setVisibility(View.INVISIBLE);
        }
      }
    }

    // The downloading text takes the count as its format argument. The animation runs only while
    // the row is visible.
    if(downloadingCount > 0) {
      downloadingGroup.setVisibility(View.VISIBLE);
      downloadingText.setText(String.format(r.getString(R.string.downloading), downloadingCount));
      downloadingAnimation.start();
    } else {
      downloadingGroup.setVisibility(View.GONE);
      downloadingAnimation.stop();
    }
  }

  /**
   * Undoes what onResume sets up. Detaching the listener during a move also dismisses the progress
   * dialog, while the move itself keeps running.
   */
  @Override
  public void onPause() {
    super.onPause();
    // Stops download-count updates while the screen is not resumed.
    disposables.dispose();
    CacheMoveTask.detachListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    disposables = new CompositeDisposable();
    disposables.add(
            cacheMonitor.getProgressSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                      @Override
                      public void accept(Integer count) {
                        downloadingCount = count;
                        updateUsageViews();
                      }
                    }));

    // Refreshes right away instead of waiting for the first emission.
    updateUsageViews();

    // If a move is already running, attachListener calls onMoveStarted and onProgress at once, so
    // the dialog reappears with the current counts.
    CacheMoveTask.attachListener(this);
  }

  // Shows the progress dialog while a cache move runs
  @Override
  public void onMoveStarted() {
    Resources r = getResources();

    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // Setting the dialog not cancelable blocks back and outside taps. The only way out is the
    // cancel button, which asks the task to stop rather than closing the dialog.
    progressDialog.setCancelable(false);
    progressDialog.setMessage(r.getString(CacheMoveTask.getMessageResId()));
    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, r.getString(R.string.cancel), (DialogInterface.OnClickListener)null);

    String description = String.format(r.getString(R.string.moving_cache), r.getString(CacheMoveTask.getMessageResId()));
    progressDialog.setMessage(description);

    progressDialog.show();

    // getButton returns the button only after show. Replacing the view's own click listener skips
    // the dialog's built-in dismiss, so the dialog stays open until onDismiss.
    Button negButton = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    negButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This only asks the task to stop. The dialog shows the cancelling text until onCancelled
        // leads to onDismiss.
        CacheMoveTask.cancelMove();
      }
    });

    // Prevents a second start while this move runs. onDismiss enables the button again.
    moveCacheButton.setEnabled(false);
  }

  // CacheMoveTask.CacheMoveListener implementation

  @Override
  public void onProgress(int progress, int total, boolean cancelling) {
    // There are three display states. Cancelling and a total of 0 (the moment before files are
    // counted) both show an indeterminate bar with no percentage. The first call with a real total
    // switches the bar to determinate, so that example: 3 of 12 files reads 3/12 and 25%.
    if (cancelling) {
      progressDialog.setIndeterminate(true);
      progressDialog.setProgressNumberFormat(getResources().getString(R.string.cancelling));
      progressDialog.setProgressPercentFormat(null);
    } else if (total == 0) {
      progressDialog.setIndeterminate(true);
      progressDialog.setProgressNumberFormat(null);
      progressDialog.setProgressPercentFormat(null);
    } else if (progressDialog.isIndeterminate()) {
      progressDialog.setIndeterminate(false);
      progressDialog.setProgressNumberFormat("%1d/%2d");
      progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
    }

    // The max and progress are updated on every call, including while the bar is indeterminate.
    progressDialog.setMax(total);
    progressDialog.setProgress(progress);
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onStart() {
    super.onStart();
    // The title is set on every start because this screen shares the activity with other screens.
    getActivity()
            .setTitle(R.string.cache_memory);
  }

  @Override
  public void onFinished() {
    // Rereads usage so both bars reflect what was moved before the task ended, whether it finished
    // or was cancelled.
    updateUsageViews();
  }

  @Override
  public void onDismiss() {
    // This is reached both when a move ends and from detachListener in onPause; a new dialog is
    // built on the next onMoveStarted.
    progressDialog.dismiss();
    progressDialog = null;
    moveCacheButton.setEnabled(true);
  }
}
