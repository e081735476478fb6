/*
 * Turns a layout resource id and its inflated root view into the matching binding object.
 * getDataBinder maps the id through INTERNAL_LAYOUT_ID_LOOKUP to a small index, checks the root's
 * tag for that index and constructs the binding. getLayoutId goes the other way, from tag to
 * resource id, and convertBrIdToString turns BR ids into names. collectDependencies adds the
 * base-adapters mapper so its bindings can be found too. Adding a layout means updating the index
 * constants, INTERNAL_LAYOUT_ID_LOOKUP, the switch and InnerLayoutIdLookup together.
 */
package net.evvotec.app.dltvelearning;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evvotec.app.dltvelearning.databinding.ActivityProfileEditBindingImpl;
import net.evvotec.app.dltvelearning.databinding.FragmentStickerBindingImpl;
import net.evvotec.app.dltvelearning.databinding.ItemTopicRelatedBindingImpl;
import net.evvotec.app.dltvelearning.databinding.ItemTopicRelatedChildBindingImpl;
import net.evvotec.app.dltvelearning.databinding.ItemTopicSearchBindingImpl;

/**
 * Written by hand in place of the app mapper the data-binding compiler generates: it maps the five
 * data-binding layouts to their checked-in *BindingImpl classes. The root view of such a layout
 * carries the tag "layout/&lt;layout name&gt;_0", which is checked before binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
     * mean the layout is not one of these five.
     */
    private static final int LAYOUT_ACTIVITYPROFILEEDIT = 1;
    private static final int LAYOUT_FRAGMENTSTICKER = 2;
    private static final int LAYOUT_ITEMTOPICRELATED = 3;
    private static final int LAYOUT_ITEMTOPICRELATEDCHILD = 4;
    private static final int LAYOUT_ITEMTOPICSEARCH = 5;

    /**
     * Keyed by R.layout ids, which are large and scattered, so a sparse array holds the five
     * entries; the capacity matches that count.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profile_edit, LAYOUT_ACTIVITYPROFILEEDIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sticker, LAYOUT_FRAGMENTSTICKER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_topic_related, LAYOUT_ITEMTOPICRELATED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_topic_related_child, LAYOUT_ITEMTOPICRELATEDCHILD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_topic_search, LAYOUT_ITEMTOPICSEARCH);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: R.layout.fragment_sticker gives 2. A layout id missing from this table gives 0,
        // which skips the whole block and returns null at the end.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A root without a tag cannot be matched, so this fails with an exception instead of
            // returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYPROFILEEDIT: {
                    // The string is on the left of equals, so a tag that is not a String fails the
                    // match and reaches the exception, which reports the tag it received.
                    if ("layout/activity_profile_edit_0".equals(tag)) {
                        return new ActivityProfileEditBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_profile_edit is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTSTICKER: {
                    if ("layout/fragment_sticker_0".equals(tag)) {
                        return new FragmentStickerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sticker is invalid. Received: " + tag);
                }
                case LAYOUT_ITEMTOPICRELATED: {
                    if ("layout/item_topic_related_0".equals(tag)) {
                        return new ItemTopicRelatedBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_topic_related is invalid. Received: " + tag);
                }
                case LAYOUT_ITEMTOPICRELATEDCHILD: {
                    if ("layout/item_topic_related_child_0".equals(tag)) {
                        return new ItemTopicRelatedChildBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_topic_related_child is invalid. Received: " + tag);
                }
                case LAYOUT_ITEMTOPICSEARCH: {
                    if ("layout/item_topic_search_0".equals(tag)) {
                        return new ItemTopicSearchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_topic_search is invalid. Received: " + tag);
                }
            }
        }
        // Every index from 1 to 5 has a case that returns or throws, so null here only means
        // layoutId was unknown.
        return null;
    }

    /**
     * Only layouts with a &lt;merge&gt; root bind several views; none of the five has one.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown tag both give 0, so callers get no exception; 0 is never a
        // valid resource id.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // Example: "layout/item_topic_search_0" gives R.layout.item_topic_search. The null check
        // keeps a missing key from being unboxed.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id with no entry, such as 37.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Without this entry the merged mapper would not reach the base-adapters library's
        // bindings; the list's capacity of 1 matches its one mapper.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * A nested holder class is initialized only on first use, so this table is filled when
     * convertBrIdToString is first called, not when the mapper loads. InnerLayoutIdLookup works
     * the same way for getLayoutId.
     */
    private static class InnerBrLookup {
        /**
         * 37 entries, one for each BR id from 0 to 36.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(37);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.address, "address");
            sKeys.put(BR.channel_image, "channel_image");
            sKeys.put(BR.cityList, "cityList");
            sKeys.put(BR.date, "date");
            sKeys.put(BR.displayName, "displayName");
            sKeys.put(BR.districtList, "districtList");
            sKeys.put(BR.email, "email");
            sKeys.put(BR.epg_image, "epg_image");
            sKeys.put(BR.expand, "expand");
            sKeys.put(BR.female, "female");
            sKeys.put(BR.firstName, "firstName");
            sKeys.put(BR.flag_reminder, "flag_reminder");
            sKeys.put(BR.flgGender, "flgGender");
            sKeys.put(BR.imageUrl, "imageUrl");
            sKeys.put(BR.lastName, "lastName");
            sKeys.put(BR.likes, "likes");
            sKeys.put(BR.likesText, "likesText");
            sKeys.put(BR.male, "male");
            sKeys.put(BR.month, "month");
            sKeys.put(BR.namEpgTh, "namEpgTh");
            sKeys.put(BR.nam_epg_th, "nam_epg_th");
            sKeys.put(BR.onair_desc, "onair_desc");
            sKeys.put(BR.phoneNo, "phoneNo");
            sKeys.put(BR.postCode, "postCode");
            sKeys.put(BR.provinceList, "provinceList");
            sKeys.put(BR.selected, "selected");
            sKeys.put(BR.urlImage, "urlImage");
            sKeys.put(BR.urlImageEpg, "urlImageEpg");
            sKeys.put(BR.urlImageProgram, "urlImageProgram");
            sKeys.put(BR.videoName, "videoName");
            sKeys.put(BR.videoUrl, "videoUrl");
            sKeys.put(BR.viewModel, "viewModel");
            sKeys.put(BR.views, "views");
            sKeys.put(BR.viewsFormatted, "viewsFormatted");
            sKeys.put(BR.viewsText, "viewsText");
            sKeys.put(BR.year, "year");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

        static {
            // Keys must match the tag strings compared in getDataBinder, or a tag accepted there
            // would map to 0 here.
            sKeys.put("layout/activity_profile_edit_0", R.layout.activity_profile_edit);
            sKeys.put("layout/fragment_sticker_0", R.layout.fragment_sticker);
            sKeys.put("layout/item_topic_related_0", R.layout.item_topic_related);
            sKeys.put("layout/item_topic_related_child_0", R.layout.item_topic_related_child);
            sKeys.put("layout/item_topic_search_0", R.layout.item_topic_search);
        }
    }
}
