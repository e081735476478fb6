/*
 * Gives typed access to the item_topic_search layout and the FeedItem it displays. The static
 * inflate methods build the view tree from that layout, and the bind methods wrap a view already
 * built from it, each returning a subclass instance. The constructor stores the nine views the
 * subclass passes in. Callers can then reach the card, its container, the delete and logo images
 * and the five text views directly. setViewModel is left abstract, so the subclass stores the item
 * and refreshes the views there.
 */
package net.evvotec.app.dltvelearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.model.FeedItem;

public abstract class ItemTopicSearchBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView iconDelete;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final TextView textAlarmClock;

  @NonNull
  public final TextView textLikeCount;

  @NonNull
  public final TextView textNamEpgTh;

  @NonNull
  public final TextView textOnairDesc;

  @NonNull
  public final TextView textViewCount;

  /**
   * FeedItem currently bound; it stays null until setViewModel stores one, and getViewModel
   * returns it as is.
   */
  @Bindable
  protected FeedItem mViewModel;

  /**
   * _localFieldCount is handed to ViewDataBinding unchanged. The nine views are kept in the order
   * the subclass supplies them and are never replaced, since the fields are final.
   */
  protected ItemTopicSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, LinearLayout container, ImageView iconDelete, ImageView imageLogo,
      TextView textAlarmClock, TextView textLikeCount, TextView textNamEpgTh, TextView textOnairDesc,
      TextView textViewCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.container = container;
    this.iconDelete = iconDelete;
    this.imageLogo = imageLogo;
    this.textAlarmClock = textAlarmClock;
    this.textLikeCount = textLikeCount;
    this.textNamEpgTh = textNamEpgTh;
    this.textOnairDesc = textOnairDesc;
    this.textViewCount = textViewCount;
  }

  public abstract void setViewModel(@Nullable FeedItem viewModel);

  @Nullable
  public FeedItem getViewModel() {
    return mViewModel;
  }

  /**
   * Routes to the overload that takes a component, using the default binding component and passing
   * root and attachToRoot through unchanged.
   */
  @NonNull
  public static ItemTopicSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTopicSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTopicSearchBinding>inflateInternal(inflater, R.layout.item_topic_search, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ItemTopicSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTopicSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTopicSearchBinding>inflateInternal(inflater, R.layout.item_topic_search, null, false, component);
  }

  /**
   * Uses the default binding component and expects view to be the root of a tree inflated from
   * item_topic_search.
   */
  public static ItemTopicSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTopicSearchBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemTopicSearchBinding)bind(component, view, R.layout.item_topic_search);
  }
}
