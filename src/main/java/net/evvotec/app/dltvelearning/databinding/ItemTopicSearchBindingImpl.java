/*
 * Binds one FeedItem to the views of a search-result card: two images, the title and on-air
 * description, like and view counts with their visibility, and a reminder icon and text color.
 * Setting the item, or a change it reports, sets bits in mDirtyFlags under a lock and asks for a
 * rebind. executeBindings then takes a snapshot of the flags, reads only the getters whose bits
 * are set, and writes the results to the matching views. Bit 0x400 is set only by invalidateAll;
 * it forces a full refresh and the one-time font setup.
 */
package net.evvotec.app.dltvelearning.databinding;

import net.evvotec.app.dltvelearning.BR;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;

import net.evvotec.app.dltvelearning.R;

public class ItemTopicSearchBindingImpl extends ItemTopicSearchBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings has only tagged views and the id table to
        // resolve.
        sIncludes = null;
        // The container has no data expressions, so it is found by its id and stored in slot 10 of
        // the bindings array, which the constructor passes on as the LinearLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 10);
    }
    // views
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView5;

    public ItemTopicSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 11 slots: slots 0 to 9 come from the layout's tagged views and slot 10
        // from the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ItemTopicSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, which matches the single localFieldId 0
        // used by setViewModel and onFieldChange.
        super(bindingComponent, root, 1
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            );
        // Views are matched to slots through their layout tags, and each tag is cleared once the
        // view is held in a field.
        this.cardView.setTag(null);
        this.iconDelete.setTag(null);
        this.imageLogo.setTag(null);
        // These two image views have no id, so this class holds them in its own fields rather than
        // the base class holding them.
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.textAlarmClock.setTag(null);
        this.textLikeCount.setTag(null);
        this.textNamEpgTh.setTag(null);
        this.textOnairDesc.setTag(null);
        this.textViewCount.setTag(null);
        // This tags the root with this binding, so the binding can be looked up from the view
        // later.
        setRootTag(root);
        // The first pass must refresh every view and apply the fonts, so all work starts as
        // pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns 0x400 rather than ORing it in. Any pending bits are replaced, but
                // every block's mask includes 0x400, so nothing is skipped.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pending pass; this binding has no child bindings to check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false, so the caller can tell the variable was not taken.
        if (BR.viewModel == variableId) {
            setViewModel((net.evvotec.app.dltvelearning.model.FeedItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable net.evvotec.app.dltvelearning.model.FeedItem ViewModel) {
        // This moves the property observer from the previous item to the new one under local field
        // 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 appears in every data mask, so swapping the item refreshes all data-driven
            // views but leaves the fonts alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is observed here.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((net.evvotec.app.dltvelearning.model.FeedItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(net.evvotec.app.dltvelearning.model.FeedItem ViewModel, int fieldId) {
        // Field id 0 stands for all properties and sets the item bit. Each other field id sets one
        // bit, as in the flag mapping at the bottom; for example, id 8 sets 0x2, which the epg
        // image block picks up through mask 0x403.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // An unknown field id returns false, so that change schedules no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and reset together under the lock. A change that arrives during
        // this pass then sets fresh bits for the next pass and is not wiped out.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable iconDeleteAndroidDrawableIconAlarmClockJavaLangObjectNullIconDeleteAndroidDrawableIconAlarmClockOnJavaLangObjectNull = null;
        java.lang.String viewModelChannelImage = null;
        java.lang.String viewModelLikesText = null;
        java.lang.String viewModelNamEpgTh = null;
        java.lang.String viewModelLikesTextJavaLangStringViewModelViewsTextJavaLangString = null;
        java.lang.String viewModelViewsText = null;
        net.evvotec.app.dltvelearning.model.FeedItem viewModel = mViewModel;
        int viewModelViewsInt0Integer8Integer0 = 0;
        java.lang.String viewModelEpgImage = null;
        int textAlarmClockAndroidColorGreenJavaLangInt = 0;
        int viewModelLikesInt0Integer8Integer0 = 0;
        java.lang.String viewModelOnairDesc = null;
        boolean viewModelFlagReminder1 = false;
        boolean viewModelOnairDescJavaLangNull = false;
        int viewModelLikesInt0 = 0;
        int viewModelViews = 0;
        int viewModelOnairDescJavaLangNull1 = 0;

        // 0x7ff covers bits 0 to 10, which are all the bits that can be set from outside; the
        // higher bits are only ORed into the local copy below.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Mask 0x421 covers the item, likes, or a full refresh. With a null item, likes stays
            // 0 and the result is 8 (View.GONE). For example, likes 3 gives 0 (VISIBLE), and the
            // like icon and count show.
            if ((dirtyFlags & 0x421L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.likes
                        viewModelLikesInt0 = viewModel.getLikes();
                    }
                if((dirtyFlags & 0x421L) != 0) {
                    if(viewModelLikesInt0 == 0) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }


                    // read viewModel.likes == 0
                    viewModelLikesInt0Integer8Integer0 = ((viewModelLikesInt0) == (0)) ? (8) : (0);
            }
            if ((dirtyFlags & 0x409L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nam_epg_th
                        viewModelNamEpgTh = viewModel.getNam_epg_th();
                    }
            }
            // Works the same way as the likes block, but the result hides only textViewCount;
            // views of 0 gives 8.
            if ((dirtyFlags & 0x501L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.views
                        viewModelViews = viewModel.getViews();
                    }
                if((dirtyFlags & 0x501L) != 0) {
                    if(viewModelViews == 0) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }


                    // read viewModel.views == 0
                    viewModelViewsInt0Integer8Integer0 = ((viewModelViews) == (0)) ? (8) : (0);
            }
            // The channel image URL goes to imageLogo.
            if ((dirtyFlags & 0x405L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.channel_image
                        viewModelChannelImage = viewModel.getChannel_image();
                    }
            }
            // The EPG image URL goes to the unnamed image view at slot 1.
            if ((dirtyFlags & 0x403L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.epg_image
                        viewModelEpgImage = viewModel.getEpg_image();
                    }
            }
            // A null or empty description, or a null item, makes isEmpty true. The visibility is
            // then 8, which hides textOnairDesc.
            if ((dirtyFlags & 0x411L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.onair_desc
                        viewModelOnairDesc = viewModel.getOnair_desc();
                    }


                    // read TextUtils.isEmpty(viewModel.onair_desc)
                    viewModelOnairDescJavaLangNull = android.text.TextUtils.isEmpty(viewModelOnairDesc);
                if((dirtyFlags & 0x411L) != 0) {
                    if(viewModelOnairDescJavaLangNull) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }


                // read (TextUtils.isEmpty(viewModel.onair_desc)) ? (8) : (0)
                viewModelOnairDescJavaLangNull1 = ((viewModelOnairDescJavaLangNull) ? (8) : (0));
            }
            // A true flag_reminder picks color_green and icon_alarm_clock_on. A false flag or a
            // null item picks gray_dark and icon_alarm_clock. Both resources are looked up again
            // on every pass that enters this block.
            if ((dirtyFlags & 0x601L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.flag_reminder
                        viewModelFlagReminder1 = viewModel.getFlag_reminder();
                    }
                if((dirtyFlags & 0x601L) != 0) {
                    if(viewModelFlagReminder1) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                }


                // read viewModel.flag_reminder ? @color/color_green : @color/gray_dark
                textAlarmClockAndroidColorGreenJavaLangInt = viewModelFlagReminder1 ? getColorFromResource(textAlarmClock, R.color.color_green) : getColorFromResource(textAlarmClock, R.color.gray_dark);


                // read viewModel.flag_reminder ? @drawable/icon_alarm_clock_on : @drawable/icon_alarm_clock
                iconDeleteAndroidDrawableIconAlarmClockJavaLangObjectNullIconDeleteAndroidDrawableIconAlarmClockOnJavaLangObjectNull = viewModelFlagReminder1 ? AppCompatResources.getDrawable(iconDelete.getContext(), R.drawable.icon_alarm_clock_on) : AppCompatResources.getDrawable(iconDelete.getContext(), R.drawable.icon_alarm_clock);
            }
            if ((dirtyFlags & 0x441L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.likesText
                        viewModelLikesText = viewModel.getLikesText();
                    }


                    // read String.valueOf(viewModel.likesText)
                    viewModelLikesTextJavaLangStringViewModelViewsTextJavaLangString = java.lang.String.valueOf(viewModelLikesText);
            }
            // viewsText goes to textViewCount as it is; its visibility comes from the numeric
            // views field instead.
            if ((dirtyFlags & 0x481L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.viewsText
                        viewModelViewsText = viewModel.getViewsText();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x601L) != 0) {

            // The write phase reuses the masks from the read phase, so a view is written only when
            // its input was read in this pass.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconDelete, iconDeleteAndroidDrawableIconAlarmClockJavaLangObjectNullIconDeleteAndroidDrawableIconAlarmClockOnJavaLangObjectNull);
            this.textAlarmClock.setTextColor(textAlarmClockAndroidColorGreenJavaLangInt);
        }
        if ((dirtyFlags & 0x405L) != 0) {

                // The platform ic_menu_report_image drawable is passed as the third argument, next
                // to the channel URL.
                net.evvotec.util.BindingAdapters.loadImage(this.imageLogo, viewModelChannelImage, AppCompatResources.getDrawable(this.imageLogo.getContext(), android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x403L) != 0) {

                net.evvotec.util.BindingAdapters.loadImage(this.mboundView1, viewModelEpgImage, AppCompatResources.getDrawable(this.mboundView1.getContext(), android.R.drawable.ic_menu_report_image));
        }
        if ((dirtyFlags & 0x421L) != 0) {

            this.mboundView5.setVisibility(viewModelLikesInt0Integer8Integer0);
            this.textLikeCount.setVisibility(viewModelLikesInt0Integer8Integer0);
        }
        // Only invalidateAll sets 0x400, so the fonts are applied on the first pass and on full
        // refreshes, but not on item or field changes.
        if ((dirtyFlags & 0x400L) != 0) {

            net.evvotec.util.BindingAdapters.setFont(this.textAlarmClock, this.textAlarmClock.getResources().getString(R.string.sukhumvit_text));
                net.evvotec.util.BindingAdapters.setFont(this.textLikeCount, this.textLikeCount.getResources().getString(R.string.sukhumvit_text));
                net.evvotec.util.BindingAdapters.setFont(this.textNamEpgTh, this.textNamEpgTh.getResources().getString(R.string.sukhumvit_medium));
                net.evvotec.util.BindingAdapters.setFont(this.textOnairDesc, this.textOnairDesc.getResources().getString(R.string.sukhumvit_medium));
                net.evvotec.util.BindingAdapters.setFont(this.textViewCount, this.textViewCount.getResources().getString(R.string.sukhumvit_text));
        }
        if ((dirtyFlags & 0x441L) != 0) {

            // This writes the String.valueOf result from the likesText block.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textLikeCount, viewModelLikesTextJavaLangStringViewModelViewsTextJavaLangString);
        }
        if ((dirtyFlags & 0x409L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textNamEpgTh, viewModelNamEpgTh);
        }
        if ((dirtyFlags & 0x411L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textOnairDesc, viewModelOnairDesc);
            // The text and its visibility come from the same description value, so they always
            // update together.
            this.textOnairDesc.setVisibility(viewModelOnairDescJavaLangNull1);
        }
        if ((dirtyFlags & 0x481L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewCount, viewModelViewsText);
        }
        if ((dirtyFlags & 0x501L) != 0) {

            // This block is separate from the viewsText text because it depends on the views count
            // bit 0x100, not on 0x80.
            this.textViewCount.setVisibility(viewModelViewsInt0Integer8Integer0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.epg_image
        flag 2 (0x4L): viewModel.channel_image
        flag 3 (0x8L): viewModel.nam_epg_th
        flag 4 (0x10L): viewModel.onair_desc
        flag 5 (0x20L): viewModel.likes
        flag 6 (0x40L): viewModel.likesText
        flag 7 (0x80L): viewModel.viewsText
        flag 8 (0x100L): viewModel.views
        flag 9 (0x200L): viewModel.flag_reminder
        flag 10 (0x400L): null
        flag 11 (0x800L): viewModel.flag_reminder ? @color/color_green : @color/gray_dark
        flag 12 (0x1000L): viewModel.flag_reminder ? @color/color_green : @color/gray_dark
        flag 13 (0x2000L): viewModel.flag_reminder ? @drawable/icon_alarm_clock_on : @drawable/icon_alarm_clock
        flag 14 (0x4000L): viewModel.flag_reminder ? @drawable/icon_alarm_clock_on : @drawable/icon_alarm_clock
        flag 15 (0x8000L): viewModel.views == 0 ? 8 : 0
        flag 16 (0x10000L): viewModel.views == 0 ? 8 : 0
        flag 17 (0x20000L): viewModel.likes == 0 ? 8 : 0
        flag 18 (0x40000L): viewModel.likes == 0 ? 8 : 0
        flag 19 (0x80000L): TextUtils.isEmpty(viewModel.onair_desc) ? 8 : 0
        flag 20 (0x100000L): TextUtils.isEmpty(viewModel.onair_desc) ? 8 : 0
    flag mapping end*/
}
