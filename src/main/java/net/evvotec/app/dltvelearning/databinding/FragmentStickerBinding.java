/*
 * Declares the binding for the sticker fragment layout, which exposes its RecyclerView and
 * TabLayout as public fields. Static factories either inflate R.layout.fragment_sticker or bind an
 * existing view of that layout, and they return the matching concrete binding.
 */
package net.evvotec.app.dltvelearning.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.evvotec.app.dltvelearning.R;

public abstract class FragmentStickerBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TabLayout tabs;

    /**
     * _localFieldCount is the number of observed slots the subclass needs; the two views come from
     * the subclass's mapped bindings array.
     */
    protected FragmentStickerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView recyclerView
        , TabLayout tabs
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.tabs = tabs;
    }
    /**
     * Uses the default binding component; the four-argument overload does the inflating.
     */
    @NonNull
    public static FragmentStickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentStickerBinding>inflateInternal(inflater, R.layout.fragment_sticker, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and no attaching, so the caller must add the returned root view
     * itself.
     */
    @NonNull
    public static FragmentStickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentStickerBinding>inflateInternal(inflater, R.layout.fragment_sticker, null, false, bindingComponent);
    }
    /**
     * The view should be the root of a fragment_sticker layout, since the result is cast to this
     * type.
     */
    public static FragmentStickerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentStickerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentStickerBinding)bind(bindingComponent, view, R.layout.fragment_sticker);
    }

}
