// Hand-written in place of the view-binding generator's output for
// res/layout/view_download_indicator.xml (only the members DownloadIndicatorView uses).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dalteno.sambaplayer.R;

/**
 * Keeps the indicator image and the count text, found once in bind, together with the LinearLayout
 * root they sit in.
 */
public final class ViewDownloadIndicatorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageIndicator;

  @NonNull
  public final TextView textCount;

  /**
   * Private, so instances come only from bind, with both views present.
   */
  private ViewDownloadIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageIndicator, @NonNull TextView textCount) {
    this.rootView = rootView;
    this.imageIndicator = imageIndicator;
    this.textCount = textCount;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDownloadIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the layout's parameters be built for it without attaching;
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.view_download_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDownloadIndicatorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The image is searched before the text, and id always holds the ID being searched, so the
    // message names the first view missing.
    missingId: {
      id = R.id.image_indicator;
      ImageView imageIndicator = rootView.findViewById(id);
      if (imageIndicator == null) {
        break missingId;
      }

      id = R.id.text_count;
      TextView textCount = rootView.findViewById(id);
      if (textCount == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new ViewDownloadIndicatorBinding((LinearLayout) rootView, imageIndicator, textCount);
    }
    // Either view missing ends in this NullPointerException; no binding with a null field is
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
