package thumbnails;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalteno.sambaplayer.FileEntry;

import java.io.File;

/**
 * Reads in the background how much of an entry is in the cache, stores it on the entry and then
 * shows the entry's music icon (cached or remote); onLoaded, when given, runs after that.
 */
public class ThumbnailLoader extends AsyncTask<Void, Void, Long> {

    private final FileEntry entry;
    private final ImageView icon;
    private final Runnable onLoaded;

    public ThumbnailLoader(FileEntry entry, ImageView icon, Runnable onLoaded) {
        this.entry = entry;
        this.icon = icon;
        this.onLoaded = onLoaded;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        String url = entry.getUrl();
        return url != null ? new File(url).length() : 0L;
    }

    @Override
    protected void onPostExecute(Long copied) {
        entry.setCopied(copied);
        icon.setImageResource(entry.getMusicIcon());
        if (onLoaded != null) {
            onLoaded.run();
        }
    }
}
