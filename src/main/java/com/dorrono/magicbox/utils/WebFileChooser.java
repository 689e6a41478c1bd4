/*
 * Answers WebView file-input requests by showing an action sheet with camera and gallery entries,
 * plus a file entry when the accepted types allow it, and hands the picked Uri back to the page's
 * callback. Both the array callback and the older single-Uri callback are stored as one Uri[]
 * callback, with the latter adapted. A result, a cancelled sheet, a refused permission, and a
 * missing or finishing activity each end in deliverResult, which calls the callback at most once
 * and then clears it.
 */
package com.dorrono.magicbox.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuDialog;
import com.dorrono.libs.magicbaselib.utils.view.menu.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebFileChooser extends PhotoPickerHelper {
    public static final String logTag = "WebInputFileTagClickHelper";
    private MenuDialog actionSheet;
    /**
     * Set on an item click, read when the sheet is dismissed, and reset by deliverResult.
     */
    private boolean selectionMade;
    private ValueCallback<Uri[]> filePathCallback;

    public WebFileChooser(Fragment fragment, File cache) {
        super(fragment, cache);
    }

    public WebFileChooser(Activity context, File photoCacheDir) {
        super(context, photoCacheDir);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
        this.filePathCallback = filePathCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        showMenu(types.length != 1 || !"image/*".equals(types[0]));
    }

    public void openFileChooser(final ValueCallback<Uri> callback, String acceptType, String capture){
        this.filePathCallback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // The page gets the first Uri, or null when nothing was picked or the array is
                // empty.
                Uri uri = value != null && value.length > 0 ? value[0] : null;
                callback.onReceiveValue(uri);
            }
        };
        showMenu(!"image/*".equals(acceptType));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When handlePermissionResult returns false, the page is answered with null only after the
        // user clicks in the permission dialog, so the callback stays pending while it shows.
        if (!handlePermissionResult(requestCode, permissions, grantResults)) {
            MagicLog.debug(logTag, "用户 拒绝了使用" + requestCode + "权限 功能不能使用 只能弹框提醒了");
            showPermissionDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliverResult((Uri[]) null);
                }
            });
        }
    }

    @Nullable
    @Override
    public Uri getResultUri(int requestCode, int resultCode, Intent data) {
        // A non-OK result code, or OK with no Uri from the superclass, still answers the page with
        // null.
        if(resultCode == Activity.RESULT_OK){
            Uri uri = super.getResultUri(requestCode, resultCode, data);
            if(uri != null){
                deliverResult(new Uri[]{uri});
                return uri;
            }
        }
        deliverResult((Uri[])null);
        return null;
    }

    private void deliverResult(Uri[] uris){
        if(this.filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            // Clearing the callback makes any second deliverResult, e.g. from a later dismiss,
            // skip calling it.
            filePathCallback = null;
        }
        // Reset so the next chooser request starts with no selection recorded.
        selectionMade = false;
    }

    private void showMenu(boolean acceptFile) {
        // Without an activity no dialog can be built, so the request is answered with null at
        // once.
        if (getActivity() == null) {
            deliverResult((Uri[])null);
            return;
        }

        // shown when the fragment is visible, or otherwise when the activity is still alive
        boolean fragmentVisible = getFragment() != null && getFragment().isResumed() && getFragment().getView() != null;
        if(!fragmentVisible && getActivity().isFinishing()){
            deliverResult((Uri[])null);
            return ;
        }

        // The sheet is rebuilt whenever it is not showing, so the current acceptFile value decides
        // whether "文件" appears.
        if(actionSheet == null || !actionSheet.isShowing()){
            buildMenu(acceptFile);
        }
        // If the sheet was already showing, it was not rebuilt, so a second request's acceptFile
        // value does not apply until the sheet closes.
        if(!actionSheet.isShowing()) {
            actionSheet.show();
        }
    }

    private void buildMenu(boolean acceptFile) {
        if(getActivity() == null){
            return;
        }
        final ArrayList<MenuItem> items = new ArrayList<>();
        final List<String> titles = new ArrayList<>();

        titles.add("拍照");
        titles.add("相册");
        if(acceptFile){
            titles.add("文件");
        }
        for(int i = 0; i < titles.size(); i++) {
            items.add(new MenuItem(titles.get(i), Color.BLACK));
        }
        actionSheet = MenuDialog.create(getActivity(), items, new MenuDialog.MenuListener() {
            @Override
            public void onItemClick(int index) {
                // Set before starting the pick so that onDismiss, if it runs afterwards, does not
                // report a cancel.
                selectionMade = true;
                // The index maps back through titles, which lists the entries in the same order as
                // items.
                String title = titles.get(index);
                if ("拍照".equals(title)) {
                    takePhoto();
                } else if ("相册".equals(title)) {
                    pickPicture();
                } else if ("文件".equals(title)) {
                    pickFile();
                }
            }
            @Override
            public void onDismiss() {
                // After a pick, the result comes later through getResultUri or the permission path
                // instead.
                if(!selectionMade){
                    //取消
                    deliverResult((Uri[])null);
                }
            }
        });
    }
}
