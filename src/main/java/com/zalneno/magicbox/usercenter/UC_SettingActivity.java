/*
 * Builds the settings screen: onCreate finds each row, wires its clicks to this activity, and sets
 * row visibility from remote parameters, stored preferences and login state. It then calls
 * initSliding, which hands the rows to the swipe-to-close layout, so every row field must be
 * assigned before that call. Row clicks go through one onClick switch, which opens other screens,
 * shows confirm dialogs or starts background cache clearing. The update listener is set statically
 * on the update agent in onCreate and cleared in onDestroy. A hidden panel, opened by repeated
 * taps, rewrites the static API base addresses used elsewhere.
 */
package com.zalneno.magicbox.usercenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.view.SildingFinishLayout;
import com.zalneno.comment.CommentConstant;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.About_weixinfan_Activity;
import com.zalneno.magicbox.UI.act.OnlyloadUrlbyActivity;
import com.zalneno.magicbox.UI.act.WebAppActivity;
import com.zalneno.magicbox.UI.view.MyShareDialog;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_User;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.LoginUtil;
import com.zalneno.magicbox.util.SDUtil;
import com.zalneno.magicbox.util.StorageUtil;
import com.zalneno.magicbox.util.UmengParamUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UC_SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "UC_SettingActivity";
	
	/**
	 * Holds this activity itself, set in onCreate, and serves as the Context for dialogs, toasts
	 * and the anonymous listeners.
	 */
	private Context context ;
	
	private RelativeLayout backLayout ;
	private RelativeLayout feedBackCircle;
	private TextView feedBackNumTextView ;
	private RelativeLayout netWorkSettingLayout ;
	
	/**
	 * These typed row fields point at the same views as the view_* fields below; they are kept so
	 * initSliding can pass them to the swipe layout.
	 */
	private RelativeLayout setting_update;
	private RelativeLayout setting_apprecommend ;
	private LinearLayout setting_frequentquestion;
	private RelativeLayout setting_joinweixin;
	private RelativeLayout setting_comment ;
	private RelativeLayout setting_clear ;
	private RelativeLayout setting_share ;
	private RelativeLayout setting_feedback ;
	private RelativeLayout setting_sdselect;
	
	private View view_comment;
	
	private View view_frequentquestion;
	private View view_clear;
	private View view_recommend;
	private View view_feedback;
	private View view_share;
	
	private View view_joinWeixin;
	private View view_update;
	private View view_sdselect;
	
	private TextView clearmemTextView ;
	private ImageView img_wificontrol;
	
	/**
	 * Toggled by the Wi-Fi row in onClick, which also swaps the row's on/off icon to match.
	 */
	private boolean wifiControll = true ;
	
	private TextView qqNum ;
	private TextView tv_logout ;
	private TextView tv_recommend_line,tv_sdselect_line;
	
	private TextView tv_sdselect_which;
	private ScrollView settingScrollView ;
	private TextView headtitle ;
	
	private TextView tv_nowversion,tv_nownew;
	/**
	 * Copied from the stored hasUpdate flag, which updateListener writes after a check, and used
	 * only to show or hide the new-version badge.
	 */
	private boolean hasUpDate ;
	
	/**
	 * Remote parameter: the literal "0" hides the frequent-questions row, and any other value is
	 * passed on as the URL to load.
	 */
	private String appFrequentQuestionParam ;
	
	LinearLayout bottomLayout ;
	EditText secretEditText ;
	TextView secretOK ;
	View testView ;
	LinearLayout secretLayout ;
	/**
	 * Counts taps on the hidden view and is never reset, so once it passes 10, every later tap
	 * reopens the secret panel.
	 */
	private int testViewCount = 0 ;
	
	/**
	 * Storage volumes found at creation. The list size decides whether the label shows "无",
	 * whether the selection dialog opens, and how many options that dialog fills.
	 */
	List<SDUtil.SDCardInfo> sdList = new ArrayList<SDUtil.SDCardInfo>() ;
	/**
	 * Path of the first volume, set in showSDDialog and read later by the first radio button's
	 * listener.
	 */
	String sdOnePath ;
	/**
	 * Built once in onCreate and reused for each share. Its button listeners are bound in
	 * shareApp.
	 */
	public MyShareDialog myShareDialog;
	
	/**
	 * Path of the second volume, set only when exactly two volumes were found.
	 */
	String sdTwoPath ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this ;
		
		tv_nowversion = (TextView)findViewById(R.id.setting_update_version);
		// Shows the installed version name next to the update row.
		tv_nowversion.setText("当前版本: "+CommonUtil.getInstance().getAppVersionName(context));
		
		
		// Registers the listener before any check runs, so a forced check from the update row
		// reports back here.
		UmengUpdateAgent.setUpdateListener(updateListener);//设置监听器
		// Reads the result of the last check instead of starting a new one.
		hasUpDate = Helper.settings.getBoolean("hasUpdate", false);
		
		tv_nownew = (TextView)findViewById(R.id.setting_new);
		if(hasUpDate == true) {
			tv_nownew.setVisibility(View.VISIBLE);
		} else {
			tv_nownew.setVisibility(View.GONE);
		}
		
		tv_logout = (TextView)findViewById(R.id.setting_out);
		// The logout entry is shown only to a logged-in user.
		if(CommonUtil.getInstance().isLogin()) {
			tv_logout.setVisibility(View.VISIBLE);
		} else {
			tv_logout.setVisibility(View.GONE);
		}
		tv_logout.setOnClickListener(this);
		
		backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		
		headtitle = (TextView)findViewById(R.id.head_title);
		headtitle.setText("设置");
		
		qqNum = (TextView)findViewById(R.id.qqNum);
		qqNum.setOnClickListener(this);
		
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		bottomLayout.setOnClickListener(this);
		
		img_wificontrol = (ImageView) findViewById(R.id.setting_wificontrol);
		img_wificontrol.setOnClickListener(this);
		
		view_update = findViewById(R.id.setting_update);
		view_update.setOnClickListener(this);
		
		view_recommend = findViewById(R.id.setting_apprecommend);
		view_recommend.setOnClickListener(this);
		tv_recommend_line = (TextView) findViewById(R.id.setting_apprecommend_line);
		// The recommendation row and its divider line are shown together only when the remote
		// parameter is true.
		boolean recommendVisible = UmengParamUtil.getInstance(context).getAppRecommendParam();
		if(recommendVisible==true){
			view_recommend.setVisibility(View.VISIBLE);
			tv_recommend_line.setVisibility(View.VISIBLE);
		} else {
			view_recommend.setVisibility(View.GONE);
			tv_recommend_line.setVisibility(View.GONE);
		}
		
		view_feedback = findViewById(R.id.setting_feedback);
		view_feedback.setOnClickListener(this);
		
		view_comment=findViewById(R.id.setting_comment);
		view_comment.setOnClickListener(this);
		
		view_joinWeixin = findViewById(R.id.setting_joinweixin);
		view_joinWeixin.setOnClickListener(this);
		
		clearmemTextView = (TextView) findViewById(R.id.clearmemTextView);
		

		view_frequentquestion = findViewById(R.id.setting_frequentquestion);
		view_frequentquestion.setOnClickListener(this);
		appFrequentQuestionParam = UmengParamUtil.getInstance(context). getFrequentQuestionParam();
		if(appFrequentQuestionParam.equals("0")) {
			view_frequentquestion.setVisibility(View.GONE);
		} else {
			view_frequentquestion.setVisibility(View.VISIBLE);
		}
		
		// Fetched once; showSDDialog and the row's click guard both read this same list.
		sdList = SDUtil.getInstance(context).getExternalStorageDirectory();
		view_sdselect = findViewById(R.id.setting_sdselect);
		view_sdselect.setOnClickListener(this);
		tv_sdselect_which = (TextView) findViewById(R.id.setting_sdselect_which);
		tv_sdselect_which.setText(SDUtil.getInstance(context).getSDSelect());
		// With no volumes, "无" replaces the stored selection name, and the row's click does
		// nothing.
		if(sdList.size() == 0) {
			tv_sdselect_which.setText("无");
		}
		tv_sdselect_line = (TextView) findViewById(R.id.setting_sdselect_line);
		// The remote parameter hides the storage row and its divider together.
		boolean SDSelectVisible = UmengParamUtil.getInstance(context).getSDParam();
		if(SDSelectVisible==true){
			view_sdselect.setVisibility(View.VISIBLE);
			tv_sdselect_line.setVisibility(View.VISIBLE);
		} else {
			view_sdselect.setVisibility(View.GONE);
			tv_sdselect_line.setVisibility(View.GONE);
		}
		

		
		myShareDialog = new MyShareDialog(context, null);
		// The dialog's empty area shares the platform buttons' listener, so tapping it falls into
		// the default branch and just dismisses the dialog.
		myShareDialog.share_dialog_empty.setOnClickListener(shareClickListener);
		view_share = findViewById(R.id.setting_share);
		view_share.setOnClickListener(this);
		
		view_clear = findViewById(R.id.setting_clear);
		// Only sets the fixed label text; no cache size is measured.
		updateCacheSize();
		view_clear.setOnClickListener(this);		
		
		// These lookups repeat ids found above and must stay ahead of initSliding, which reads
		// them.
		setting_update = (RelativeLayout) findViewById(R.id.setting_update);
		setting_feedback = (RelativeLayout) findViewById(R.id.setting_feedback);
		settingScrollView = (ScrollView) findViewById(R.id.settingScrollView);
		netWorkSettingLayout = (RelativeLayout)findViewById(R.id.netWorkSettingLayout);
		setting_clear =  (RelativeLayout) findViewById(R.id.setting_clear);
		setting_apprecommend=(RelativeLayout)findViewById(R.id.setting_apprecommend);
		setting_comment=(RelativeLayout)findViewById(R.id.setting_comment);
		setting_share=(RelativeLayout)findViewById(R.id.setting_share);
		setting_joinweixin = (RelativeLayout)findViewById(R.id.setting_joinweixin);
		setting_sdselect = (RelativeLayout)findViewById(R.id.setting_sdselect);
		setting_frequentquestion = (LinearLayout)findViewById(R.id.setting_frequentquestion);
		
		feedBackNumTextView = (TextView)findViewById(R.id.feedBackNumTextView);
		// Shows the feedback count kept in Helper as plain text.
		feedBackNumTextView.setText(Helper.feedbackCount+"");
		
		feedBackCircle = (RelativeLayout)findViewById(R.id.feedBackCircle);
		// The red dot follows a stored flag; setFeedbackAgent clears the flag and hides the dot
		// when feedback is opened.
		if(Helper.readFeedbackPreferences()==true){
			feedBackCircle.setVisibility(View.VISIBLE);
		} else {
			feedBackCircle.setVisibility(View.GONE);
		}
		
		initSecretView(); 
		
		initSliding(); 
	}
	
	private void initSecretView(){
		testView = findViewById(R.id.secretView);
		secretEditText = (EditText)findViewById(R.id.secretEditText);
		secretOK = (TextView)findViewById(R.id.secretOK);
		secretLayout = (LinearLayout)findViewById(R.id.secretLayout);
		testView.setOnClickListener(this);
		secretOK.setOnClickListener(this);
	}
	

	
    /**
     * Clears the memory cache off the main thread. The single string argument is simply returned
     * as the result.
     */
    private class clearCatchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
            	// Any exception is printed and caught, so onPostExecute still runs and shows the
            	// done toast.
            	CommonUtil.getInstance().clearMemoryCache(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return params[0];
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the background work, so it can touch views.
            Toast.makeText(context, "清除完毕", Toast.LENGTH_SHORT).show();
            updateCacheSize();
        }
    }
    
    private void updateCacheSize() {
    	clearmemTextView.setText("清除缓存");
    }

	
	@Override
	public void onClick(View v) {

		// One switch handles every row registered with this activity as its click listener.
		switch (v.getId()) {
		
		case R.id.backLayout:
			this.finish();
			break;
			
		case R.id.setting_wificontrol : 
			// Flips the flag and the icon together, so the image always shows the current state.
			if(wifiControll) {
				wifiControll = false ;
				img_wificontrol.setImageResource(R.drawable.set_push_off);
				
			} else {
				wifiControll = true ; 
				img_wificontrol.setImageResource(R.drawable.set_push_on);
			}
			break;
		case R.id.setting_clear:
    		// Clearing starts only from the OK button. The cancel button has a null listener and
    		// just closes the dialog.
    		new AlertDialog.Builder(context).setTitle("确定清除缓存吗？")
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	new clearCatchTask().execute("clean");
                }
            }).setNegativeButton(R.string.cancel, null).show();
            break;
            
		case R.id.setting_apprecommend:
			Intent intent_recommand = new Intent(this,WebAppActivity.class);
			this.startActivity(intent_recommand);
			
			break;
		case R.id.setting_feedback:
			setFeedbackAgent();
			break;
		case R.id.setting_update:
			// Starts a check whose outcome arrives in updateListener, which shows the matching
			// toast or update dialog.
			UmengUpdateAgent.forceUpdate(this);
			Toast.makeText(this, getResources().getString(R.string.updateChecking), Toast.LENGTH_SHORT).show();
			break;
		case R.id.setting_comment:
			MobclickAgent.onEvent(this, "comment");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A market URI built from this app's own package name opens its store page for rating.
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
			break;
		case R.id.setting_share:
			shareApp();
			break;
		case R.id.setting_joinweixin:
			MobclickAgent.onEvent(context, "clickWeixinGroupInSetting");
			Intent intent_about_weixifan=new Intent();
			intent_about_weixifan.setClass(this, About_weixinfan_Activity.class);
			startActivity(intent_about_weixifan);
			break;
		case R.id.setting_sdselect:
			// Matches the "无" label set in onCreate: with no volumes the dialog is not opened.
			if(sdList.size() > 0) {
				showSDDialog();
			}
			break;
			//用户中心新参数：常见问题是否显示和URL地址
		case R.id.setting_frequentquestion:
			Intent intent_frequentQuestion =new  Intent();
			intent_frequentQuestion.setClass(context, OnlyloadUrlbyActivity.class);
			intent_frequentQuestion.putExtra("activityTitle", getResources().getString(R.string.setting_forqa));
			// Passes the remote parameter, which is not "0" because the row is otherwise hidden,
			// as the page to load.
			intent_frequentQuestion.putExtra("loadingUrl", appFrequentQuestionParam);
			startActivity(intent_frequentQuestion);
			break;
		case R.id.setting_out:
			showLoginoutDialog();
			break;
		// Both the bottom area and the number itself fall through to the same clipboard copy.
		case R.id.bottomLayout:
		case R.id.qqNum:
			String cpQQNum = qqNum.getText().toString();
			ClipboardManager cmb = (ClipboardManager)getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the trimmed number so padding in the label is not pasted.
            cmb.setText(cpQQNum.trim());
            Toast.makeText(getBaseContext(), "QQ群号已复制", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.secretView:
			// Example: the 11th tap makes testViewCount 11, which passes the > 10 check and shows
			// the panel.
			testViewCount++;
			if(testViewCount > 10){
				secretLayout.setVisibility(View.VISIBLE); 
			}
			break;
		case R.id.secretOK:
			// The panel and keyboard are closed before the input is read, whatever was typed.
			secretLayout.setVisibility(View.GONE); 
			String _tempString = secretEditText.getText().toString();
			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//得到输入法管理器
			imm.hideSoftInputFromWindow(secretEditText.getWindowToken(), 0);
			// With empty input nothing else changes; otherwise the input is echoed in a toast
			// first.
			if(!TextUtils.isEmpty(_tempString)){
				Toast.makeText(context, ""+_tempString, Toast.LENGTH_SHORT).show(); 
				// Single letters in either case choose preset hosts; any other text is used as the
				// host prefix exactly as typed.
				if(_tempString.equals("t") || _tempString.equals("T")){
					LZX_Constant.MyBaseAPI="http://test-api.example";
				} else if(_tempString.equals("o") || _tempString.equals("O")){
					LZX_Constant.MyBaseAPI="http://api.example";
				} else if(_tempString.equals("c") || _tempString.equals("C")){
					LZX_Constant.MyBaseAPI="http://192.168.0.66";
				} else {
					LZX_Constant.MyBaseAPI=_tempString;
				}
				// Example: input "t" makes Base_API the test host followed by "/magicapi";
				// CommentConstant gets the same value and updateAdd is called after it.
				LZX_Constant.Base_API=LZX_Constant.MyBaseAPI+"/magicapi";
				CommentConstant.Base_API=LZX_Constant.Base_API;
				CommentConstant.updateAdd();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Walks the string from the last character to the first and returns false at the first
	 * non-digit, so "12a" fails on its first check. An empty string returns true, and null throws.
	 */
	public static boolean isNumeric(String str){ 
		for (int i = str.length(); --i >= 0;){    
		   if (!Character.isDigit(str.charAt(i))){
		    return false;  
		   }  
		}
		return true;
	}
	
	
	/**
	 * Builds the storage chooser from sdList; options are filled after show() because the inflated
	 * views already exist.
	 */
	private void showSDDialog() {
		View sdSelectView = LayoutInflater.from(context).inflate(R.layout.dialog_storage, null);
		final Dialog sdSelectDialog =  new AlertDialog.Builder(this)
        .setView(sdSelectView)
        .setTitle(getString(R.string.storagelocation)).create();
		sdSelectDialog.setCanceledOnTouchOutside(true);
		sdSelectDialog.show();
		
		final RadioButton sdOneRb = (RadioButton)sdSelectView.findViewById(R.id.nomobilestoragerb);
		final RadioButton sdTwoRb = (RadioButton)sdSelectView.findViewById(R.id.mobilestoragerb);
		
		
		
		// Takes the first and second paths in list order, so option one always maps to index 0.
		if(sdList.size() == 1) {
			sdOnePath = sdList.get(0).path;
		} else if(sdList.size() == 2){
			sdOnePath = sdList.get(0).path;
			sdTwoPath = sdList.get(1).path;
		}
		
		// With one volume the second option is disabled and labeled "无"; each enabled option gets
		// its free space appended to its label.
		if(sdList.size() == 1) {
			sdOneRb.append(StorageUtil.getInstance().getAvailableMemorySize(sdOnePath));
			sdTwoRb.setEnabled(false);
			sdTwoRb.setText("无");
		} else if(sdList.size() == 2){
			sdOneRb.append(StorageUtil.getInstance().getAvailableMemorySize(sdOnePath));
			sdTwoRb.append(StorageUtil.getInstance().getAvailableMemorySize(sdTwoPath));
		}
		
		final String sdSelectPath = SDUtil.getInstance(context).getSDSelect();
		// The stored selection name is compared with the first card's string resource; any other
		// stored value checks the second option.
		if(sdSelectPath.equals(getString(R.string.sdcardone))) { 
			sdOneRb.setChecked(true);
			sdTwoRb.setChecked(false);
		} else {
			sdOneRb.setChecked(false);
			sdTwoRb.setChecked(true);
		}
		
		// On tap, saves the selection name and path, points StorageUtil at the new root, calls
		// createBaseFile after that change, updates the row label, closes the dialog and logs an
		// event.
		sdOneRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sdOneRb.setChecked(true);
				sdTwoRb.setChecked(false);
				String sdSelectOne = getString(R.string.sdcardone); 
				tv_sdselect_which.setText(sdSelectOne);
				SDUtil.getInstance(context).setSDSelect(sdSelectOne); 
				SDUtil.getInstance(context).setSDPath(sdOnePath); 
				StorageUtil.getInstance().setBasePath(sdOnePath);
				CommonUtil.getInstance().createBaseFile();
				sdSelectDialog.cancel();
				MobclickAgent.onEvent(context, "sdcard0");
			}
		});
		
		
		
		// Mirrors the first listener for the second volume, using sdTwoPath and its own event
		// name.
		sdTwoRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sdOneRb.setChecked(false);
				sdTwoRb.setChecked(true);
				String sdSelectTwo = getString(R.string.sdcardtwo);
				tv_sdselect_which.setText(sdSelectTwo);
				SDUtil.getInstance(context).setSDSelect(sdSelectTwo); 
				SDUtil.getInstance(context).setSDPath(sdTwoPath); 
				StorageUtil.getInstance().setBasePath(sdTwoPath);
				CommonUtil.getInstance().createBaseFile();
				sdSelectDialog.cancel();
				MobclickAgent.onEvent(context, "sdcard1");
			}
		});
		
	}
	
	
	/**
	 * Asks before logging out. The cancel button only logs an analytics event and closes the
	 * dialog.
	 */
	public void showLoginoutDialog(){
		Dialog mDeleteDialog =  new AlertDialog.Builder(this)
        .setMessage(getResources().getString(R.string.loginouttip))
        .setTitle(getResources().getString(R.string.attentiontip)).setPositiveButton(R.string.OK,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,  int which) {
                	MobclickAgent.onEvent(context, "logout");
                	// Logs out, confirms with a toast, then closes this screen, whose logout entry
                	// no longer applies.
                	LoginUtil.getInstance().loginOut(UC_SettingActivity.this);
                    Toast.makeText(context, R.string.logout_success, Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    UC_SettingActivity.this.finish();
                }
        }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,  int which) {
                	MobclickAgent.onEvent(context, "cancel_logOut");
                	dialog.cancel();
                }
        }).create();
		mDeleteDialog.show();
	}

		
	/**
	 * Handles results of checks started in this activity. Codes 0 and 1 write the stored flag that
	 * onCreate reads; codes 2 and 3 only show a toast and leave the flag as it was.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
				// Each edit is committed on its own, so the flag and the version name are written
				// separately.
				Helper.settings.edit().putBoolean("hasUpdate", true).commit();
				Helper.settings.edit().putString("UpdateVersion", updateInfo.version).commit();
				break;
			case 1: // has no update
				Toast.makeText(getApplicationContext(), "没有更新", Toast.LENGTH_SHORT).show();
				Helper.settings.edit().putBoolean("hasUpdate", false).commit();	
				break;
			case 2: // none wifi
				Toast.makeText(getApplicationContext(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(getApplicationContext(), "超时", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Fills the feedback user's contact map, syncs it in the background, clears the unread marker,
	 * and then opens the feedback screen.
	 */
	private void setFeedbackAgent() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.openFeedbackPush();
		UserInfo userInfo = agent.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        Map<String, String> contact = new HashMap<String, String>();
        // The device ID is added only when the permission check passes.
        if(CommonUtil.getInstance().hasPermission(context)){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        contact.put("设备IMEI", tm.getDeviceId());
		}
        
        // The user is parsed from the stored login JSON, but its name is read only when logged in.
        Info_User info = JsonToObject.JsonToUserHead(null ,Helper.settings.getString("USER_LOGIN_JSONSTRING", null));
        if(CommonUtil.getInstance().isLogin()){
        	// The username is filed under QQ or Sina depending on how the user logged in.
        	if(LoginUtil.getInstance().isLoginbyQQ()) {
        		contact.put("QQ", info.username);
        	} else {
        		contact.put("Sina", info.username);
        	}
            contact.put("用户Uniqid", LZX_Constant.Uniqid);
        }
        userInfo.setContact(contact);
        agent.setUserInfo(userInfo);
		// Syncing runs on its own thread, so the feedback screen opens without waiting for it.
		new Thread(new Runnable() {
		public void run() {
		 agent.updateUserInfo();
		}
		}).start();
		// Resets the stored flag, hides the dot, and broadcasts so other components can drop their
		// marker too.
		Helper.resetFeedBackPreferences();
		feedBackCircle.setVisibility(View.GONE);
		Intent intent = new Intent("ACTION_FEED_BACKS");
		sendBroadcast(intent);
		agent.startFeedbackActivity(); 
		
	}
	
	/**
	 * Sets the shared content, then binds each platform button to the shared listener before
	 * showing the dialog.
	 */
	public void shareApp() {
		MoliheShareUtil.getInstance(context).setShareApp(context); 
		
		myShareDialog.btn_share_wx.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_wxc.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_qzone.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_qq.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_sina.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_tx.setOnClickListener(shareClickListener);
		myShareDialog.btn_share_renren.setOnClickListener(shareClickListener);
		
		myShareDialog.show();
	}
	
	/**
	 * Maps each button id to a platform; any click, including the empty area, dismisses the dialog
	 * afterwards.
	 */
	View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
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
			default:
				break;
			}
			myShareDialog.dismiss();
		}
	};
	
	/**
	 * Posts through the shared controller; in the callback, code 200 counts as success.
	 */
	private void performShare(SHARE_MEDIA platform) {
		MoliheShareUtil.mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				String showText = platform.toString();
				if (eCode == 200) {
					showText += "平台分享成功";
				} else {
					showText += "平台分享失败";
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards login results to the handler for this request code so a platform login started
		// while sharing can finish.
		UMSsoHandler ssoHandler = MoliheShareUtil.mController.getConfig().getSsoHandler(requestCode);
	    if (ssoHandler != null) {
	    	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * Sets up the layout so a completed swipe closes the activity, then registers the scroll view
	 * and the rows.
	 */
	private void initSliding(){

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.settingLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				UC_SettingActivity.this.finish();
			}
		});
		
		// The scroll view is set as the touch view and each row is added with setAllTouchView, so
		// the fields assigned in onCreate must not be null here.
		mSildingFinishLayout.setTouchView(settingScrollView);
		mSildingFinishLayout.setAllTouchView(setting_feedback);
		mSildingFinishLayout.setAllTouchView(setting_update);
		mSildingFinishLayout.setAllTouchView(netWorkSettingLayout);
		mSildingFinishLayout.setAllTouchView(setting_clear);
		mSildingFinishLayout.setAllTouchView(setting_apprecommend);
		mSildingFinishLayout.setAllTouchView(setting_comment);
		mSildingFinishLayout.setAllTouchView(setting_share);
		mSildingFinishLayout.setAllTouchView(setting_frequentquestion);
		mSildingFinishLayout.setAllTouchView(setting_joinweixin);
		mSildingFinishLayout.setAllTouchView(setting_sdselect);
	}	

    /**
     * Page start here pairs with the page end in onPause, so time on this screen is tracked by
     * TAG.
     */
    protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static listener before teardown so the update agent no longer calls back into
		// this finished activity.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

}
