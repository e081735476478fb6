/*
 * Keeps the profile edit screen and a ProfileActivityViewModel in step in both directions.
 * setViewModel registers the view model in observed slot 0, and its property changes arrive
 * through onFieldChange and onChangeViewModel, which OR one bit per property into mDirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits under the lock, reads only
 * the properties whose masks match, and pushes them into the views. Bit 0x1000, set by
 * invalidateAll, also makes that pass attach fonts, text watchers and click listeners. Typing
 * flows back through the five inverse listeners into the view model setters, and clicks reach
 * _internalCallbackOnClick with a numeric source id that picks the view model action.
 */
package net.evvotec.app.dltvelearning.databinding;

import net.evvotec.app.dltvelearning.BR;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.profile.ProfileActivityViewModel;

public class ActivityProfileEditBindingImpl extends ActivityProfileEditBinding implements net.evvotec.app.dltvelearning.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so null is handed to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no bound expressions get fixed slots 25 to 29 of the 30-slot
        // bindings array; the views with bound expressions take the lower slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.topBar, 25);
        sViewsWithIds.put(R.id.profileImagePlaceHolder, 26);
        sViewsWithIds.put(R.id.provinceSpinner, 27);
        sViewsWithIds.put(R.id.citySpinner, 28);
        sViewsWithIds.put(R.id.districtSpinner, 29);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * mboundView2 through mboundView22 have no public field and no bound value; they are kept so
     * that executeBindings can set their fonts on a full invalidation.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.TextView mboundView17;
    @NonNull
    private final android.widget.TextView mboundView19;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView20;
    @NonNull
    private final android.widget.TextView mboundView21;
    @NonNull
    private final android.widget.TextView mboundView22;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView8;
    /**
     * Assigned once in the constructor; each one calls back into this binding with its own source
     * id.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * When the text watcher fires, the current address text is copied into the view model; with no
     * view model set, the edit is not stored. The four listeners below follow the same pattern for
     * their own fields.
     */
    private InverseBindingListener addressEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewModel.address
            String addressText = TextViewBindingAdapter.getTextString(addressEditText);
            ProfileActivityViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setAddress(addressText);
            }
        }
    };
    private InverseBindingListener firstNameEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewModel.firstName
            String firstNameText = TextViewBindingAdapter.getTextString(firstNameEditText);
            ProfileActivityViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setFirstName(firstNameText);
            }
        }
    };
    private InverseBindingListener lastNameEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewModel.lastName
            String lastNameText = TextViewBindingAdapter.getTextString(lastNameEditText);
            ProfileActivityViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setLastName(lastNameText);
            }
        }
    };
    /**
     * nameEditText feeds displayName, so this listener calls setDisplayName.
     */
    private InverseBindingListener nameEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewModel.displayName
            String displayNameText = TextViewBindingAdapter.getTextString(nameEditText);
            ProfileActivityViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setDisplayName(displayNameText);
            }
        }
    };
    private InverseBindingListener postCodeEditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of: viewModel.postCode
            String postCodeText = TextViewBindingAdapter.getTextString(postCodeEditText);
            ProfileActivityViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPostCode(postCodeText);
            }
        }
    };
    // State field and methods
    private long mDirtyFlags = -1;

    /**
     * mapBindings walks the root's view tree into a 30-slot array, using sViewsWithIds for the
     * id-only views; the private constructor then picks out each view by its slot.
     */
    public ActivityProfileEditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private ActivityProfileEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields: only the view model, held in slot 0. The
        // remaining arguments hand the base class its public view fields in its parameter order,
        // so each slot index must match the layout.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[18]
            , (android.widget.Spinner) bindings[28]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.TextView) bindings[14]
            , (android.widget.Spinner) bindings[29]
            , (android.widget.ToggleButton) bindings[12]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[9]
            , (android.widget.ToggleButton) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[23]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[3]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.Spinner) bindings[27]
            , (android.widget.Button) bindings[24]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.TextView) bindings[16]
            );
        // The tags only served to find each view while mapping, so they are cleared once the views
        // are held in fields.
        this.addressEditText.setTag(null);
        this.closeBtn.setTag(null);
        this.dateButton.setTag(null);
        this.femaleButton.setTag(null);
        this.firstNameEditText.setTag(null);
        this.lastNameEditText.setTag(null);
        this.maleButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView19 = (android.widget.TextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView20 = (android.widget.TextView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.TextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (android.widget.TextView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.monthButton.setTag(null);
        this.nameEditText.setTag(null);
        this.postCodeEditText.setTag(null);
        this.profileImage.setTag(null);
        this.saveButton.setTag(null);
        this.textView2.setTag(null);
        this.yearButton.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback5 = new net.evvotec.app.dltvelearning.generated.callback.OnClickListener(this, 5);
        mCallback3 = new net.evvotec.app.dltvelearning.generated.callback.OnClickListener(this, 3);
        mCallback7 = new net.evvotec.app.dltvelearning.generated.callback.OnClickListener(this, 7);
        mCallback1 = new net.evvotec.app.dltvelearning.generated.callback.OnClickListener(this, 1);
        mCallback6 = new net.evvotec.app.dltvelearning.generated.callback.OnClickListener(this, 6);
        mCallback4 = new net.evvotec.app.dltvelearning.generated.callback.OnClickListener(this, 4);
        mCallback2 = new net.evvotec.app.dltvelearning.generated.callback.OnClickListener(this, 2);
        // Schedules the first full pass, so that fonts, watchers and listeners are attached and
        // every view gets its starting value.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs 0x1000. That bit is in every mask of executeBindings, so one pass
     * rereads every property and reattaches fonts, watchers and listeners. mDirtyFlags starts at
     * -1, so the binding already counts as pending before this first call.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit remains; executeBindings clears every bit at once.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.viewModel is accepted; any other id returns false and changes nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((net.evvotec.app.dltvelearning.profile.ProfileActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * updateRegistration moves slot 0's observer from any previous view model to this one before
     * the field is stored. Bit 0x1 then marks every view that shows view model data as dirty. A
     * null view model is accepted: the next pass sets the text views to null and unchecks both
     * toggles.
     */
    public void setViewModel(@Nullable net.evvotec.app.dltvelearning.profile.ProfileActivityViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Only slot 0, the view model, is observed, so any other slot reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((net.evvotec.app.dltvelearning.profile.ProfileActivityViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId is a BR property id, and 0 means all properties. Id 0 sets bit 0x1, which is part of
     * every per-property mask, so every view refreshes. Each known property sets only its own bit,
     * and returning true asks for a rebind. An unknown id returns false and leaves the views
     * alone.
     */
    private boolean onChangeViewModel(net.evvotec.app.dltvelearning.profile.ProfileActivityViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            // all properties
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 14) {
            // imageUrl
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 5) {
            // displayName
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 11) {
            // firstName
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 15) {
            // lastName
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 18) {
            // male
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 10) {
            // female
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 4) {
            // date
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 19) {
            // month
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 36) {
            // year
            synchronized(this) {
                    // Example: year, BR id 36, maps to bit 0x200, which the 0x1201 mask in
                    // executeBindings picks up.
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 1) {
            // address
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 24) {
            // postCode
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets fresh bits for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay null or false when the view model is null. A value whose mask fails
        // is never written to a view, so its default does no harm.
        java.lang.String viewModelMonth = null;
        java.lang.String viewModelDate = null;
        java.lang.String viewModelFirstName = null;
        java.lang.String viewModelYear = null;
        java.lang.String viewModelDisplayName = null;
        boolean viewModelFemale = false;
        java.lang.String viewModelPostCode = null;
        java.lang.String viewModelImageUrl = null;
        java.lang.String viewModelAddress = null;
        boolean viewModelMale = false;
        net.evvotec.app.dltvelearning.profile.ProfileActivityViewModel viewModel = mViewModel;
        java.lang.String viewModelLastName = null;

        // 0x1fff covers every bit from 0x1 to 0x1000, so any dirty bit enters this block.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Each mask is 0x1000, the property's bit and 0x1 together. Example: a month change
            // alone leaves dirtyFlags at 0x100, and 0x100 & 0x1101 is nonzero, so month is read; a
            // date-only change gives 0x80, which fails this test.
            if ((dirtyFlags & 0x1101L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.month
                        viewModelMonth = viewModel.getMonth();
                    }
            }
            if ((dirtyFlags & 0x1081L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.date
                        viewModelDate = viewModel.getDate();
                    }
            }
            if ((dirtyFlags & 0x1009L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.firstName
                        viewModelFirstName = viewModel.getFirstName();
                    }
            }
            if ((dirtyFlags & 0x1201L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.year
                        viewModelYear = viewModel.getYear();
                    }
            }
            if ((dirtyFlags & 0x1005L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.displayName
                        viewModelDisplayName = viewModel.getDisplayName();
                    }
            }
            if ((dirtyFlags & 0x1041L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.female
                        viewModelFemale = viewModel.isFemale();
                    }
            }
            if ((dirtyFlags & 0x1801L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.postCode
                        viewModelPostCode = viewModel.getPostCode();
                    }
            }
            if ((dirtyFlags & 0x1003L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.imageUrl
                        viewModelImageUrl = viewModel.getImageUrl();
                    }
            }
            if ((dirtyFlags & 0x1401L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.address
                        viewModelAddress = viewModel.getAddress();
                    }
            }
            if ((dirtyFlags & 0x1021L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.male
                        viewModelMale = viewModel.isMale();
                    }
            }
            if ((dirtyFlags & 0x1011L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.lastName
                        viewModelLastName = viewModel.getLastName();
                    }
            }
        }
        // Each write uses the same mask as its read, so a view is only set when its value was read
        // in this pass.
        if ((dirtyFlags & 0x1401L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addressEditText, viewModelAddress);
        }
        // Runs only on full invalidation. It looks up fonts by string resource and attaches the
        // text watchers and click listeners, so this work is not repeated on every property
        // change.
        if ((dirtyFlags & 0x1000L) != 0) {

            net.evvotec.util.BindingAdapters.setFont(this.addressEditText, this.addressEditText.getResources().getString(R.string.sukhumvit_text));
            // The before, on and after handlers are null, which leaves only the inverse listener,
            // so each text change calls addressEditTextandroidTextAttrChanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.addressEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, addressEditTextandroidTextAttrChanged);
            this.closeBtn.setOnClickListener(mCallback1);
            this.dateButton.setOnClickListener(mCallback4);
            net.evvotec.util.BindingAdapters.setFont(this.dateButton, this.dateButton.getResources().getString(R.string.sukhumvit_text));
            this.femaleButton.setOnClickListener(mCallback3);
            net.evvotec.util.BindingAdapters.setFont(this.femaleButton, this.femaleButton.getResources().getString(R.string.sukhumvit_text));
            net.evvotec.util.BindingAdapters.setFont(this.firstNameEditText, this.firstNameEditText.getResources().getString(R.string.sukhumvit_text));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstNameEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, firstNameEditTextandroidTextAttrChanged);
            net.evvotec.util.BindingAdapters.setFont(this.lastNameEditText, this.lastNameEditText.getResources().getString(R.string.sukhumvit_text));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.lastNameEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, lastNameEditTextandroidTextAttrChanged);
            this.maleButton.setOnClickListener(mCallback2);
            net.evvotec.util.BindingAdapters.setFont(this.maleButton, this.maleButton.getResources().getString(R.string.sukhumvit_text));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView10, this.mboundView10.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView13, this.mboundView13.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView17, this.mboundView17.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView19, this.mboundView19.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView2, this.mboundView2.getResources().getString(R.string.sukhumvit_bold));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView20, this.mboundView20.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView21, this.mboundView21.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView22, this.mboundView22.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView6, this.mboundView6.getResources().getString(R.string.sukhumvit_medium));
            net.evvotec.util.BindingAdapters.setFont(this.mboundView8, this.mboundView8.getResources().getString(R.string.sukhumvit_medium));
            this.monthButton.setOnClickListener(mCallback5);
            net.evvotec.util.BindingAdapters.setFont(this.monthButton, this.monthButton.getResources().getString(R.string.sukhumvit_text));
            net.evvotec.util.BindingAdapters.setFont(this.nameEditText, this.nameEditText.getResources().getString(R.string.sukhumvit_medium));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameEditTextandroidTextAttrChanged);
            net.evvotec.util.BindingAdapters.setFont(this.postCodeEditText, this.postCodeEditText.getResources().getString(R.string.sukhumvit_text));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.postCodeEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, postCodeEditTextandroidTextAttrChanged);
            this.saveButton.setOnClickListener(mCallback7);
            net.evvotec.util.BindingAdapters.setFont(this.textView2, this.textView2.getResources().getString(R.string.sukhumvit_medium));
            this.yearButton.setOnClickListener(mCallback6);
            net.evvotec.util.BindingAdapters.setFont(this.yearButton, this.yearButton.getResources().getString(R.string.sukhumvit_text));
        }
        if ((dirtyFlags & 0x1081L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateButton, viewModelDate);
        }
        if ((dirtyFlags & 0x1041L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.femaleButton, viewModelFemale);
        }
        if ((dirtyFlags & 0x1009L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstNameEditText, viewModelFirstName);
        }
        if ((dirtyFlags & 0x1011L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastNameEditText, viewModelLastName);
        }
        if ((dirtyFlags & 0x1021L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.maleButton, viewModelMale);
        }
        if ((dirtyFlags & 0x1101L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.monthButton, viewModelMonth);
        }
        if ((dirtyFlags & 0x1005L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEditText, viewModelDisplayName);
        }
        if ((dirtyFlags & 0x1801L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.postCodeEditText, viewModelPostCode);
        }
        if ((dirtyFlags & 0x1003L) != 0) {

            // The no_images_home drawable is passed to loadImage together with the URL, including
            // when the URL is null.
            net.evvotec.util.BindingAdapters.loadImage(this.profileImage, viewModelImageUrl, androidx.appcompat.content.res.AppCompatResources.getDrawable(profileImage.getContext(), R.drawable.no_images_home));
        }
        if ((dirtyFlags & 0x1201L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.yearButton, viewModelYear);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        net.evvotec.app.dltvelearning.profile.ProfileActivityViewModel viewModel = mViewModel;

        // Works on the local copy of the view model, and a click with no view model does nothing.
        // dateButton (4), monthButton (5) and yearButton (6) all lead to onCalendarClick;
        // saveButton (7) calls setMemberInfo and closeBtn (1) calls close.
        switch(sourceId) {
            case 5: {
                if (viewModel != null) {
                    viewModel.onCalendarClick();
                }
                break;
            }
            case 3: {
                if (viewModel != null) {
                    viewModel.onFemaleClick();
                }
                break;
            }
            case 7: {
                if (viewModel != null) {
                    viewModel.setMemberInfo();
                }
                break;
            }
            case 1: {
                if (viewModel != null) {
                    viewModel.close();
                }
                break;
            }
            case 6: {
                if (viewModel != null) {
                    viewModel.onCalendarClick();
                }
                break;
            }
            case 4: {
                if (viewModel != null) {
                    viewModel.onCalendarClick();
                }
                break;
            }
            case 2: {
                if (viewModel != null) {
                    viewModel.onMaleClick();
                }
                break;
            }
        }
    }
}
