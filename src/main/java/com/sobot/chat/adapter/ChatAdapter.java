/*
 * Draws each entry of a shared message list with one row layout. The sender type picks the look:
 * "7" is a centred notice, "0" is the user's own message aligned to the end, and anything else is
 * aligned to the start with the sender's name. Voice rows play through MediaPlayerTools, picture
 * rows open SobotPhotoActivity, and failed own rows offer a ReSendDialog. Resending and opening
 * the message form go through Host, which the adapter's context must implement. messages is the
 * caller's list read by position, so a change made outside addHistoryData needs
 * notifyDataSetChanged.
 */
package com.sobot.chat.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sobot.chat.activity.SobotPhotoActivity;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.utils.MediaPlayerTools;
import com.sobot.chat.utils.ResourceUtils;
import com.sobot.chat.widget.ReSendDialog;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

/**
 * The rows of the chat: the user's on the right, the robot's and the agents' on the left, notices centred.
 */
public class ChatAdapter extends BaseAdapter {

    /** What the adapter needs from the chat screen. */
    public interface Host {
        /**
         * Called by resendMessage with the row's id and text, after the matching rows are set back
         * to SENDING.
         */
        void resend(String id, String text);

        /**
         * Called when a notice whose action is "action_remind_info_post_msg" is tapped.
         */
        void openLeaveMessage();
    }

    final Context context;
    /**
     * Held by reference and read by position; prepending history shifts every existing row's
     * position.
     */
    public final List<ZhiChiMessageBase> messages;
    /** A failed row is sent again by itself once after this many ms. */
    public long autoResendMillis = 5000;

    public ChatAdapter(Context context, List<ZhiChiMessageBase> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when history is prepended.
        return position;
    }

    private <T extends View> T find(View row, String name) {
        return row.findViewById(ResourceUtils.getIdByName(context, "id", name));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every row shares one layout and views are recycled, so each branch below sets the
        // visibility of every view it uses instead of relying on defaults.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtils.getIdByName(context, "layout", "sobot_chat_row"), parent, false);
        final ZhiChiMessageBase message = messages.get(position);
        TextView notice = find(row, "sobot_row_notice");
        LinearLayout bubble = find(row, "sobot_row_bubble");
        TextView name = find(row, "sobot_row_name");
        TextView text = find(row, "sobot_row_text");
        View voice = find(row, "sobot_row_voice");
        final ImageView voiceAnim = find(row, "sobot_row_voice_anim");
        ImageView picture = find(row, "sobot_row_picture");
        ImageView failed = find(row, "sobot_row_status");
        View progress = find(row, "sobot_row_progress");
        // Empty when there is no answer; for a voice row this text is the source that play()
        // passes to MediaPlayerTools.
        final String msg = message.getAnswer() == null ? "" : message.getAnswer().getMsg();
        // A notice shows only centred text and returns early, skipping the bubble, the status
        // icons and the long press.
        boolean isNotice = "7".equals(message.getSenderType());
        notice.setVisibility(isNotice ? View.VISIBLE : View.GONE);
        bubble.setVisibility(isNotice ? View.GONE : View.VISIBLE);
        if (isNotice) {
            notice.setText(msg);
            // The listener is set to null unless the action matches and the context is a Host, so
            // a recycled row does not keep an earlier row's listener.
            notice.setOnClickListener("action_remind_info_post_msg".equals(message.getAction()) && context instanceof Host
                    ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Host) context).openLeaveMessage();
                        }
                    } : null);
            return row;
        }
        // Only the user's own rows are aligned to the end, hide the name, and can show the
        // progress or failed icon.
        final boolean mine = "0".equals(message.getSenderType());
        bubble.setGravity(mine ? Gravity.END : Gravity.START);
        name.setText(mine ? "" : message.getSenderName());
        name.setVisibility(mine ? View.GONE : View.VISIBLE);
        boolean isVoice = message.getAnswer() != null && "2".equals(message.getAnswer().getMsgType());
        final String pictureUrl = message.getAnswer() == null ? null : message.getAnswer().getRichpricurl();
        // Text is hidden for voice rows (msgType "2") and for any row with a picture URL; a
        // picture row whose msg also holds text therefore shows only the picture.
        text.setVisibility(isVoice || !TextUtils.isEmpty(pictureUrl) ? View.GONE : View.VISIBLE);
        text.setText(msg);
        voice.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        picture.setVisibility(TextUtils.isEmpty(pictureUrl) ? View.GONE : View.VISIBLE);
        if (isVoice) {
            int anim = ResourceUtils.getIdByName(context, "drawable", mine ? "sobot_voice_send_anim" : "sobot_voice_receive_anim");
            // A row marked as playing keeps the animation drawable, so scrolling it back into view
            // still shows the animation; otherwise the still "_3" frame is shown.
            voiceAnim.setImageResource(message.isVoideIsPlaying() ? anim
                    : ResourceUtils.getIdByName(context, "drawable", mine ? "sobot_pop_voice_send_anime_3" : "sobot_pop_voice_receive_anime_3"));
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 selects the send-side drawables and 1 the receive-side drawables in
                    // play().
                    play(position, voiceAnim, mine ? 0 : 1);
                }
            });
        }
        if (!TextUtils.isEmpty(pictureUrl)) {
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, SobotPhotoActivity.class).putExtra("imageUrl", pictureUrl));
                }
            });
        }
        // Copying is offered only when the text view is shown; other rows have their long-press
        // listener cleared.
        row.setOnLongClickListener(text.getVisibility() == View.VISIBLE ? new MsgLongClickListener(this, position) : null);
        int status = message.getSendStatus();
        // Progress shows for SENDING or UPLOADING and the red mark for FAILED, both only on the
        // user's own rows.
        progress.setVisibility(mine && (status == ZhiChiMessageBase.SENDING || status == ZhiChiMessageBase.UPLOADING) ? View.VISIBLE : View.GONE);
        failed.setVisibility(mine && status == ZhiChiMessageBase.FAILED ? View.VISIBLE : View.GONE);
        failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReSendDialog dialog = new ReSendDialog(context);
                // auto=false, so a manual resend goes ahead whatever the row's current status.
                dialog.setOnItemClickListener(new ResendDialogCallback(ChatAdapter.this, message.getId(), msg, false, dialog));
                dialog.show();
            }
        });
        return row;
    }

    /**
     * Switches to the animation drawable first, because the cast on the next line needs an
     * AnimationDrawable. The playing flag is set and the animation started only when play() does
     * not throw; on IOException the still frame comes back and the flag is left alone.
     */
    private void play(int position, ImageView view, int type) {
        ZhiChiMessageBase message = messages.get(position);
        view.setImageResource(ResourceUtils.getIdByName(context, "drawable", type == 0 ? "sobot_voice_send_anim" : "sobot_voice_receive_anim"));
        AnimationDrawable animation = (AnimationDrawable) view.getDrawable();
        try {
            MediaPlayerTools.getInstance().play(message.getAnswer().getMsg(), new VoicePlayCompleteListener(this, position, animation, type, view));
            message.setVoideIsPlaying(true);
            animation.start();
        } catch (IOException e) {
            view.setImageResource(ResourceUtils.getIdByName(context, "drawable", type == 0 ? "sobot_pop_voice_send_anime_3" : "sobot_pop_voice_receive_anime_3"));
        }
    }

    /** A row has failed: it is sent again by itself once, after autoResendMillis. */
    public void onSendFailed(int position) {
        // Each failure starts its own daemon Timer thread, which does not keep the process alive.
        // The task holds the position it had at this moment.
        new Timer(true).schedule(new ResendTask(this, position), autoResendMillis);
    }

    /** Sends the row with this id again, with the same id. */
    public void resendMessage(Context context, String id, String text, boolean auto) {
        for (ZhiChiMessageBase row : messages) {
            if (id != null && id.equals(row.getId())) {
                if (auto && row.getSendStatus() != ZhiChiMessageBase.FAILED) {
                    return;
                }
                row.setSendStatus(ZhiChiMessageBase.SENDING);
            }
        }
        if (context instanceof Host) {
            ((Host) context).resend(id, text);
        }
    }

    public void addHistoryData(List<ZhiChiMessageBase> history) {
        // Older messages go above the current ones; with 20 rows prepended, the row that was at
        // position 3 moves to 23.
        messages.addAll(0, history);
        notifyDataSetChanged();
    }

    /** Offers to copy the text of a row. */
    static void showCopyPopup(ChatAdapter adapter, View anchor, final String text, int xoff, int yoff) {
        final Context context = adapter.context;
        View content = LayoutInflater.from(context).inflate(ResourceUtils.getIdByName(context, "layout", "sobot_copy_popup"), null);
        // Passing true makes the popup focusable. The copy button puts the text on the clipboard
        // as plain text with the label "text", then dismisses the popup.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button copy = content.findViewById(ResourceUtils.getIdByName(context, "id", "sobot_copy"));
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                popup.dismiss();
            }
        });
        // The offsets are measured from the anchor's lower-left corner.
        popup.showAsDropDown(anchor, xoff, yoff);
    }
}
