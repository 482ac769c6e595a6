/*
 * Feeds a chat RecyclerView from a query of messages. For each position it picks a row layout by
 * sender and by whether the next message has the same sender, then binds that row. getItemViewType
 * and onBindMessage both look at neighbouring positions through getMessage, which returns null
 * outside the message range, so the first and last messages act as section and run boundaries. A
 * footer row shows the subject's photo. The match, photo URLs and both user ids are fixed at
 * construction and used by every bind.
 */
package co.zenradex.mobile.android.ui.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.models.profile.SubjectProfile;
import co.zenradex.mobile.android.models.sync.IntroResponse;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.Messages;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.query.Query;

import java.util.Date;

import timber.log.Timber;

public class ChatLayerAdapter extends BaseQueryAdapter<Message, ChatViewHolder> {
    /**
     * Passed to DateTimeUtils.areTimesDifferent as the separation that decides whether a message
     * opens a new dated section.
     */
    public static final int DAY_HOUR_SEPARATION = 24;
    /**
     * Shown in place of the relative time while a message is not yet sent.
     */
    private static final String DEFAULT_TIME_STAMP = "";
    private boolean mShowReadReceipts = false;

    public ChatLayerAdapter(@NonNull Context context, @NonNull String playerFbid,
                            @NonNull String playerProfilePhotoUrl, @NonNull String
                                    subjectProfilePhotoUrl, @NonNull Match match, @Nullable
                                    SubjectProfile subjectProfile, @Nullable IntroResponse
                                    intro, boolean showReadReceipts, @NonNull LayerClient
                                    layerClient, @NonNull Query<Message> query) {
        super(context, layerClient, query);

        mMatch = match;
        mSubjectProfile = subjectProfile;
        mIntroResponse = intro;
        mPlayerFbid = playerFbid;
        mPlayerProfilePhotoUrl = playerProfilePhotoUrl;

        // A blank fbid or the literal "0" counts as no subject, and construction fails with a
        // NullPointerException, so every adapter holds a usable mSubjectFbid.
        if (StringUtils.isBlank(match.getFbid()) || match.getFbid().equals("0")) {
            String msg = String.format("Cannot instantiate %s without the subject's fbid",
                    ChatLayerAdapter.class.getSimpleName());
            throw new NullPointerException(msg);
        }

        mShowReadReceipts = showReadReceipts;
        mSubjectFbid = match.getFbid();

        Timber.v("Opened Layer chat between %s and %s", mPlayerFbid, mSubjectFbid);

        mSubjectProfilePhotoUrl = subjectProfilePhotoUrl;
    }

    @Override
    public @NonNull Match getMatch() {
        return mMatch;
    }

    @Override
    protected @Nullable Message getMessage(int position) {
        // The bounds check uses the message count only, so neighbour lookups such as position - 1
        // on the first row or position + 1 on the last message give null.
        if (position >= 0 && position < getBasicItemCount()) {
            return getItem(position);
        }

        return null;
    }

    @Override
    public ChatViewFooter onCreateFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chat_footer, parent, false);
        return new ChatViewFooter(view);
    }

    @Override
    public ChatViewMessage onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 0: subject, 1: player, 2: subject stacked, 3: player stacked
        switch (viewType) {
            case ROW_SUBJECT:
                view = View.inflate(parent.getContext(), R.layout.row_chat_subject, null);
                break;
            case ROW_PLAYER:
                view = View.inflate(parent.getContext(), R.layout.row_chat_player, null);
                break;
            case ROW_SUBJECT_STACKED:
                view = View.inflate(parent.getContext(), R.layout.row_chat_subject_stacked, null);
                break;
            case ROW_PLAYER_STACKED:
                view = View.inflate(parent.getContext(), R.layout.row_chat_player_stacked, null);
                break;
            default:
                view = View.inflate(parent.getContext(), R.layout.row_empty, null);
                break;
        }

        // The view type is kept in the holder, and onBindMessage checks isInvalidType before
        // binding.
        return new ChatViewMessage(view, viewType, mShowReadReceipts);
    }

    /**
     * Two messages form one run only when both exist and their senders have equal user ids; a
     * missing neighbour always ends the run. Example: the last message has no next message, so it
     * counts as different and gets a non-stacked row.
     */
    private boolean isMsgDifferent(Message next, Message current) {
        return current == null || next == null ||
                !current.getSender().getUserId().equals(next.getSender().getUserId());
    }

    /**
     * A missing message on either side starts a section, which is why the first row always shows
     * the big timestamp. When both exist but either sent date is null, no section starts;
     * otherwise DateTimeUtils decides using DAY_HOUR_SEPARATION.
     */
    private boolean isNewSection(Message previous, Message current) {
        boolean isNewSection = true;
        if (current != null && previous != null) {
            Date currentDate = current.getSentAt();
            Date previousDate = previous.getSentAt();
            isNewSection = false;
            if (currentDate != null && previousDate != null) {
                isNewSection = DateTimeUtils.areTimesDifferent(previousDate, currentDate, DAY_HOUR_SEPARATION);
            }
        }
        return isNewSection;
    }

    @Override
    public void onBindMessage(@NonNull Context context, @NonNull ChatViewMessage holder, int
            position) {

        // getMessage(-1) is null for the first row, which makes that row open a section and leaves
        // previousSenderFbid null.
        Message msgAbove = getMessage(position - 1);
        Message currentMsg = getMessage(position);

        if (currentMsg == null) {
            Timber.v("Cannot bind null Message");
            return;
        }

        if (!Messages.hasBody(currentMsg)) {
            Timber.v("No body in Layer message");
            return;
        }

        if (holder.isInvalidType()) {
            Timber.v("Ignoring invalid ChatViewMessage: id=%s sender=%s",
                    currentMsg.getId(), currentMsg.getSender().getUserId());
            return;
        }

        // The top row gets the long padding above and below its big timestamp. A row right after a
        // stacked row gets the short top padding and the usual bottom padding.
        if (position == 0) {
            int top = mContext.getResources().getDimensionPixelOffset(R.dimen
                    .chat_divider_time_padding_top_long);
            holder.chatBigTimestamp.setPadding(0, top, 0, top);
        }
        else {
            int previousType = getItemViewType(position - 1);
            boolean player_stacked = previousType == ROW_PLAYER_STACKED;
            boolean subject_stacked = previousType == ROW_SUBJECT_STACKED;

            if (player_stacked || subject_stacked) {
                int top = mContext.getResources().getDimensionPixelOffset(R.dimen
                        .chat_divider_time_padding_top_short);
                int bottom = mContext.getResources().getDimensionPixelOffset(R.dimen
                        .chat_row_timestamp_padding_bottom);
                holder.chatBigTimestamp.setPadding(0, top, 0, bottom);
            }
        }

        if (isNewSection(msgAbove, currentMsg)) {
            Timber.v("Creating new message section");

            // If the message has no sent date, the header shows the current time instead.
            Date date = currentMsg.getSentAt();
            if (date == null) {
                date = new Date();
            }
            holder.chatBigTimestamp.setVisibility(View.VISIBLE);
            holder.chatBigTimestamp.setText(DateTimeUtils.getPrettyDateString(date));
        }
        else {
            Timber.v("Not creating new message section");
            holder.chatBigTimestamp.setVisibility(View.GONE);
        }

        holder.itemView.setClickable(false);

        // Bind timestamp.
        if (currentMsg.isSent()) {
            holder.progress.setVisibility(View.INVISIBLE);
            holder.icon_error.setVisibility(View.INVISIBLE);
            // The text is relative to the clock at bind time, so it changes only when the row is
            // bound again.
            String when = getDateStr(context, currentMsg);
            holder.chatTimestamp.setText(when);
            holder.messageTextView.setAlpha(1.0f);
        }
        else {
            // Until the message is sent, a progress indicator shows and the timestamp text is
            // cleared.
            holder.progress.setVisibility(View.VISIBLE);
            holder.icon_error.setVisibility(View.INVISIBLE);
            holder.chatTimestamp.setText(DEFAULT_TIME_STAMP);
        }

        ChatViewMessage.ChatType chatType = ChatViewMessage.ChatType.PlayerRead;

        // Null for the first row, or when the message above has no sender.
        String previousSenderFbid = (msgAbove != null && msgAbove.getSender() != null) ? msgAbove
                .getSender().getUserId() : null;

        String currentSenderFbid = null;
        if (currentMsg.getSender() != null) {
            currentSenderFbid = currentMsg.getSender().getUserId();
        }

        if (currentSenderFbid == null) {
            Timber.v("Cannot bind Message to ChatViewMessage without a valid sender");
        }
        else {
            // Read state is checked against the subject's id only, so the receipt tells whether
            // the subject has read this message.
            holder.bindLayerData(context,
                    currentMsg, getMatch(), currentSenderFbid,
                    mPlayerFbid, mSubjectFbid, mPlayerProfilePhotoUrl, mSubjectProfilePhotoUrl,
                    previousSenderFbid, chatType, Messages.isReadByParticipant(currentMsg, mSubjectFbid));
        }
    }

    @Override
    public void onBindFooter(@NonNull Context context, @NonNull ChatViewFooter holder, int
            position) {

        holder.bindLayerData(context, mSubjectProfilePhotoUrl);
    }

    /**
     * Returns a relative span between the sent time and now, built by DateTimeUtils; onBindMessage
     * calls it only for sent messages.
     */
    private String getDateStr(@NonNull Context context, @NonNull Message message) {
        long now = System.currentTimeMillis();
        return DateTimeUtils.getRelativeTimeSpanString(context, message.getSentAt().getTime
                (), now);
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // The footer is checked first. Otherwise a message with a sender user id gets a base type
        // from getItemViewTypeBySenderFbid, which getItemViewTypeByStatus turns into a stacked or
        // plain type. A message missing its sender or id becomes TYPE_INVALID.
        if (isFooterPosition(position)) {
            type = TYPE_FOOTER;
        }
        else {
            Message message = getMessage(position);
            if (message != null && message.getSender() != null
                    && message.getSender().getUserId() != null) {
                type = getItemViewTypeByStatus(position,
                        getItemViewTypeBySenderFbid(message.getSender().getUserId()));
            }
            else {
                type = TYPE_INVALID;
                Timber.v("Invalid item view: chat does not exist at this position");
            }
        }

        return type;
    }

    /**
     * Turns a sender type into its stacked variant when the next message has the same sender.
     * Example: player messages at 3 and 4, then a subject message at 5, give ROW_PLAYER_STACKED
     * for 3 and ROW_PLAYER for 4. Types other than the two sender types fall back to ROW_SUBJECT.
     */
    private int getItemViewTypeByStatus(int position, int itemViewTypeBySender) {
        Message current = getMessage(position);
        Message next = getMessage(position + 1);
        int viewType = ROW_SUBJECT;

        switch (itemViewTypeBySender) {
            case ROW_SUBJECT:
                if (!isMsgDifferent(next, current)) {
                    viewType = ROW_SUBJECT_STACKED;
                }
                break;
            case ROW_PLAYER:
                viewType = isMsgDifferent(next, current) ?
                        ROW_PLAYER : ROW_PLAYER_STACKED;
                break;
            default:
                break;
        }

        return viewType;
    }
}
