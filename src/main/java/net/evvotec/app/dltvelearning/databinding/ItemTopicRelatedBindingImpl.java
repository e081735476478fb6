/*
 * Connects a ProgramListModel to six views of the item_topic_related layout through a bit set of
 * pending changes. setViewModel and the model's property callbacks, which arrive through
 * onFieldChange, only set bits in mDirtyFlags and ask for a rebind. executeBindings later takes
 * and clears those bits and updates only the views whose masks they hit. The root background
 * follows selected, iconExpand follows expand, and the image and three texts follow their own
 * properties. Every read or write of mDirtyFlags holds this object's lock, so bits set while a
 * binding pass runs are not lost.
 */
package net.evvotec.app.dltvelearning.databinding;

import net.evvotec.app.dltvelearning.BR;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.evvotec.app.dltvelearning.R;

public class ItemTopicRelatedBindingImpl extends ItemTopicRelatedBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;

    /**
     * Starts with every bit set, so bindings count as pending from the start; the constructor's
     * invalidateAll then replaces this with the full-refresh bit 0x40 alone. Bits 0x1 to 0x20 mark
     * the model and its selected, urlImageEpg, namEpgTh, viewsFormatted and expand properties.
     */
    private long mDirtyFlags = -1L;

    public ItemTopicRelatedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects six views of the layout into the array indexed below; no included
        // layouts or extra id lookups are passed, since both static tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemTopicRelatedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-object slot, slot 0, which setViewModel fills with the
        // model; bindings[5] and bindings[3] become the public iconExpand and textEpgStart fields.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        // Each of the six mapped views has its tag cleared once its reference is stored.
        this.iconExpand.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.textEpgStart.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first binding pass sets the fonts and all model-driven
        // views even before a model is supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x40 on its own hits every mask in executeBindings,
                // because each of them includes 0x40.
                mDirtyFlags = 0x40L;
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
            setViewModel((net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    public void setViewModel(@Nullable net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel ViewModel) {
        // Moves the property listener in slot 0 from the previous model to this one, so later
        // changes on the new model reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 hits every model mask in executeBindings, so a new model refreshes all
            // model-driven views; the fonts, tied only to 0x40, are not reapplied.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed object, so a change reported for any other slot is ignored
        // and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel ViewModel, int fieldId) {
        // Field id 0 means the whole model changed and sets the same bit as setViewModel; each
        // named property below sets only its own bit. Any other id returns false and marks
        // nothing. epgStartFormatted has no bit of its own, so textEpgStart refreshes only on 0x1
        // or 0x40.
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
        // urlImageEpg
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // namEpgTh
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // viewsFormatted
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // expand
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a change reported while views are
        // being updated sets fresh bits for a later pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelUrlImageEpg = null;
        boolean viewModelSelected = false;
        java.lang.String viewModelNamEpgTh = null;
        android.graphics.drawable.Drawable mboundView0AndroidDrawableBtnChoiceGreenMboundView0AndroidDrawableBtnChoiceGray = null;
        android.graphics.drawable.Drawable iconExpandAndroidDrawableIconUpIconExpandAndroidDrawableIconDown = null;
        net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel viewModel = mViewModel;
        java.lang.String viewModelViewsFormatted = null;
        java.lang.String viewModelEpgStartFormatted = null;
        boolean viewModelExpand = false;

        // 0x7f covers bits 0x1 through 0x40. When viewModel is null, the reads below are skipped
        // and the views get the defaults above: null strings and false booleans.
        if ((dirtyFlags & 0x7fL) != 0) {


            // Mask 0x43 is selected, the model and full refresh. Example: a change to selected
            // alone gives flags 0x2. Since 0x2 & 0x43 is nonzero, the background is rebuilt. Since
            // 0x2 & 0x49, 0x45, 0x41, 0x51 and 0x61 are all zero, the other views stay as they
            // are.
            if ((dirtyFlags & 0x43L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.selected
                        viewModelSelected = viewModel.isSelected();
                    }
                // Records in the local copy only which drawable branch is taken; mDirtyFlags
                // itself is not touched here.
                if((dirtyFlags & 0x43L) != 0) {
                    if(viewModelSelected) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                // A null model leaves viewModelSelected false, so the root gets btn_choice_gray.
                if((dirtyFlags & 0x43L) != 0) {
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView0.getContext(), viewModelSelected ? R.drawable.btn_choice_green : R.drawable.btn_choice_gray)
                        mboundView0AndroidDrawableBtnChoiceGreenMboundView0AndroidDrawableBtnChoiceGray = androidx.appcompat.content.res.AppCompatResources.getDrawable(mboundView0.getContext(), viewModelSelected ? R.drawable.btn_choice_green : R.drawable.btn_choice_gray);
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.namEpgTh
                        viewModelNamEpgTh = viewModel.getNamEpgTh();
                    }
            }
            if ((dirtyFlags & 0x45L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.urlImageEpg
                        viewModelUrlImageEpg = viewModel.getUrlImageEpg();
                    }
            }
            if ((dirtyFlags & 0x41L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.epgStartFormatted
                        viewModelEpgStartFormatted = viewModel.getEpgStartFormatted();
                    }
            }
            if ((dirtyFlags & 0x51L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.viewsFormatted
                        viewModelViewsFormatted = viewModel.getViewsFormatted();
                    }
            }
            // Mask 0x61 is expand, the model and full refresh. With expand true iconExpand shows
            // icon_up, otherwise icon_down, which includes the case where the model is null.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.Expand
                        viewModelExpand = viewModel.isExpand();
                    }
                if((dirtyFlags & 0x61L) != 0) {
                    if(viewModelExpand) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x61L) != 0) {
                        // read androidx.appcompat.content.res.AppCompatResources.getDrawable(iconExpand.getContext(), viewModelExpand ? R.drawable.icon_up : R.drawable.icon_down)
                        iconExpandAndroidDrawableIconUpIconExpandAndroidDrawableIconDown = androidx.appcompat.content.res.AppCompatResources.getDrawable(iconExpand.getContext(), viewModelExpand ? R.drawable.icon_up : R.drawable.icon_down);
                }
            }
        }
        // Views are written only after all values are read, each under the same mask that gated
        // its read, so no view is set from a value whose read was skipped.
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconExpand, iconExpandAndroidDrawableIconUpIconExpandAndroidDrawableIconDown);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, mboundView0AndroidDrawableBtnChoiceGreenMboundView0AndroidDrawableBtnChoiceGray);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            // The model's image URL is passed together with the platform ic_menu_report_image
            // drawable, which is fetched again on every pass through this block.
            net.evvotec.util.BindingAdapters.loadImage(this.mboundView1, viewModelUrlImageEpg, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.mboundView1.getContext(), android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x49L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelNamEpgTh);
        }
        // Fonts depend on no model value, so they are set only on a full refresh, not when the
        // model or its properties change.
        if ((dirtyFlags & 0x40L) != 0) {

            net.evvotec.util.BindingAdapters.setFont(this.mboundView2, this.mboundView2.getResources().getString(R.string.sukhumvit_medium) );
            net.evvotec.util.BindingAdapters.setFont(this.mboundView4, this.mboundView4.getResources().getString(R.string.sukhumvit_text) );
            net.evvotec.util.BindingAdapters.setFont(this.textEpgStart, this.textEpgStart.getResources().getString(R.string.sukhumvit_medium) );
        }
        if ((dirtyFlags & 0x51L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelViewsFormatted);
        }
        // epgStartFormatted is read under 0x41, so only a new model, a whole-model change or
        // invalidateAll updates this text.
        if ((dirtyFlags & 0x41L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textEpgStart, viewModelEpgStartFormatted);
        }
    }
}
