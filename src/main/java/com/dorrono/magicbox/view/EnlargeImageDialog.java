/*
 * Shows one image from a URL in a centered, cancelable dialog. The constructor inflates the layout
 * and starts a Glide load into its image view, which shows a placeholder until the image arrives.
 * show() and dismiss() only forward to the wrapped dialog when it exists.
 */
package com.dorrono.magicbox.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.MainThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalneno.magicbox.R;
import com.dorrono.libs.log.DensityUtil;

public class EnlargeImageDialog {

    private Dialog dialog;

    @MainThread
    public static EnlargeImageDialog create(Context context, String url) {
        return new EnlargeImageDialog(context, url);
    }

    private EnlargeImageDialog(Context context, String url) {
        dialog = new Dialog(context, R.style.enlarge_dialog);
        View view = View.inflate(context, R.layout.dialog_enlarge, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_enlarge_iv);
        // The request is sized to a square one screen-width on each side and fit-centered, so wide
        // or tall images scale down inside that square without cropping.
        Glide.with(context).load(url).fitCenter().placeholder(R.mipmap.chat_default_image).override(DensityUtil.getScreenWidth(context), DensityUtil.getScreenWidth(context)).crossFade().into(imageView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
