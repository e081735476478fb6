/*
 * Binds the profile-edit screen layout to a ProfileActivityViewModel through Android data binding.
 * Each public field is a view from activity_profile_edit and is assigned once, in the constructor,
 * by a concrete subclass that finds the views. The static inflate and bind methods route to
 * ViewDataBinding with the default binding component. They return this abstract type, whose
 * setViewModel the subclass implements.
 */
package net.evvotec.app.dltvelearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.profile.ProfileActivityViewModel;

/**
 * Abstract because setViewModel and the view lookup are supplied by a subclass.
 */
public abstract class ActivityProfileEditBinding extends ViewDataBinding {
  @NonNull
  public final EditText addressEditText;

  @NonNull
  public final Spinner citySpinner;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final TextView dateButton;

  @NonNull
  public final Spinner districtSpinner;

  @NonNull
  public final ToggleButton femaleButton;

  @NonNull
  public final EditText firstNameEditText;

  @NonNull
  public final EditText lastNameEditText;

  @NonNull
  public final ToggleButton maleButton;

  @NonNull
  public final TextView monthButton;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final EditText postCodeEditText;

  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final ImageView profileImagePlaceHolder;

  @NonNull
  public final Spinner provinceSpinner;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView yearButton;

  /**
   * Set by the subclass's setViewModel. It stays null until that is called, which is what
   * getViewModel then returns.
   */
  @Bindable
  protected ProfileActivityViewModel mViewModel;

  /**
   * _localFieldCount is passed to ViewDataBinding as the number of observable fields the binding
   * tracks. The view arguments must come in the same order as the fields they are stored in.
   */
  protected ActivityProfileEditBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText addressEditText, Spinner citySpinner, ImageButton closeBtn,
      TextView dateButton, Spinner districtSpinner, ToggleButton femaleButton,
      EditText firstNameEditText, EditText lastNameEditText, ToggleButton maleButton,
      TextView monthButton, EditText nameEditText, EditText postCodeEditText,
      CircleImageView profileImage, ImageView profileImagePlaceHolder, Spinner provinceSpinner,
      Button saveButton, TextView textView2, RelativeLayout topBar, TextView yearButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressEditText = addressEditText;
    this.citySpinner = citySpinner;
    this.closeBtn = closeBtn;
    this.dateButton = dateButton;
    this.districtSpinner = districtSpinner;
    this.femaleButton = femaleButton;
    this.firstNameEditText = firstNameEditText;
    this.lastNameEditText = lastNameEditText;
    this.maleButton = maleButton;
    this.monthButton = monthButton;
    this.nameEditText = nameEditText;
    this.postCodeEditText = postCodeEditText;
    this.profileImage = profileImage;
    this.profileImagePlaceHolder = profileImagePlaceHolder;
    this.provinceSpinner = provinceSpinner;
    this.saveButton = saveButton;
    this.textView2 = textView2;
    this.topBar = topBar;
    this.yearButton = yearButton;
  }

  /**
   * Implementations store the model in mViewModel and update the bound views from it. Null is
   * allowed.
   */
  public abstract void setViewModel(@Nullable ProfileActivityViewModel viewModel);

  @Nullable
  public ProfileActivityViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so callers need no component of their own.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_profile_edit into root, attaching it only when attachToRoot is true, and
    // returns the binding.
    return ViewDataBinding.<ActivityProfileEditBinding>inflateInternal(inflater, net.evvotec.app.dltvelearning.R.layout.activity_profile_edit, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add the root view to a
    // hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityProfileEditBinding>inflateInternal(inflater, net.evvotec.app.dltvelearning.R.layout.activity_profile_edit, null, false, component);
  }

  public static ActivityProfileEditBinding bind(@NonNull View view) {
    // The view must be the root of an already inflated activity_profile_edit layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProfileEditBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of the base bind, which is looked up by this layout id.
    return (ActivityProfileEditBinding)bind(component, view, net.evvotec.app.dltvelearning.R.layout.activity_profile_edit);
  }
}
