/*
 * Pushes a Video into three views of the item_topic_related_child layout, using a bit set of
 * pending changes kept under this object's lock. setViewModel and the model's property callbacks
 * only set bits and ask for a rebind. executeBindings then takes the bits and updates the image
 * from urlImage, the text from videoName and the background of the inner parent layout from
 * selected. Each update happens only when a mask it depends on is hit. The text's font is applied
 * only on a full refresh.
 */
package net.evvotec.app.dltvelearning.databinding;

import net.evvotec.app.dltvelearning.BR;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.evvotec.app.dltvelearning.R;

public class ItemTopicRelatedChildBindingImpl extends ItemTopicRelatedChildBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    /**
     * Starts with every bit set; invalidateAll in the constructor replaces this with 0x10, the
     * full-refresh bit. Bits 0x1, 0x2, 0x4 and 0x8 mark the model and its selected, urlImage and
     * videoName properties.
     */
    private long mDirtyFlags = -1L;

    public ItemTopicRelatedChildBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers four views: the FrameLayout at index 0, parent at 1, the image at 2
        // and the text at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemTopicRelatedChildBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.parent.setTag(null);
        setRootTag(root);
        // Ensures the first pass sets the font and all model-driven views, even while the model is
        // still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is included in every mask in executeBindings, so this alone refreshes every
                // view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel
        if (BR.viewModel == variableId) {
            setViewModel((net.evvotec.app.dltvelearning.webapi.datamodel.Video) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    public void setViewModel(@Nullable net.evvotec.app.dltvelearning.webapi.datamodel.Video ViewModel) {
        // Moves the slot 0 listener from the old model to this one, so later property changes of
        // the new Video reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 hits the urlImage, videoName and selected masks but not the font-only mask 0x10.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((net.evvotec.app.dltvelearning.webapi.datamodel.Video) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(net.evvotec.app.dltvelearning.webapi.datamodel.Video ViewModel, int fieldId) {
        // Field id 0 means the whole model changed. The named ids below set only their own bit,
        // and any other id returns false without marking anything.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // selected
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // urlImage
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // videoName
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags in one locked step, so changes reported during this pass
            // are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelVideoName = null;
        java.lang.String viewModelUrlImage = null;
        boolean viewModelSelected = false;
        net.evvotec.app.dltvelearning.webapi.datamodel.Video viewModel = mViewModel;
        android.graphics.drawable.Drawable parentAndroidDrawableBtnChoiceGreenParentAndroidDrawableBtnChoiceGray = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.videoName
                        viewModelVideoName = viewModel.getVideoName();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.urlImage
                        viewModelUrlImage = viewModel.getUrlImage();
                    }
            }
            // Mask 0x13 is selected, the model and full refresh. Example: with flags 0x2, 0x2 &
            // 0x13 is 0x2, so the background is rebuilt. Since 0x2 & 0x19 and 0x2 & 0x15 are zero,
            // the image and text are left alone.
            if ((dirtyFlags & 0x13L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.Selected
                        viewModelSelected = viewModel.isSelected();
                    }
                if((dirtyFlags & 0x13L) != 0) {
                    if(viewModelSelected) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                // The drawable is loaded through parent's context; a null model leaves selected
                // false, which picks btn_choice_gray.
                if((dirtyFlags & 0x13L) != 0) {
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(parent.getContext(), viewModelSelected ? R.drawable.btn_choice_green : R.drawable.btn_choice_gray)
                        parentAndroidDrawableBtnChoiceGreenParentAndroidDrawableBtnChoiceGray = androidx.appcompat.content.res.AppCompatResources.getDrawable(parent.getContext(), viewModelSelected ? R.drawable.btn_choice_green : R.drawable.btn_choice_gray);
                }
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // A null model passes a null URL along with the platform ic_menu_report_image
            // drawable.
            net.evvotec.util.BindingAdapters.loadImage(this.mboundView2, viewModelUrlImage, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.mboundView2.getContext(), android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelVideoName);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            net.evvotec.util.BindingAdapters.setFont(this.mboundView3, this.mboundView3.getResources().getString(R.string.sukhumvit_medium) );
        }
        // The selection background goes on parent, the inner LinearLayout, not on the FrameLayout
        // at index 0.
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.parent, parentAndroidDrawableBtnChoiceGreenParentAndroidDrawableBtnChoiceGray);
        }
    }
}
