/*
 * Gives typed access to the item_topic_related layout and the ProgramListModel it shows. The
 * static inflate methods build the view tree from that layout, and the bind methods wrap a view
 * already built from it. Each returns a subclass instance whose public iconExpand and textEpgStart
 * fields reach those two views directly. setViewModel is left abstract, so the subclass stores the
 * model there and schedules the views to refresh.
 */
package net.evvotec.app.dltvelearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel;

public abstract class ItemTopicRelatedBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconExpand;

  @NonNull
  public final TextView textEpgStart;

  /**
   * Holds the model last given to setViewModel; it stays null until then, which is why
   * getViewModel is nullable.
   */
  @Bindable
  protected ProgramListModel mViewModel;

  protected ItemTopicRelatedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconExpand, TextView textEpgStart) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconExpand = iconExpand;
    this.textEpgStart = textEpgStart;
  }

  public abstract void setViewModel(@Nullable ProgramListModel viewModel);

  @Nullable
  public ProgramListModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemTopicRelatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTopicRelatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTopicRelatedBinding>inflateInternal(inflater, R.layout.item_topic_related, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ItemTopicRelatedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTopicRelatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemTopicRelatedBinding>inflateInternal(inflater, R.layout.item_topic_related, null, false, component);
  }

  /**
   * Uses the default binding component and expects view to have been inflated from
   * item_topic_related.
   */
  public static ItemTopicRelatedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTopicRelatedBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemTopicRelatedBinding)bind(component, view, R.layout.item_topic_related);
  }
}
