/*
 * Provides a sticker picker. Sticker sets are fetched once from the web server into a static cache
 * shared by every instance. Each set gets a tab, and the stickers show in a 4-column grid that
 * starts with the first set and switches when a tab is selected. A sticker chosen in the adapter
 * passes through setSelectedSticker and then to the callback given by setCallback, which must be
 * set before the user taps. stickerAvailable reports whether any set was loaded.
 */
package net.evvotec.app.dltvelearning.sticker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.evvotec.app.dltvelearning.GlideApp;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.databinding.FragmentStickerBinding;
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer;
import net.evvotec.app.dltvelearning.webapi.response.GetEpgStickerSetResponse;
import net.evvotec.lib.CommonAppInterface;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerFragment extends Fragment {

    FragmentStickerBinding binding;
    StickerAdapter adapter;
    static String TAG = "StickerFragment";
    /**
     * Being static, the cache outlives this fragment; a later instance finds it filled and builds
     * the UI without a request.
     */
    static List<StickerSetModel> stickerSetModels;
    StickerAdapter.StickerClickCallback callback;
    private StickerModel selectedSticker;
    /**
     * Written with postValue, so observers get the latest value on the main thread whichever
     * thread set it.
     */
    public MutableLiveData<Boolean> stickerAvailable = new MutableLiveData<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker, container, false);
        View root = binding.getRoot();
        getStickerSet();
        return root;
    }

    private void updateStickerAvailable() {
        // True only when the cache holds at least one set.
        if (stickerSetModels==null || stickerSetModels.size()<=0) {
            stickerAvailable.postValue(false);
        } else {
            stickerAvailable.postValue(true);
        }
    }

    /**
     * A request is made only while the cache is null or empty. Otherwise the UI is built straight
     * from the cache.
     */
    private void getStickerSet() {
        if (stickerSetModels == null || stickerSetModels.isEmpty()) {
            // The working bar is shown only when the host activity implements CommonAppInterface.
            if (getActivity() instanceof CommonAppInterface) {
                ((CommonAppInterface) getActivity()).showWorkingBar();
            }
            WebAppServer.INSTANCE
                    .createService()
                    .getEpgStickerSets(new JSONObject())
                    .enqueue(new Callback<GetEpgStickerSetResponse>() {
                        @Override
                        public void onResponse(Call<GetEpgStickerSetResponse> call, Response<GetEpgStickerSetResponse> response) {
                            // The bar is hidden on both outcomes, before the response is looked
                            // at.
                            if (getActivity() instanceof CommonAppInterface) {
                                ((CommonAppInterface) getActivity()).hideWorkingBar();
                            }
                            if (response.isSuccessful() && response.body() != null) {
                                // The body's list replaces the cache. If that list is null or
                                // empty, initStickers builds nothing and availability becomes
                                // false.
                                stickerSetModels = response.body().getStickerSetModels();
                                initStickers();
                                updateStickerAvailable();

                            } else {
                                // A failed response leaves the cache as it was, null or empty
                                // here, so availability is posted as false.
                                updateStickerAvailable();

                            }
                        }

                        @Override
                        public void onFailure(Call<GetEpgStickerSetResponse> call, Throwable t) {
                            if (getActivity() instanceof CommonAppInterface) {
                                ((CommonAppInterface) getActivity()).hideWorkingBar();
                            }
                            updateStickerAvailable();

                        }
                    });
        } else {
            initStickers();
            updateStickerAvailable();
        }

    }

    public StickerModel getSelectedSticker() {
        return selectedSticker;
    }

    public void setSelectedSticker(StickerModel selectedSticker) {
        this.selectedSticker = selectedSticker;
        // Clearing the selection also closes any open preview popup.
        if (selectedSticker == null) {
            dismissPopUpSticker();
        }
    }

    public void setCallback(StickerAdapter.StickerClickCallback callback) {
        this.callback = callback;
    }

    public boolean dismissPopUpSticker() {
        // Returns false until initStickers has built an adapter.
        return adapter != null && adapter.dismissPopUpSticker();
    }

    private void initStickers() {
        // Stops when the fragment has no context or the host is finishing, so a late response
        // builds no views.
        if (getContext() == null || getActivity().isFinishing()) {
            return;
        }
        if (stickerSetModels != null && !stickerSetModels.isEmpty()) {
            TabLayout tabs = binding.tabs;
            // The grid starts with the first set's stickers, matching the first tab added below.
            adapter = new StickerAdapter(getContext(), stickerSetModels.get(0).getStickers(), new StickerAdapter.StickerClickCallback() {
                @Override
                public void onStickerClick(StickerModel selectedSticker, boolean isCancel) {
                    // Stores the sticker, then forwards the stored field. A null from the popup's
                    // dismissal also goes through dismissPopUpSticker, which clears the adapter's
                    // popup reference.
                    setSelectedSticker(selectedSticker);
                    callback.onStickerClick(StickerFragment.this.selectedSticker, isCancel);
                }
            });
            binding.recyclerView.setAdapter(adapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
            binding.recyclerView.setLayoutManager(gridLayoutManager);

            // The indicator height is a raw 5 pixels, not scaled by screen density.
            tabs.setSelectedTabIndicatorHeight((int) (5));
            tabs.setSelectedTabIndicatorColor(Color.BLACK);
            // getDimension is truncated here, while the Glide size below uses
            // getDimensionPixelSize, which rounds; the two can differ by a pixel.
            int imageHeightSize = (int) getResources().getDimension(R.dimen.icon_large_size);
            // One tab is added per set, in cache order, so a tab's position equals its set's
            // index.
            for (int i = 0; i < stickerSetModels.size(); i++) {
                LinearLayout llTab = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_sticker, null);
                ImageView tabImage = (ImageView) llTab.findViewById(R.id.tabImage);
                tabImage.setLayoutParams(new LinearLayout.LayoutParams(imageHeightSize, imageHeightSize));
                try {
                    int placeholderSize = getResources().getDimensionPixelSize(R.dimen.icon_large_size);
                    GlideApp.with(getContext())
                            .load(stickerSetModels.get(i).getImageUrl())
                            .override(placeholderSize, placeholderSize) // resizing
                            .into(tabImage);
                } catch (Exception e) {
                }

                TabLayout.Tab tab = tabs.newTab();
                tab.setCustomView(llTab);
                tabs.addTab(tab);
            }


            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tab position indexes the cache. setData copies that set's stickers and
                    // notifyDataSetChanged redraws the whole grid.
                    adapter.setData(stickerSetModels.get(tab.getPosition()).getStickers());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }
}
