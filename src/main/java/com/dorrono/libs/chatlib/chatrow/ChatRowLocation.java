/*
 * Shows a location message's address in the row's bubble, and on a tap asks the system for a map
 * app to open the place. A body of another type shows an empty address and ignores taps.
 */
package com.dorrono.libs.chatlib.chatrow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.dorrono.libs.chatlib.R;

/**
 * A place: its address, opened in a map app on a tap.
 */
public class ChatRowLocation extends ChatRow {

    private TextView addressView;

    public ChatRowLocation(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected int getBubbleLayout() {
        return R.layout.chat_row_location;
    }

    @Override
    protected void onFindViewById() {
        addressView = (TextView) findViewById(R.id.chat_row_location);
    }

    @Override
    protected void onSetUpView() {
        addressView.setText(message.getBody() instanceof LocationMessageBody
                ? ((LocationMessageBody) message.getBody()).getAddress() : "");
    }

    @Override
    protected void onBubbleClick() {
        if (!(message.getBody() instanceof LocationMessageBody)) {
            return;
        }
        LocationMessageBody body = (LocationMessageBody) message.getBody();
        // For latitude 31.2, longitude 121.5 and address "A B" this builds
        // "geo:31.2,121.5?q=A%20B"; a null address gives an empty query.
        Uri uri = Uri.parse("geo:" + body.getLatitude() + "," + body.getLongitude()
                + "?q=" + Uri.encode(body.getAddress() == null ? "" : body.getAddress()));
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the geo
            // URI; catching it shows a short toast instead of crashing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.chat_no_app_for_place, Toast.LENGTH_SHORT).show();
        }
    }
}
