/*
 * Shows an image message's locally stored picture in the row's bubble, fitted with rounded
 * corners, or a default picture when there is none. The overrides supply the bubble layout, look
 * up its ImageView and fill it, loading the file through Glide with BitmapHelper's transform.
 */
package com.dorrono.libs.chatlib.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.dorrono.libs.chatlib.R;
import com.dorrono.libs.chatlib.helper.BitmapHelper;

import java.io.File;

/**
 * A picture, fitted to the chat's bounds with rounded corners (BitmapHelper).
 */
public class ChatRowImage extends ChatRow {

    private ImageView imageView;

    public ChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected int getBubbleLayout() {
        return R.layout.chat_row_image;
    }

    @Override
    protected void onFindViewById() {
        imageView = (ImageView) findViewById(R.id.chat_row_image);
    }

    @Override
    protected void onSetUpView() {
        // A body of another type is treated like an image with no local file, so both show the
        // default picture and never reach Glide.
        String path = message.getBody() instanceof ImageMessageBody
                ? ((ImageMessageBody) message.getBody()).getLocalUrl() : null;
        if (path == null) {
            imageView.setImageResource(R.mipmap.chat_default_image);
            return;
        }
        // The default picture serves as the placeholder while the file loads and as the error
        // image when it cannot be read.
        Glide.with(context).load(new File(path)).asBitmap()
                .transform(new BitmapHelper.RoundedCornersTransform(context))
                .placeholder(R.mipmap.chat_default_image)
                .error(R.mipmap.chat_default_image)
                .into(imageView);
    }
}
