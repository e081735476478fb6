/*
 * Shows the comment list in fullscreen mode, with a send box and a "new comment" preview panel.
 * The host activity must implement CommentTabInterface: onAttach casts the context to it, and
 * onStart gets the shared CommentAdapter from it. onActivityCreated binds the views. Incoming
 * comments come through showNewCommentItem, which either scrolls to the end or shows the preview
 * panel. Scrolling the list or tapping the panel hides the panel again.
 */
package net.evvotec.app.dltvelearning;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import net.evvotec.app.dltvelearning.adapter.CommentAdapter;
import net.evvotec.app.dltvelearning.model.CommentItem;
import net.evvotec.util.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CommentTabInterface} interface
 * to handle interaction events.
 * Use the {@link ProgramFullscreenCommentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProgramFullscreenCommentFragment extends Fragment
{
    private static final String TAG = "FullscreenComment";

    /**
     * Built in onActivityCreated over the root view, so each aq.id lookup searches this fragment's
     * layout.
     */
    private AQuery aq;

    /**
     * Set in onAttach and cleared in onDetach, so the null checks below skip work while the
     * fragment is detached.
     */
    private CommentTabInterface mListener;

    private RecyclerView mCommentRecyclerView;
    private LinearLayoutManager mLinearLayoutManagerComment;
    private View shadowComment;
    private ImageView imgAvatar;
    private ImageView imgMessage;
    private TextView textMessage;
    private TextView textDuration;
    /**
     * Set only by newInstance, never from arguments; if it is null, the send panel is hidden.
     */
    private ProgramTabCommentFragment tabCommentFragment;

    public ProgramFullscreenCommentFragment()
    {
        // Required empty public constructor
    }

    public static ProgramFullscreenCommentFragment newInstance(ProgramTabCommentFragment fragment)
    {
        ProgramFullscreenCommentFragment newInstance = new ProgramFullscreenCommentFragment();
        newInstance.tabCommentFragment = fragment;
        return newInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the plain tabCommentFragment field, when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_fullscreen_comment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Every later aq.id(...) call depends on this being built after the view exists.
        aq = new AQuery(getView());

        mCommentRecyclerView = (RecyclerView) aq.id(R.id.recycler_view_comment_fullscreen).getView();
        if(mCommentRecyclerView != null)
        {
            mLinearLayoutManagerComment = new LinearLayoutManager(getActivity());
            mLinearLayoutManagerComment.setOrientation(LinearLayoutManager.VERTICAL);
            mLinearLayoutManagerComment.setReverseLayout(false);
            mCommentRecyclerView.setLayoutManager(mLinearLayoutManagerComment);
            mCommentRecyclerView.setHasFixedSize(false);
            // Any scroll movement hides the preview panel, since the user is now reading the list
            // themselves.
            mCommentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    hideShadowComment();
                }
            });
        }

        shadowComment = getView().findViewById(R.id.panel_shadow_comment_fullscreen);
        imgAvatar = (ImageView) getView().findViewById(R.id.image_comment_avatar);
        imgMessage = (ImageView) getView().findViewById(R.id.image_comment_message);
        textMessage = (TextView) getView().findViewById(R.id.text_comment_message);
        textDuration = (TextView) getView().findViewById(R.id.text_comment_duration);

        // set send clicked
        aq.id(R.id.edit_member_comment_fullscreen).typeface(MyApplication.FONT_MAIN_REGULAR);
        // Sends the typed text as message type 0 through the host. The box is cleared and the
        // keyboard hidden only when the host returns true, so a rejected message stays editable.
        aq.id(R.id.icon_send_fullscreen).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mListener == null)
                {
                    return;
                }

                try
                {
                    final String message = aq.id(R.id.edit_member_comment_fullscreen).getText().toString();
                    if(mListener.sendCommentMessage(message, 0))
                    {
                        aq.id(R.id.edit_member_comment_fullscreen).text("");

                        EditText editText = (EditText) getView().findViewById(R.id.edit_member_comment_fullscreen);
                        Utils.hideSoftKeyboard(getActivity(), editText.getWindowToken());
                    }
                }
                catch(Exception e)
                {
                    // Failures are logged rather than rethrown, so an error while sending cannot
                    // crash the click handler.
                    Utils.logError(TAG, e);
                }
            }
        });

        // hide panel when comment is off
        if(tabCommentFragment == null || tabCommentFragment.isCommentOff())
        {
            // The input panel stays hidden when there is no tab fragment or it reports comments as
            // off.
            aq.id(R.id.panel_member_comment_fullscreen).gone();
        }

        // Tapping the preview jumps to the newest comment and then dismisses the preview.
        aq.id(R.id.panel_shadow_comment_fullscreen).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scrollCommentToLastPosition();
                hideShadowComment();
            }
        });

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            mListener = (CommentTabInterface) context;
        }
        catch(ClassCastException e)
        {
            // Rethrown with a clearer message, so a host that does not implement the interface
            // fails fast at attach time.
            throw new ClassCastException("WARNING: MUST implement CommentTabInterface!!");
        }
    }

    @Override
    public void onDetach()
    {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reattaches the host's adapter on every start and scrolls to the newest comment; onAttach
        // has already set mListener by this point.
        setupEpisodeCommentAdapter(mListener.getCommentAdapter());
    }

    /**
     * set comment adapter and scroll to last position when enter program
     *
     * @param adapter Comment Adapter
     */
    public void setupEpisodeCommentAdapter(CommentAdapter adapter)
    {
        if(mListener == null)
        {
            return;
        }

        if(mCommentRecyclerView != null)
        {
            mCommentRecyclerView.setAdapter(adapter);
            scrollCommentToLastPosition();
        }
    }

    /**
     * scroll to last position
     */
    public void scrollCommentToLastPosition()
    {
        // The last index is count minus one, e.g. 12 comments scroll to index 11. This method
        // checks neither mListener nor the RecyclerView for null.
        int position = (mListener.getCommentAdapter().getItemCount() - 1);
        mCommentRecyclerView.scrollToPosition(position);
    }

    /**
     * hide new comment shadow panel
     */
    public void hideShadowComment()
    {
        // The host may call this after the view is destroyed; without this guard, aq would touch a
        // stale layout.
        if(getView() == null)
        {
            return;
        }

        aq.id(R.id.panel_shadow_comment_fullscreen).gone();
    }

    /**
     * check new incoming message
     *
     * @param commentItem item added
     */
    public void showNewCommentItem(CommentItem commentItem)
    {
        if(getView() == null)
        {
            return;
        }

        // Auto-scrolls only when the user is already at or one item before the end. With 10 items,
        // a last visible position of 8 passes (8 >= 8) and the list scrolls. A position of 5
        // fails, so the preview is shown instead and the reading position is not disturbed.
        if(mLinearLayoutManagerComment.findLastVisibleItemPosition() >= (mListener.getCommentAdapter().getItemCount() - 2))
        {
            scrollCommentToLastPosition();
            hideShadowComment();
        }
        else
        {
            showShadowComment(commentItem);
        }
    }

    /**
     * Fills the preview panel with the comment's avatar, text and image, then makes it visible.
     */
    public void showShadowComment(CommentItem commentItem)
    {
        if(getView() == null)
        {
            return;
        }

        if(commentItem.getPhoto_uri() != null && !commentItem.getPhoto_uri().isEmpty())
        {
            // Loads the remote avatar at a target width of 96 px with memory caching and fades it
            // in; the default profile icon is the fallback.
            aq.id(imgAvatar).image(commentItem.getPhoto_uri(), true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        }
        else
        {
            // An empty or null photo URI falls back to the default icon directly.
            aq.id(imgAvatar).image(R.drawable.icon_profile_default);
        }

        Spanned spanText = Globals.formatHtmlCommentMessage(commentItem);
        aq.id(textMessage).text(spanText).typeface(MyApplication.FONT_MAIN_REGULAR);
        // The time label is always the "now" string, because the preview only ever shows a comment
        // that has just arrived.
        aq.id(textDuration).text(R.string.title_comment_duration_now).typeface(MyApplication.FONT_MAIN_REGULAR);

        // hide image when is text message type
        if(commentItem.getMessage_type() == 0)
        {
            aq.id(imgMessage).gone();
        }
        else
        {
            // For any non-zero type, the message text is treated as an image URL and scaled to the
            // thumbnail width, with no fallback image.
            int imageWidth = getResources().getDimensionPixelSize(R.dimen.thumb_image_size);
            aq.id(imgMessage).image(commentItem.getMessage(), true, false, imageWidth, 0, null, AQuery.FADE_IN_NETWORK).visible();
        }

        // Shown only after avatar, text and image are set, so the panel never appears with stale
        // content from the previous comment.
        aq.id(shadowComment).visible();
    }

}
