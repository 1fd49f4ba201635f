// Hand-written in place of the view-binding generator's output for res/layout/fragment_bookmarks.xml
// (only the members BookmarksFragment uses).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.dalteno.sambaplayer.R;

/**
 * Keeps the layout's root and four child views, each found once in bind, so callers read fields
 * instead of searching the tree again.
 */
public final class FragmentBookmarksBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView bookmarksList;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final Button localStorageButton;

  @NonNull
  public final Button scanNetworkButton;

  /**
   * Private, so an instance exists only after bind has found all four views.
   */
  private FragmentBookmarksBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView bookmarksList, @NonNull TextView emptyView,
      @NonNull Button localStorageButton, @NonNull Button scanNetworkButton) {
    this.rootView = rootView;
    this.bookmarksList = bookmarksList;
    this.emptyView = emptyView;
    this.localStorageButton = localStorageButton;
    this.scanNetworkButton = scanNetworkButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent so its layout parameters apply, but never attached here;
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookmarksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break out of this labelled block leaves it naming the
    // first view not found, in the order searched below.
    missingId: {
      id = R.id.bookmarks_list;
      RecyclerView bookmarksList = rootView.findViewById(id);
      if (bookmarksList == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.local_storage_button;
      Button localStorageButton = rootView.findViewById(id);
      if (localStorageButton == null) {
        break missingId;
      }

      id = R.id.scan_network_button;
      Button scanNetworkButton = rootView.findViewById(id);
      if (scanNetworkButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root view is not a LinearLayout.
      return new FragmentBookmarksBinding((LinearLayout) rootView, bookmarksList, emptyView,
          localStorageButton, scanNetworkButton);
    }
    // getResourceName turns the ID into its full package:type/entry name for the message; a
    // missing view always ends in this exception, never in a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
