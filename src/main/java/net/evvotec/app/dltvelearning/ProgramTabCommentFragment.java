/*
 * Runs a comment tab: a list of comments whose adapter comes from the host activity, plus a
 * compose bar for text, stickers and camera images. The host must implement CommentTabInterface.
 * Every send goes through its sendCommentMessage with type 0 for text, 1 for a sticker URL and 2
 * for an uploaded image URL, and older pages are requested through getOlderComment. The host
 * pushes new comments in through addNewCommentItem. That method either scrolls to the comment or
 * shows it in a preview panel, depending on whether the user has scrolled the list recently.
 */
package net.evvotec.app.dltvelearning;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.io.File;
import java.util.List;

import net.evvotec.app.dltvelearning.adapter.CommentAdapter;
import net.evvotec.app.dltvelearning.model.CommentItem;
import net.evvotec.app.dltvelearning.sticker.StickerAdapter;
import net.evvotec.app.dltvelearning.sticker.StickerFragment;
import net.evvotec.app.dltvelearning.sticker.StickerModel;
import net.evvotec.app.jarvis.utils.SimpleTimer;
import net.evvotec.util.BaseActivity;
import net.evvotec.util.Utils;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ProgramTabCommentFragment extends Fragment implements View.OnClickListener {
    /**
     * Number of timer ticks that auto-scroll stays paused after the user scrolls the list;
     * CommentAutoScrollTimer counts it down.
     */
    private static final int SEC_COMMENT_AUTO_SCROLL = 15;
    private static final String TAG = "TabCommentFragment";
    private AQuery aq;

    /**
     * Read from the arguments in onCreate; when true, the soft keyboard opens on the comment box
     * 500 ms after the view is set up.
     */
    private boolean bShowKeyboardAddComment;
    /**
     * May be set before the view exists; onActivityCreated re-applies it through setCommentOff
     * once the compose panel has been found.
     */
    private boolean commentOff = false;

    private EditText mEditTextComment;

    private long mCurrentVideoId = 0;
    /**
     * Adapter position of the newest comment, kept so a later setAutoScrollEnable can jump
     * straight to it.
     */
    private int newCommentPosition = 0;

    private LinearLayoutManager mLinearLayoutManagerComment;

    private CommentTabInterface mListener;

    /**
     * True while new comments should scroll the list to themselves; false from a user scroll until
     * the countdown runs out.
     */
    private boolean mCommentAutoScroll = true;
    private int mCountCommentAutoScroll = 0;
    
    private View shadowComment, panelMemberComment, chatStickerFragmentContainer;
    private RecyclerView mCommentRecyclerView;
    private ImageView imgAvatar, imgMessage, chatImageView;
    private TextView textMessage, textDuration;

    /**
     * Image waiting to be sent; while non-null it wins over a sticker or text on send, and it
     * replaces the text box with a preview.
     */
    private File chatImageFile;
    private StickerFragment chatStickerFragment;


    /**
     * Stores the keyboard flag in the arguments bundle rather than a field, so the value is
     * restored when the fragment is recreated.
     */
    public static ProgramTabCommentFragment newInstance(boolean bShowKeyboardAddComment) {
        ProgramTabCommentFragment fragment = new ProgramTabCommentFragment();
        Bundle b = new Bundle();
        b.putBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", bShowKeyboardAddComment);
        fragment.setArguments(b);
        return fragment;
    }

    public ProgramTabCommentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            try {
                bShowKeyboardAddComment = b.getBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", false);
            } catch (Exception ex) {
                Utils.logError(TAG,ex);
            }
        }

        aq = new AQuery(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_tab_comment, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on lookups stay in this tab: the page's fake comment box has an icon_send and
        // an icon_sticker too.
        aq = new AQuery(getView());

        mLinearLayoutManagerComment = new LinearLayoutManager(getContext());
        mLinearLayoutManagerComment.setOrientation(RecyclerView.VERTICAL);
        mLinearLayoutManagerComment.setReverseLayout(false);

        mCommentRecyclerView = getView().findViewById(R.id.recycler_view_comment);
        mCommentRecyclerView.setLayoutManager(mLinearLayoutManagerComment);
        mCommentRecyclerView.setHasFixedSize(false);
        mCommentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical movement pauses auto-scroll and restarts its countdown; purely
                // horizontal changes are ignored.
                if(dy != 0) {
                    setAutoScrollDisable();
                }
            }
        });
        aq.id(R.id.msgCommentOffTextView).typeface(MyApplication.FONT_MAIN_REGULAR);
        mCommentRecyclerView.setNestedScrollingEnabled(false);


        shadowComment = getView().findViewById(R.id.panel_shadow_comment);
        imgAvatar = getView().findViewById(R.id.image_comment_avatar);
        imgMessage = getView().findViewById(R.id.image_comment_message);
        textMessage = getView().findViewById(R.id.text_comment_message);
        textDuration = getView().findViewById(R.id.text_comment_duration);
        // Tapping the new-comment preview re-enables auto-scroll, which jumps to the newest
        // comment and hides the preview.
        aq.id(R.id.panel_shadow_comment).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAutoScrollEnable();
            }
        });
        
        aq.id(R.id.edit_member_comment).typeface(MyApplication.FONT_MAIN_REGULAR);


        chatImageView = getView().findViewById(R.id.chat_image);
        chatImageView.setOnClickListener(this);

        chatStickerFragmentContainer = getView().findViewById(R.id.stickerFragmentContainer);
        // The sticker picker is a child fragment placed in this layout, found after pending child
        // transactions have been run.
        chatStickerFragment = (StickerFragment) findFragmentByResID(R.id.stickerFragment);

        // The sticker icon follows the picker's availability, and a null value counts as
        // unavailable. The observer is bound to the view lifecycle, so it stops when the view is
        // destroyed.
        chatStickerFragment.stickerAvailable.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                try {
                    boolean bAvailable = value != null && value.booleanValue();
                    if (bAvailable) {
                        aq.id(R.id.icon_sticker).visible();
                    } else {
                        aq.id(R.id.icon_sticker).gone();
                    }
                } catch (Exception ignored) {}
            }
        });

        chatStickerFragment.setCallback(new StickerAdapter.StickerClickCallback() {
            @Override
            public void onStickerClick(StickerModel model, boolean clicked) {
                // A definite tap sends the sticker at once as type 1; any other sticker event only
                // refreshes the send button.
                if (clicked) {
                    SendCommentMessage(model.getImageUrl(), 1);
                } else {
                    toggleSendButtonVisibility();
                }
            }
        });

        aq.id(R.id.icon_send).visible();
        panelMemberComment = aq.id(R.id.panel_member_comment).getView();
        setCommentOff(commentOff);
        mEditTextComment = aq.id(R.id.edit_member_comment).getEditText();
        mEditTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing while the picker is open clears the chosen sticker and closes the picker,
                // so typed text replaces a pending sticker.
                if (chatStickerFragmentContainer.getVisibility() == View.VISIBLE) {
                    chatStickerFragment.setSelectedSticker(null);
                    toggleStickerContainerVisibility();
                }
                toggleSendButtonVisibility();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        aq.id(R.id.icon_send).clicked(this);
        aq.id(R.id.icon_camera).clicked(this);
        aq.id(R.id.icon_sticker).clicked(this);
        // Stays hidden until the sticker observer reports that stickers are available.
        aq.id(R.id.icon_sticker).gone();
        
        if (bShowKeyboardAddComment) {
            mEditTextComment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.showSoftKeyboard(mEditTextComment);
                }
            }, 500);
        }

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        if (mCommentRecyclerView != null && swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Older comments are fetched only while the adapter holds fewer items than its
                    // reported total. For example, 20 of 57 loaded requests more, while 57 of 57
                    // does not. The spinner is stopped straight away in both cases.
                    if(mListener.getCommentAdapter().getItemCount() < mListener.getCommentAdapter().getTotalCount()) {
                        mListener.getOlderComment();
                        swipeContainer.setRefreshing(false);
                    } else {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement CommentTabInterface; any other host fails here with
            // a ClassCastException.
            mListener = (CommentTabInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("WARNING: MUST implement CommentTabInterface!!");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaches the host's adapter each time the tab starts. onStart follows onActivityCreated,
        // so the recycler view exists by then.
        setupEpisodeCommentAdapter(mListener.getCommentAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_image:
                // Tapping the attached image asks for confirmation before removing it, which
                // brings the text box back.
                Globals.showMessageOKCancel(getContext(), R.string.delete_picture,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateImageFile(null);
                    }
                });
                break;

            case R.id.icon_send:
                // Send priority: a picked image is uploaded first and sent as type 2 with the
                // returned URL. Otherwise a selected sticker goes as type 1, otherwise non-empty
                // text as type 0. Empty text sends nothing.
                if(chatImageFile != null) {
                    Globals.uploadImageToFirebase(getActivity(), chatImageFile.getPath(), null, 500, "chat", new Globals.UploadCallback() {
                        @Override
                        public void uploadCompleted(String fileUrl) {
                            SendCommentMessage(fileUrl, 2);
                        }
                    });
                } else if (chatStickerFragment.getSelectedSticker() != null) {
                    SendCommentMessage(chatStickerFragment.getSelectedSticker().getImageUrl(), 1);
                } else {
                    String commentText = mEditTextComment.getText().toString();
                    if( ! TextUtils.isEmpty(commentText) ) SendCommentMessage(commentText, 0);
                }
                break;

            case R.id.icon_camera:
                Utils.hideSoftKeyboard(getActivity(), mEditTextComment.getWindowToken());
                CameraController.launchCamera((BaseActivity) getActivity());
                break;

            case R.id.icon_sticker:
                Utils.hideSoftKeyboard(getActivity(), mEditTextComment.getWindowToken());
                toggleStickerContainerVisibility();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"REQ: "+requestCode+" , RESULT: "+resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage turns the returned result into files; picker errors are ignored, leaving any
        // current attachment as it was.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Only the first picked file is used; it is rotated according to its EXIF data
                // before it is shown and stored as the attachment.
                File imageFile = imageFiles.get(0);
                Utils.rotateImageExif(imageFile);
                updateImageFile(imageFile);
            }
        });


    }

    /**
     * Called by the host for key presses; returning true means the key was consumed. When the
     * activity is no longer valid, every key is swallowed.
     */
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        if (!Globals.isActivityValid(getActivity())) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open sticker popup, then the picker itself, then drops an
                // attached image. Only when none of these applies does it return false, leaving
                // back to the host.
                if (chatStickerFragmentContainer != null &&
                        chatStickerFragmentContainer.getVisibility() != View.GONE) {
                    if(!chatStickerFragment.dismissPopUpSticker())
                    toggleStickerContainerVisibility();
                    return true;
                } else if (chatImageFile != null) {
                    updateImageFile(null);
                    return true;
                }
        }
        return false;
    }

    public void setupEpisodeCommentAdapter(CommentAdapter cmtAdapter) {
        // Does nothing until the listener, the recycler view and the adapter all exist.
        if (mListener != null && mCommentRecyclerView != null && cmtAdapter != null) {
            mCurrentVideoId = mListener.getCurrentVideoId();
            mCommentRecyclerView.setAdapter(cmtAdapter);
        }
    }



    /**
     * Clears the countdown, jumps to the last recorded new comment and hides the preview panel.
     */
    void setAutoScrollEnable() {
        mCountCommentAutoScroll = 0;
        mCommentAutoScroll = true;
        if( mCommentRecyclerView != null ) mCommentRecyclerView.scrollToPosition(newCommentPosition);
        if(shadowComment != null) shadowComment.setVisibility(View.INVISIBLE);
    }



    /**
     * Resets the countdown to 15 and restarts the timer, so each new user scroll extends the pause
     * from the beginning.
     */
    void setAutoScrollDisable() {
        mCommentAutoScroll = false;
        mCountCommentAutoScroll = SEC_COMMENT_AUTO_SCROLL;
        CommentAutoScrollTimer.stop();
        CommentAutoScrollTimer.start(1000);
    }

    public boolean isAutoScrollEnable() {
        return mCommentAutoScroll;
    }

    /**
     * Called for each incoming comment. With auto-scroll on, the list scrolls to the comment;
     * otherwise the preview panel shows it so the user can tap to jump down.
     */
    public void addNewCommentItem(int position, CommentItem item) {
        newCommentPosition = position;
        if(isAutoScrollEnable()  && mCommentRecyclerView != null) {
            mCommentRecyclerView.scrollToPosition(newCommentPosition);
            hideShadowComment();
        } else {
            showShadowComment(item);
        }
    }



    /**
     * Passing null means no attachment: the text box returns and the preview is cleared. A file
     * hides the text box and shows the image from its file URI.
     */
    private void updateImageFile(File imageFile) {
        chatImageFile = imageFile;

        try {
            if (chatImageFile == null) {
                mEditTextComment.setVisibility(View.VISIBLE);
                chatImageView.setVisibility(View.GONE);
                chatImageView.setImageDrawable(null);
            } else {
                mEditTextComment.setVisibility(View.GONE);
                chatImageView.setVisibility(View.VISIBLE);
                chatImageView.setImageURI(Uri.fromFile(chatImageFile));
            }
        } catch (Exception ex) {
            Utils.logError(TAG,ex);
        }

        toggleSendButtonVisibility();
    }

    /**
     * Flips the picker between VISIBLE and GONE; closing it also drops any selected sticker.
     */
    private void toggleStickerContainerVisibility() {
        chatStickerFragmentContainer.setVisibility(chatStickerFragmentContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (chatStickerFragmentContainer.getVisibility() == View.GONE) {
            chatStickerFragment.setSelectedSticker(null);
            toggleSendButtonVisibility();
        }
    }

    private void toggleSendButtonVisibility() {
    }

    /**
     * Resets all three send sources: attachment, selected sticker and typed text. Clearing the
     * text also fires the text watcher above.
     */
    public void clearSendingSource() {
            updateImageFile(null);
            try {
                chatStickerFragment.setSelectedSticker(null);
                mEditTextComment.setText("");
            } catch (Exception ex) {
                Utils.logError(TAG, ex);
            }
            toggleSendButtonVisibility();
    }




    /**
     * Returns the host's result, and false when there is no host. Only on success does it resume
     * auto-scroll, hide the keyboard and clear the compose bar, so a failed send keeps the user's
     * input.
     */
    public boolean SendCommentMessage(String message, int messageType) {
        if(mListener == null) return false;

        boolean bSuccess = mListener.sendCommentMessage(message, messageType);
        if(bSuccess) {
            setAutoScrollEnable();

            try {
                Utils.hideSoftKeyboard(getActivity(), mEditTextComment.getWindowToken());
            } catch (Exception ex) {
                Utils.logError(TAG,ex);
            }

            clearSendingSource();
        }

        return bSuccess;
    }

    /**
     * Each tick lowers mCountCommentAutoScroll. Starting from 15, the 15th tick brings it to 0,
     * turns auto-scroll back on and stops the timer. It neither scrolls nor hides the preview;
     * that waits for the next new comment or a tap.
     */
    final SimpleTimer CommentAutoScrollTimer = new SimpleTimer() {
        @Override
        public void onTimer() {

            mCountCommentAutoScroll--;
            if (mCountCommentAutoScroll <= 0) {
                mCommentAutoScroll = true;
                stop();
            }

        }
    };

    public void hideShadowComment() {
        shadowComment.setVisibility(View.INVISIBLE);
    }

    public void showShadowComment(CommentItem item) {
        if(getView() == null) return;

        // The avatar loads from the photo URI when one is present, otherwise the default profile
        // icon is used.
        if (item.getPhoto_uri() != null && !item.getPhoto_uri().isEmpty()) {
            aq.id(imgAvatar)
                    .image(item.getPhoto_uri(), true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN);

        } else {
            aq.id(imgAvatar).image(R.drawable.icon_profile_default);
        }

        Spanned parserHtml = Globals.formatHtmlCommentMessage(item);
        aq.id(textMessage).text(parserHtml).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(textDuration).text(R.string.title_comment_duration_now).typeface(MyApplication.FONT_MAIN_REGULAR);

        // Non-text types carry an image URL in the message, shown as a square thumbnail of
        // thumb_image_size. For text, the image is cleared so a previous comment's picture does
        // not linger.
        if(item.getMessage_type() != 0) {
            try {
                imgMessage.setVisibility(View.VISIBLE);
                int span = (int) getResources().getDimension(R.dimen.thumb_image_size);
                GlideApp.with(this).load(item.getMessage()).override(span, span).into(imgMessage);
            } catch (Exception ex) {}
        } else {
            try {
                GlideApp.with(this).clear(imgMessage);
                imgMessage.setImageDrawable(null);
                imgMessage.setVisibility(View.GONE);
            } catch (Exception ex) {}
        }



        shadowComment.setVisibility(View.VISIBLE);
    }




    /**
     * Runs pending child transactions first, so fragments added but not yet committed can be
     * found. A failure there is ignored and the lookup still runs.
     */
    public Fragment findFragmentByResID(int resId) {
        FragmentManager fm = getChildFragmentManager();

        try {
            fm.executePendingTransactions();
        } catch (Exception ignored) {
        }
        return fm.findFragmentById(resId);
    }





    /**
     * Offers to open the login screen; the dialog appears only while the fragment is attached to
     * an activity.
     */
    public void showConfirmLogin() {
        DialogInterface.OnClickListener onConfirmClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Globals.startLoginActivity(getActivity());
            }
        };

        try {
            String msgLogin = getString(R.string.msg_please_login);
            FragmentActivity activity = getActivity();
            if (isAdded() && activity != null) {
                Utils.showConfirmDialog(activity,
                        R.drawable.icon_menu_profile2,
                        R.string.dialog_title_login,
                        msgLogin,
                        onConfirmClickListener);
            }
        } catch (Exception ex) {
            Utils.logError(TAG,ex);
        }
    }



    public boolean isCommentOff() {
        return commentOff;
    }

    /**
     * Hides the compose panel when comments are off. This method only hides the off-message panel
     * when comments are on; it never shows it.
     */
    public void setCommentOff(boolean commentOff) {
        try {
            this.commentOff = commentOff;

            int visibility = commentOff ? View.GONE : View.VISIBLE;
            if(panelMemberComment != null) panelMemberComment.setVisibility(visibility);
            if(!this.commentOff) {
                aq.id(R.id.msgCommentOffPanel).gone();
            }
        } catch(Exception ignore) {}
    }

    /**
     * Skipped when the activity is no longer valid.
     */
    public void showSnackbar(int resId, int duration) {
        if (!Globals.isActivityValid(getActivity())) {
            return;
        }

        Utils.getSnackbar(getActivity(), resId, duration, 0, null).show();
    }
}
