/*
 * Shows a voice clip's length and a play or pause icon, and plays the clip on a tap. One static
 * MediaPlayer and playingId are shared by every voice row, so only one clip plays at a time. A tap
 * always stops the current clip first, then starts this one unless it was the one playing. Each
 * change calls notifyDataSetChanged so every row redraws its icon from playingId.
 */
package com.dorrono.libs.chatlib.chatrow;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.log.MagicLog;

/**
 * A voice clip: its length, played on a tap (a second tap, or another clip, stops it).
 */
public class ChatRowVoice extends ChatRow {

    private static final String TAG = "ChatRowVoice";

    /** The clip playing now, for the whole chat list. */
    private static MediaPlayer player;
    /**
     * The message id of the clip now playing, or null; onSetUpView compares it to pick the pause
     * icon.
     */
    private static String playingId;

    private ImageView iconView;
    private TextView lengthView;

    public ChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected int getBubbleLayout() {
        return R.layout.chat_row_voice;
    }

    @Override
    protected void onFindViewById() {
        iconView = (ImageView) findViewById(R.id.chat_row_voice_icon);
        lengthView = (TextView) findViewById(R.id.chat_row_voice_length);
    }

    @Override
    protected void onSetUpView() {
        int length = message.getBody() instanceof VoiceMessageBody
                ? ((VoiceMessageBody) message.getBody()).getLength() : 0;
        // A length of 5 shows as 5''; a body of another type shows 0''.
        lengthView.setText(length + "''");
        iconView.setImageResource(message.getMsgId().equals(playingId)
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    protected void onBubbleClick() {
        // Read before stopPlaying clears playingId; without it a second tap would restart the clip
        // instead of stopping it.
        boolean wasPlaying = message.getMsgId().equals(playingId);
        stopPlaying();
        if (!wasPlaying && message.getBody() instanceof VoiceMessageBody) {
            play(((VoiceMessageBody) message.getBody()).getLocalUrl());
        }
        adapter.notifyDataSetChanged();
    }

    private void play(String path) {
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of a clip, clearing the shared state and refreshing turns this
                    // row's icon back to play.
                    stopPlaying();
                    adapter.notifyDataSetChanged();
                }
            });
            player.prepare();
            player.start();
            // Set only after start succeeds, so a clip that fails to play never shows the pause
            // icon.
            playingId = message.getMsgId();
        } catch (Exception e) {
            MagicLog.warn(TAG, "cannot play " + path + ": " + e);
            // Releases a player left half set up by setDataSource or prepare failing.
            stopPlaying();
        }
    }

    private static void stopPlaying() {
        if (player != null) {
            try {
                // stop throws IllegalStateException on a player that was never started; catching
                // it lets release still run.
                player.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            player.release();
            player = null;
        }
        playingId = null;
    }
}
