/*
 * Shows the open-screen page, which is built from the OpenScreenView shown inside it and the
 * OpenScreenLayout that wraps it. onCreate builds the share dialog, wires the view's share and
 * finish callbacks, and lets upward drags on the view's image finish the page. The download and
 * share actions first call OpenScreenView.setAutoDismiss(false), then either save the view's
 * current bitmap on a background task or build share content from the static
 * OpenScreenView.itemOpenScreen and open the dialog. Analytics events and page timing go through
 * MobclickAgent.
 */
package com.zalneno.magicbox.openscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.view.MyShareDialog;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.StorageUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;

/**
 * 开屏页
 *
 * OnSildingFinishListener -- 当滑动至底端时，finish本页
 */
public class OpenScreenActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "OpenScreenActivity";

    private OpenScreenLayout mSildingFinishLayout;
    private LinearLayout openButtonsLayout;
    private OpenScreenView openScreenView;

    private Context context;
    public MyShareDialog myShareDialog;
    View coverView,webClickView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open);
		this.context = this;

        // initOpenScreen finds openScreenView before initSliding reads
        // openScreenView.openImageView, so these two steps must stay in this order.
        initShare();
        initOpenScreen();
        // Called on every creation of this activity, after the view and callbacks are set up.
        OpenScreenView.writeOpenScreenCount();
	}

    private void initShare(){
    	myShareDialog= new MyShareDialog(context, null);
    	// The empty area's id matches no case in shareClickListener, so tapping it only dismisses
    	// the dialog.
    	myShareDialog.share_dialog_empty.setOnClickListener(shareClickListener);
	 }

    private void initOpenScreen() {
        openScreenView = (OpenScreenView) findViewById(R.id.openView);
        openButtonsLayout = (LinearLayout) findViewById(R.id.openButtonsLayout);
        coverView = (View) findViewById(R.id.coverView);
        openScreenView.setOnClickListener(this);

        openScreenView.setOnShareListener(new OpenScreenView.OnShareListener() {

			@Override
			public void onShareClick() {
                MobclickAgent.onEvent(context, "OpenScreenShare");
                // Auto dismiss is turned off before the share dialog opens.
                OpenScreenView.setAutoDismiss(false);
        		shareOpenScreen();
			}
		});
        openScreenView.setOnOpenScreenFinishListener(new OpenScreenView.OnOpenScreenFinishListener() {
            @Override
            public void onOpenSceeenFinish() {
                // The view's finish closes the page with a fade, whereas the slide finish in
                // initSliding calls finish() with no transition.
                overridePendingTransition(R.anim.ani_activity_alpha_in,R.anim.ani_activity_alpha_out);
        		finish();
            }
        });

        initSliding();
    }

    /**
     * Maps each dialog button id to its share platform; every click, including ids with no case,
     * ends by dismissing the dialog.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_share_wx:
				performShare(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.btn_share_wxc:
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.btn_share_qzone:
				performShare(SHARE_MEDIA.QZONE);
				break;
			case R.id.btn_share_qq:
				performShare(SHARE_MEDIA.QQ);
				break;
			case R.id.btn_share_sina:
				performShare(SHARE_MEDIA.SINA);
				break;
			case R.id.btn_share_tx:
				performShare(SHARE_MEDIA.TENCENT);
				break;
			case R.id.btn_share_renren:
				performShare(SHARE_MEDIA.RENREN);
				break;
			}
			myShareDialog.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coverDownloadButton:
            MobclickAgent.onEvent(context, "OpenScreenDownload");
            OpenScreenView.setAutoDismiss(false);
        	// The URL is passed to the task, but doInBackground ignores its params and writes the
        	// bitmap the view already holds.
        	String downloadImgurl = OpenScreenView.itemOpenScreen.getCoverUrl();
        	new downloadImgTask().execute(downloadImgurl);
			break;
		case R.id.coverShareButton:
            MobclickAgent.onEvent(context, "OpenScreenShare");
            OpenScreenView.setAutoDismiss(false);
        	shareOpenScreen();
			break;
		}
	}

    /***************************************
     * Share
     ****************************************/
    public void shareOpenScreen() {
        // Local image path is mbOpenFilePath plus the file name getImgUrlName derives from the
        // cover URL; it is sent to the share util with the entry's title.
        String shareImage = OpenScreenView.mbOpenFilePath
                + OpenScreenView.getImgUrlName(OpenScreenView.itemOpenScreen.getCoverUrl());
		MoliheShareUtil.getInstance(this.context).setShareOpenScreen(OpenScreenView.itemOpenScreen.getTitle(), shareImage);
		// Listeners are set again each time the dialog is shown, all to the same shared listener.
		myShareDialog.btn_share_wx.setOnClickListener(this.shareClickListener);
		myShareDialog.btn_share_wxc.setOnClickListener(this.shareClickListener);
		myShareDialog.btn_share_qzone.setOnClickListener(this.shareClickListener);
		myShareDialog.btn_share_qq.setOnClickListener(this.shareClickListener);
		myShareDialog.btn_share_sina.setOnClickListener(this.shareClickListener);
		myShareDialog.btn_share_tx.setOnClickListener(this.shareClickListener);
		myShareDialog.btn_share_renren.setOnClickListener(this.shareClickListener);
		myShareDialog.show();
    }



	private void performShare(SHARE_MEDIA platform)
	{
		// Posts through the shared controller of MoliheShareUtil; in the callback an eCode of 200
		// counts as success and any other code as failure.
		MoliheShareUtil.mController.postShare(this.context, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				String showText = platform.toString();
				if (eCode == 200) {
					showText += "平台分享成功";
				} else {
					showText += "平台分享失败";
				}
			}
		});
	}

	/**
	 * SSO授权回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// Only results whose request code has a matching SSO handler are forwarded for
		// authorization; all others stop at super.
		UMSsoHandler ssoHandler = MoliheShareUtil.mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket the time the page is visible.
		MobclickAgent.onPageStart("OpenScreenActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OpenScreenActivity");
		MobclickAgent.onPause(this);
	}

	private void initSliding() {
        // Sliding the layout far enough finishes the page; the touch source is the view's image,
        // so drags on it drive the layout.
        mSildingFinishLayout = (OpenScreenLayout) findViewById(R.id.openScreenLayoutView);
        mSildingFinishLayout.setOnSildingFinishListener(new OpenScreenLayout.OnSildingFinishListener() {

            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        mSildingFinishLayout.setTouchView(openScreenView.openImageView);
    }

	/**
	 * Runs the save off the main thread and returns the saved file path, or null when nothing was
	 * saved.
	 */
	private class downloadImgTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {
			// The save directory is created when it does not exist yet.
			String tempFilePath = StorageUtil.getInstance().getBASE_SAVE_PATH();
	    	try {
	    		File tempFile = new File(tempFilePath);
	    		if(!tempFile.exists())
	    			tempFile.mkdirs();
	    		// If the view has no bitmap yet, nothing is written and null is returned.
	    		Bitmap bitmap = openScreenView.tempBitmap;
	    		if(bitmap==null)
	    			return null;
	    		// A fixed file name is used, so the path returned below is rebuilt from the same
	    		// directory and name.
	    		CommonUtil.getInstance().saveFile(bitmap, "openscreen.png", tempFilePath, true);
            } catch (Exception e) {
                // Toast只能在主线程显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "图片下载失败", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
	    	// The path is returned only when saving succeeded; otherwise null is returned and
	    	// onPostExecute skips the gallery step and the toast.
	    	return new File(tempFilePath, "openscreen.png").getPath();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null)
				return;
	        // Runs on the main thread: registers the saved file with the gallery, then shows its
	        // path.
	        CommonUtil.getInstance().saveImgToGallery(result);
            Toast.makeText(context, "图片保存至： " + result, Toast.LENGTH_LONG).show();
		}

	}


}
