/*
 * Binds one chat message row: the constructor looks up the row's views once, and bindLayerData
 * then fills them for each message in a fixed order. The order is plain text first, then an
 * address turned into a geo: link, then phone, e-mail and web links, then the touch handler and
 * the read marker. Link touches, long presses on the text and taps on the avatar each act directly
 * or post an event on the default EventBus. The row is also the Picasso target for its avatar, so
 * loading, cancelling and the photo-download timer all key off this holder and its mEventId.
 */
package co.zenradex.mobile.android.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.events.OpenSubjectProfile;
import co.zenradex.mobile.android.events.ToastEvent;
import co.zenradex.mobile.android.events.layer.MessageTextClicked;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.SimpleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.CustomLinkMovementMethod;
import co.zenradex.mobile.android.utils.layer.Messages;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;
import co.zenradex.mobile.android.widget.RoundedImageView;

import com.calroto.sdk.messaging.Message;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import timber.log.Timber;

/**
 * Implements Target so Picasso hands the avatar bitmap straight to this holder; each holder is its
 * own request key, which is what cancelRequest(this) relies on.
 */
public class ChatViewMessage extends ChatViewHolder implements Target {
    public TextView messageTextView;
    public TextView chatTimestamp;
    public TextView chatBigTimestamp;
    public TextView chatRead;
    public ProgressBar progress;
    /**
     * Compared with ChatAdapter.ROW_PLAYER to decide whether the read marker may show.
     */
    public int mRowType;
    public RoundedImageView icon_error;
    public RoundedImageView icon;
    public RelativeLayout mChatWrapper;

    /**
     * True when built with TYPE_INVALID; in that case no views are looked up and every view field
     * stays null.
     */
    private boolean invalid = false;
    private String mPlayerFbid;
    private String mSubjectFbid;
    private String mSenderFbid;
    private boolean mShowReadReceipts = false;
    private boolean mIsMessageRead;
    private String mSubjectProfilePhoto;
    private String mPlayerProfilePhoto;
    /**
     * Used here only in logging.
     */
    private String mPreviousSenderFbid;
    private ChatType mChatType;
    /**
     * Key of the running photo-download timer, built from the thumbnail URL; the Target callbacks
     * stop or cancel the timer under this key.
     */
    private String mEventId;

    /**
     * Held weakly, so a recycled row does not keep old messages or matches alive; the link handler
     * skips its click event if either has been collected.
     */
    private WeakReference<Message> mMessage;
    private WeakReference<Match> mMatch;

    public enum ChatType {
        PlayerRead,
        PlayerUnread,
        PlayerStacked,
        Subject,
        SubjectStacked
    }

    /**
     *
     * @param view layout from which to retrieve views to bind
     * @param rowType message type; {@link ChatAdapter#ROW_PLAYER} is a message sent by the player, {@link ChatAdapter#TYPE_INVALID} marks an invalid row
     * @param showReadReceipts whether read receipts are shown
     */
    public ChatViewMessage(View view, int rowType, boolean showReadReceipts) {
        super(view);
        // bindLayerData uses the view fields without null checks, so it needs a holder for which
        // isInvalidType() is false.
        if (rowType == ChatAdapter.TYPE_INVALID) {
            invalid = true;
            Timber.d("Invalid Message");
        } else {
            mShowReadReceipts = showReadReceipts;
            mChatWrapper = (RelativeLayout)view.findViewById(R.id.chat_wrapper);
            icon = (RoundedImageView) view.findViewById(R.id.chat_user_thumbnail);
            messageTextView = (TextView) view.findViewById(R.id.chat_message_text);
            icon_error = (RoundedImageView) view.findViewById(R.id.chat_error_icon);
            progress = (ProgressBar) view.findViewById(R.id.chat_thumbnail_progressbar);
            chatTimestamp = (TextView) view.findViewById(R.id.chat_timestamp_text);
            chatBigTimestamp = (TextView) view.findViewById(R.id.divider_timestamp);
            chatRead = (TextView) view.findViewById(R.id.chat_read);
            mRowType = rowType;
        }
    }

    public boolean isInvalidType() {
        return invalid;
    }

    /**
     * Binds message and match info for displaying chat to the user.
     *
     * @param context The Context.
     * @param message Layer message containing the chat.
     */
    public void bindLayerData(@NonNull Context context,
                              @NonNull final Message message,
                              @NonNull Match match,
                              @NonNull String senderFbid,
                              @NonNull String playerFbid,
                              @NonNull String subjectFbid,
                              @NonNull String playerProfileUrl,
                              @NonNull String subjectProfileUrl,
                              @Nullable String previousSenderFbid,
                              @NonNull ChatType chatType,
                              boolean isMessageRead) {
        Timber.d("Bound with Message %s", message);
        mMessage = new WeakReference<>(message);
        mMatch = new WeakReference<>(match);

        // Parsed once and reused for display, for the address search and for logging.
        final String text = Messages.parseBody(message);
        Timber.d("Bound with message text: %s", text);

        // Set values
        mSenderFbid = senderFbid;
        mPlayerFbid = playerFbid;
        mSubjectFbid = subjectFbid;
        mPlayerProfilePhoto = playerProfileUrl;
        mSubjectProfilePhoto = subjectProfileUrl;
        mPreviousSenderFbid = previousSenderFbid;
        mChatType = chatType;
        mIsMessageRead = isMessageRead;

        // Plain text goes in first; the address and Linkify steps below work on whatever text the
        // view holds at that point.
        messageTextView.setText(text);
        Timber.d("Set messageTextView to text: %s", text);
        messageTextView.setOnLongClickListener(mMessageLongPress);
        // Called after the fields above are set, because getSenderThumbnailUrl reads them.
        loadThumbnail(context, getSenderThumbnailUrl());
        // Link map addresses first, before the other links and the link listener are set.
        linkifyTextViewWithAddress(messageTextView, text);

        // Runs after the address step, because that step calls setText and would otherwise replace
        // any phone, e-mail or web spans added before it.
        linkifyPhoneEmailOrWeb();
        // Set after the Linkify calls, which can install their own movement method on the view, so
        // the custom handler is the one left in place.
        setLinkListener();
        doReadStatus();

        icon.setOnClickListener(mIconClicked);
    }

    /**
     * Look for an address that Android can turn in to a labelled geocoordinate.
     */
    @Nullable
    private String findMapAddress(@NonNull final String text) {
        String address = null;

        try {
            // WebView.findAddress returns the first address it recognises, or null.
            address = WebView.findAddress(text);
            // The address must appear verbatim in the text, because getAddressHtmlLink finds it
            // with indexOf; a blank or rewritten result is dropped.
            if (StringUtils.isBlank(address) || text.indexOf(address) < 0) {
                // web view sufficiently confused.
                address = null;
            }
        } catch (Exception e) {
            // Any failure is logged and treated as no address.
            Timber.w(e, "WebView failed to find address in chat message text");
        }

        return address;
    }

    /**
     * Finds phone numbers, e-mail addresses and web URLs in the message and makes them active links.
     */
    private  void linkifyPhoneEmailOrWeb() {
        // The digit-count filter keeps only matches with 7 to 14 digits, so short numeric runs
        // stay plain text.
        Linkify.addLinks(messageTextView, Messages.NUMBERS_SPACES_DASHES_PARENS_AND_DOTS, "tel:", sPhoneNumberFilter, null);
        Linkify.addLinks(messageTextView, Patterns.EMAIL_ADDRESS, "mailto:");
        // With an empty scheme the matched text itself becomes the URL, and sUrlMatchFilter
        // rejects matches that follow an at-sign.
        Linkify.addLinks(messageTextView, Patterns.WEB_URL, "", Linkify.sUrlMatchFilter, null);
    }

    /**
     * Turns a map address found in the text into our own clickable geo: link.
     */
    public void linkifyTextViewWithAddress(final TextView messageTextView, final String text) {
        final String address = findMapAddress(text);

        if (StringUtils.isNotBlank(address)) {
            // Null only when UTF-8 encoding fails; the plain text set earlier then stays.
            final Spanned withLink = getAddressHtmlLink(text, address);
            if (null != withLink) {
                messageTextView.setText(withLink);
            }
        }
    }

    @Nullable
    private Spanned getAddressHtmlLink(final String text, final String address) {
        try {

            // URLEncoder encodes form-style, so spaces become '+': "1 Main St" becomes
            // "1+Main+St", giving the href "geo:0,0?q=1+Main+St".
            String encodedAddress = URLEncoder.encode(address, "UTF-8");

            // use the "geo:0,0?q=" form to look the address up in a maps app.
            String addressLink = String.format("<a href=\"%s%s\">%s</a>", "geo:", "0,0?q=" + encodedAddress, TextUtils.htmlEncode(address));
            StringBuilder textWithAddress = new StringBuilder();
            int from = 0;
            int index;
            // Every occurrence is replaced. Example: for the text "Go 1 Main St & 1 Main St" and
            // the address "1 Main St", the output is "Go ", the link, " &amp; ", the link, then an
            // empty tail.
            while ((index = text.indexOf(address, from)) >= 0) {
                // Escaping the text between links stops message characters such as < or & from
                // being read as markup by Html.fromHtml.
                textWithAddress.append(TextUtils.htmlEncode(text.substring(from, index)));
                textWithAddress.append(addressLink);
                // Resuming after the match keeps occurrences from overlapping; the caller ensures
                // the address is non-blank, so from always moves forward.
                from = index + address.length();
            }
            textWithAddress.append(TextUtils.htmlEncode(text.substring(from)));
            return Html.fromHtml(textWithAddress.toString());

        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private void doReadStatus() {

        // The marker shows only on the player's own rows, with receipts enabled and the message
        // read; otherwise it is hidden, so a recycled row does not keep a marker from an earlier
        // bind.
        if (this.mShowReadReceipts &&
                this.mRowType == ChatAdapter.ROW_PLAYER &&
                this.mIsMessageRead) {
            this.chatRead.setVisibility(View.VISIBLE);
        } else if (chatRead != null){
            this.chatRead.setVisibility(View.GONE);
        }
    }

    /**
     * This looks for a tap on links in the text.
     */
    private void setLinkListener() {
        messageTextView.setMovementMethod(messageTextClicked);
    }

    /**
     * Reads the fields written by the latest bindLayerData, so a tap always acts on the message
     * currently shown in this row.
     */
    private CustomLinkMovementMethod messageTextClicked = new CustomLinkMovementMethod() {
        /**
         * @param widget Text box
         * @param buffer Spannable text for TextView
         * @param event User touch event
         * @return 'true' if you handle the click'
         */
        @Override
        public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
            boolean handledUrlLink = false;

            int action = event.getAction();
            // Only the finger lifting is acted on; other actions go straight to the superclass.
            if (action == MotionEvent.ACTION_UP) {
                Timber.v("Motion up on sent message");
                URLSpan[] link = getUrlSpan(widget, buffer, event);
                if ((link == null) || (link.length == 0)) {
                    Timber.v("Clicked a message with no link");

                } else {
                    // Only the first span at the touched offset is used.
                    String linkURL = link[0].getURL();

                    Message message = mMessage.get();
                    Match match = mMatch.get();
                    // The click event is posted for any link, web or not, provided both weak
                    // references still resolve.
                    if (message != null && match != null) {
                        MessageTextClicked.Builder builder = new MessageTextClicked.Builder(mPlayerFbid, mSubjectFbid, message, match, getPosition(), linkURL);
                        EventBus.getDefault().post(builder.build());
                    }

                    // Links that Utils.isWebUrl rejects, and touches with no link, are left to the
                    // superclass.
                    if (Utils.isWebUrl(linkURL)) {
                        // Counted as handled even if validation fails or no browser resolves, so
                        // the superclass is not called for a web link.
                        handledUrlLink = true;

                        // normalize the URL before validating it.
                        String webUrl = Utils.fixWebUrl(linkURL);
                        Uri uri = Utils.validateWebUrlUri(webUrl);
                        if (uri != null) {
                            Context context = widget.getContext();
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // EXTRA_APPLICATION_ID lets the browser reuse one window for links
                            // opened from this app.
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());

                            // see if it will resolve
                            ActivityInfo activityInfo = intent.resolveActivityInfo(
                                    context.getPackageManager(), intent.getFlags());

                            // Only a resolved, exported activity is started, which avoids
                            // ActivityNotFoundException when nothing handles the URL.
                            if (activityInfo != null && activityInfo.exported) {
                                context.startActivity(intent);
                                Timber.v("Clicked an auto-linked message: %s", uri);
                            } else {
                                Timber.w("No web browser detected.");
                            }
                        }
                    }
                }

            } else {
                Timber.v("Not motion up");
            }

            return handledUrlLink || super.onTouchEvent(widget, buffer, event);
        }
    };

    /**
     * @param widget Text box
     * @param buffer Spannable text for TextView
     * @param event User touch event
     * @return List of URLSpans. Most of the time the list will contain one item.
     */
    @Nullable
    private URLSpan[] getUrlSpan(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {

        // Converts the touch point to layout coordinates. Example: a touch at x=120 with 16 px of
        // left padding and no scroll maps to x=104 in the layout.
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal returns the character offset nearest x on the line found from y,
        // so a touch past the end of a line maps to that line's last character.
        int off = layout.getOffsetForHorizontal(line, x);

        // the URLSpan elements at the touched offset
        return buffer.getSpans(off, off, URLSpan.class);
    }

    private View.OnClickListener mIconClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the subject's thumbnail opens a profile; taps on the player's own thumbnail, or
            // taps when either id is blank, do nothing.
            if(!StringUtils.isBlank(mSenderFbid) && !StringUtils.isBlank(mSubjectFbid) && mSenderFbid.equals(mSubjectFbid)) {
                Timber.v("Clicked subject thumbnail");
                EventBus.getDefault().post(new OpenSubjectProfile());
            }
        }
    };

    /**
     * Copies the message text to the clipboard on a long press.
     */
    private View.OnLongClickListener mMessageLongPress = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (messageTextView == null) {
                Timber.w("Chat message TextView reference unavailable");
            } else {
                CharSequence text = messageTextView.getText();
                if (text == null) {
                    Timber.w("CharSequence of Chat message TextView was null, can't get String");
                } else {
                    String messageText = text.toString();
                    if (StringUtils.isBlank(messageText)) {
                        Timber.v("String of Chat message TextView was blank, ignoring");
                    } else {
                        Context context = messageTextView.getContext();
                        if (context == null) {
                            Timber.w("Unable to get context of Message TextView");
                        } else {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard == null) {
                                Timber.w("Unable to get reference to Clipboard Service");
                            } else {
                                clipboard.setPrimaryClip(ClipData.newPlainText("Hinge Chat", messageText));
                                EventBus.getDefault().post(new ToastEvent("Text copied"));
                            }
                        }
                    }
                }
            }
            // Always true, so the long press is consumed even when nothing was copied.
            return true;
        }
    };

    /**
     * Accepts phone number matches with 7 to 14 digits.
     */
    public static Linkify.MatchFilter sPhoneNumberFilter = new PhoneNumberLengthFilter();

    public static class PhoneNumberLengthFilter implements Linkify.MatchFilter {
        /**
         * Filters on digit counts.
         */
        private static final int MAX_PHONE_NUMBER_LENGTH = 14;
        private static final int MIN_PHONE_NUMBER_LENGTH = 7;

        @Override
        public final boolean acceptMatch(CharSequence s, int start, int end) {

            // Only digits count, so separators do not matter: "(555) 123-4567" has 10 digits and
            // is linked, while "12-34" (4 digits) and a 15-digit run are rejected.
            int digitCount = 0;

            for (int i = start; i < end; i++) {
                if (Character.isDigit(s.charAt(i))) {
                    digitCount++;
                }
            }
            return digitCount >= MIN_PHONE_NUMBER_LENGTH && digitCount <= MAX_PHONE_NUMBER_LENGTH;
        }
    }

    /**
     * Picks the thumbnail URL of the message sender, or null if the sender is neither participant.
     */
    @Nullable
    private String getSenderThumbnailUrl() {
        Timber.v("Comparing sender %s with participants %s & %s and previous %s", mSenderFbid, mPlayerFbid, mSubjectFbid, mPreviousSenderFbid);
        String result = null;

        // The player id is compared after trimming both sides; the subject id is compared as is.
        if (mSenderFbid.trim().equals(mPlayerFbid.trim())) {
            Timber.v("Use player photo: %s", mPlayerProfilePhoto);
            result = mPlayerProfilePhoto;

        } else if (mSenderFbid.equals(mSubjectFbid)) {
            Timber.v("Use subject photo: %s", mSubjectProfilePhoto);
            result = mSubjectProfilePhoto;

        } else {
            // No URL is returned in this case, so loadThumbnail leaves the avatar blank.
            Timber.v("Match has participants that are not a normal hinge user: %s", mSenderFbid);
        }

        return result;
    }

    private void loadThumbnail(@NonNull Context context, @Nullable String thumbnailUrl) {
        Timber.v("Loading thumbnail: %s", thumbnailUrl);
        // Cancelling by target drops any request from this row's previous bind, so a late bitmap
        // for an older message cannot land on the recycled row; the icon is cleared for the same
        // reason.
        Picasso.with(context).cancelRequest(this);
        icon.setImageDrawable(null);
        if (!StringUtils.isBlank(thumbnailUrl)) {

            // Example: a thumbnail URL u gives the key "PhotoDownload/ChatThumbnail-u", so rows
            // loading the same URL share one key.
            mEventId = String.format("%s-%s", "PhotoDownload/ChatThumbnail", thumbnailUrl);
            PerfTimers.get().startTimer("PhotoDownload/ChatThumbnail", mEventId);

            SimpleTransformation thumbnailTransformation = new SimpleTransformation.Builder(context)
                    .resizeDimen(R.dimen.chat_bubble_thumbnail_width, R.dimen.chat_bubble_thumbnail_height)
                    .crop(BaseTransformation.CropType.TOP_CENTER)
                    .build();

            // Picasso reports back through this holder's Target methods rather than setting the
            // icon itself.
            Picasso.with(context)
                    .load(thumbnailUrl)
                    .transform(thumbnailTransformation)
                    .into(this);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (icon != null) {
            icon.setImageBitmap(bitmap);
            // Only network loads are timed; a memory or disk hit cancels the timer so that cached
            // loads do not count as downloads.
            if (from == Picasso.LoadedFrom.NETWORK) {
                PerfTimers.get().stopTimer(mEventId);
            } else {
                PerfTimers.get().cancelTimer(mEventId);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // A failed load leaves the icon blank and discards the timer.
        PerfTimers.get().cancelTimer(mEventId);
    }

    /**
     * Nothing to do here: loadThumbnail already cleared the icon before the request started.
     */
    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
}
