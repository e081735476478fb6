/*
 * Shows related programs as an expandable list, with each ProgramListModel as a parent and its
 * Video list as children. The expand/collapse listener copies the expanded state onto the model. A
 * parent with at most one child has no expand icon and acts as a single clickable row. Every click
 * first clears the selected flag on all programs and videos, marks the chosen item, and then
 * reports a program/video pair through AdapterCallBackListener. These selected flags on the shared
 * model list are the only state that clicks change.
 */
package net.evvotec.app.dltvelearning.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.databinding.ItemTopicRelatedBinding;
import net.evvotec.app.dltvelearning.databinding.ItemTopicRelatedChildBinding;
import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel;
import net.evvotec.app.dltvelearning.webapi.datamodel.Video;

public class TopicRelateAdapter extends ExpandableRecyclerAdapter<ProgramListModel, Video, TopicRelateAdapter.ParentVH, TopicRelateAdapter.ChildVH> {

    /**
     * Created lazily from the first parent's context and shared by both holder types.
     */
    private LayoutInflater layoutInflater;
    /**
     * Replaced by an empty list when the constructor gets null, so later size checks need no null
     * test. The superclass receives the argument as given.
     */
    private List<ProgramListModel> relateModels;
    private AdapterCallBackListener callBackListener;

    public TopicRelateAdapter(List<ProgramListModel> relateModels, AdapterCallBackListener callBackListener) {
        super(relateModels);
        this.relateModels = relateModels;
        this.callBackListener = callBackListener;
        if (relateModels == null) {
            this.relateModels = new ArrayList<>();
        }

        setExpandCollapseListener(new ExpandCollapseListener() {
            @Override
            public void onParentExpanded(int i) {
                // Index checks make out-of-range positions do nothing rather than throw.
                if (TopicRelateAdapter.this.relateModels.size() == 0) {
                    return;
                }

                if (i < TopicRelateAdapter.this.relateModels.size()) {
                    ProgramListModel parent = TopicRelateAdapter.this.relateModels.get(i);
                    parent.setExpand(true);
                }
            }

            @Override
            public void onParentCollapsed(int i) {
                if (TopicRelateAdapter.this.relateModels.size() == 0) {
                    return;
                }

                if (i < TopicRelateAdapter.this.relateModels.size()) {
                    ProgramListModel parent = TopicRelateAdapter.this.relateModels.get(i);
                    parent.setExpand(false);
                }
            }
        });

    }

    @NonNull
    @Override
    public ParentVH onCreateParentViewHolder(@NonNull ViewGroup parent, int parentViewType) {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ItemTopicRelatedBinding itemTopicRelatedBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_topic_related, parent, false);
        return new ParentVH(itemTopicRelatedBinding);
    }

    @NonNull
    @Override
    public ChildVH onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int childViewType) {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) childViewGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ItemTopicRelatedChildBinding itemTopicRelatedChildBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_topic_related_child, childViewGroup, false);
        return new ChildVH(itemTopicRelatedChildBinding);
    }

    /**
     * With exactly one child, that child's Video is returned as is. Otherwise a Video is built
     * from the program's own name, type and URL. The cover uses the EPG image unless it is empty,
     * in which case the program image is used. Because this is called only for parents with at
     * most one child, the built case is the zero-child case.
     */
    Video getVideoForParent(ProgramListModel model) {
        if (model.getChildList().size() == 1) {
            return model.getChildList().get(0);
        }

        Video video = new Video();
        video.setVideoName(model.getNamEpgTh());
        video.setVideoType(model.getVideoType());
        video.setVideoUrl(model.getVideoUrl());
        String coverImage = !model.getUrlImageEpg().isEmpty() ? model.getUrlImageEpg() : model.getUrlImageProgram();
        video.setUrlImage(coverImage);
        return video;
    }

    @Override
    public void onBindParentViewHolder(@NonNull ParentVH vh, int parentPosition, @NonNull ProgramListModel parent) {
        // Binds before the bounds check, so the view model is set even for out-of-range positions.
        vh.bind(parent);
        if (relateModels.size() <= parentPosition) {
            return;
        }

        // For example, one child means a click reports that child, and zero children means a click
        // reports the Video built by getVideoForParent.
        if (relateModels.get(parentPosition).getChildList().size() <= 1) {
            vh.binding.iconExpand.setVisibility(View.GONE);
            vh.binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        clearOldRelatedSelection(parentPosition);
                        ProgramListModel programChild = relateModels.get(parentPosition);
                        programChild.setSelected(true);
                        Video video = getVideoForParent(programChild);
                        callBackListener.onChildClick(programChild, video);
                    } catch (Exception e) {
                        // Click errors are logged and swallowed so a bad model does not end the
                        // app.
                        Log.e("TopicRelateAdapter", "Related program click failed", e);
                    }
                }
            });
        } else {
            vh.binding.iconExpand.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindChildViewHolder(@NonNull ChildVH vh, int parentPosition, int childPosition, @NonNull Video child) {
        vh.bind(child);
        // Clears selection across the whole list before marking this child, so at most one item
        // stays selected after a click.
        vh.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relateModels != null && relateModels.size() > parentPosition && relateModels.get(parentPosition).getChildList() != null) {
                    clearOldRelatedSelection(parentPosition);
                    child.setSelected(true);
                    callBackListener.onChildClick(relateModels.get(parentPosition), child);
                }
            }
        });
    }

    @Nullable
    @Override
    public List<ProgramListModel> getParentList() {
        // Returns the adapter's own list, which is empty rather than null when the constructor got
        // null.
        return relateModels;
    }

    public class ParentVH extends ParentViewHolder {
        // Attributes

        ItemTopicRelatedBinding binding;

        public ParentVH(ItemTopicRelatedBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        public void bind(ProgramListModel programListModel) {
            binding.setViewModel(programListModel);
        }
    }

    public class ChildVH extends ChildViewHolder {
        // Attributes

        ItemTopicRelatedChildBinding binding;

        public ChildVH(ItemTopicRelatedChildBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        public void bind(Video video) {
            binding.setViewModel(video);
        }
    }

    public interface AdapterCallBackListener {
        void onChildClick(ProgramListModel programListModel, Video video);
    }

    // Functions

    private void clearOldRelatedSelection(int selectedParentPosition) {
        if (relateModels == null) {
            return;
        }

        for (ProgramListModel p : relateModels) {
            p.setSelected(false);

            for (Video c : p.getChildList()) {
                c.setSelected(false);
            }
        }
    }
}
