/*
 * Gives typed access to the item_topic_related_child layout and the Video it shows. The static
 * inflate methods build the view tree, and the bind methods wrap an existing one, each returning a
 * subclass instance. The public parent field is the inner LinearLayout whose background follows
 * the video's selected state. setViewModel is left abstract, so the subclass stores the model
 * there and schedules a refresh.
 */
package net.evvotec.app.dltvelearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.webapi.datamodel.Video;

public abstract class ItemTopicRelatedChildBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout parent;

  /**
   * Holds the Video last given to setViewModel; it stays null until then.
   */
  @Bindable
  protected Video mViewModel;

  protected ItemTopicRelatedChildBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout parent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.parent = parent;
  }

  public abstract void setViewModel(@Nullable Video viewModel);

  @Nullable
  public Video getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemTopicRelatedChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTopicRelatedChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTopicRelatedChildBinding>inflateInternal(inflater, R.layout.item_topic_related_child, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTopicRelatedChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit binding component and inflates with no parent and no attachment.
   */
  @NonNull
  @Deprecated
  public static ItemTopicRelatedChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTopicRelatedChildBinding>inflateInternal(inflater, R.layout.item_topic_related_child, null, false, component);
  }

  /**
   * Uses the default binding component; view is expected to come from item_topic_related_child.
   */
  public static ItemTopicRelatedChildBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTopicRelatedChildBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemTopicRelatedChildBinding)bind(component, view, R.layout.item_topic_related_child);
  }
}
