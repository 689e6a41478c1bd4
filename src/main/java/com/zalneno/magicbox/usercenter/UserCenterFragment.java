package com.zalneno.magicbox.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.ChatAllHistoryActivity;
import com.zalneno.magicbox.UI.act.JsWebviewActivity;
import com.zalneno.magicbox.UI.act.LikeActivity;
import com.zalneno.magicbox.UI.act.YearSummaryActivity;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.chat.controller.MagicBoxHXSDKHelper;
import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_User;
import com.zalneno.magicbox.info.Item_uc_default;
import com.zalneno.magicbox.info.Item_uc_dynamic;
import com.zalneno.magicbox.info.DorronoUser;
import com.zalneno.magicbox.user.ActivityUserPage;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.FirstUseUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.SettingactivityListUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserCenterFragment extends Fragment {
	
	private final static int GETMSGNUMSUCCESS = 0;
	private final static int RESET_RETRY_BOOLEAN = 10;
	
	public static final String TAG = "UserCenterFragment";
	
	private ListView defaultListView;
	private ListView dynamicListView;
	
	private DefaultListViewAdapter defaultListViewAdapter;
	private DynamicListViewAdapter dynamicListViewAdapter;
	
	private List<Item_uc_default> default_lv_list = new ArrayList<Item_uc_default>();//默认列表基本功能
	private List<Item_uc_dynamic> dynamic_lv_list = new ArrayList<Item_uc_dynamic>(); //动态列表基本功能
	
	private RelativeLayout img_settting;
	private TextView tv_LoginorName;
	private TextView uc_tv_login2;
	private ImageView img_useavatar;
	private RelativeLayout userInfoLayout;
	private Context context;
	
	private LoginReceiver loginOutReceiver;
	public static final String UCOUTSUCCESS = "ucoutsuccess";
	public static final String UCLOGINSUCCESS = "ucloginsuccess";
	
	//loading图片相关
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	
	private TextView dynamic_line_above;
	private TextView dynamic_line_bottom;
	
	private ActivityHomeNew activity;
	private boolean isTimeMachineVisible;
	private boolean isPreferSettingVisible;
	private ImageView settingImageView;
	
	//消息小圈圈相关
	RelativeLayout feedbackDotLayout;
	private int msgnum;
	private int chatNum;
	
	private View rootView;
	
	
	private AtomicBoolean isTryLoginChatServer = new AtomicBoolean(false);
	private RetryLoginHandler mRetryLoginHandler;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_usercenter, container, false);
		initView(); 
		return rootView;
	}
	
	//超时后重置聊天服务器登录中的标记
	static class RetryLoginHandler extends Handler{
		WeakReference<UserCenterFragment> mReference;
		public RetryLoginHandler(UserCenterFragment userCenterFragment) {
			mReference = new WeakReference<UserCenterFragment>(userCenterFragment);
		}
		public void handleMessage(Message msg) {
			UserCenterFragment mCenterFragment = mReference.get();
			if(mCenterFragment != null){
				if(msg.what == RESET_RETRY_BOOLEAN)
					mCenterFragment.isTryLoginChatServer.set(false);
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (ActivityHomeNew) activity;
		mRetryLoginHandler = new RetryLoginHandler(this);
		super.onAttach(activity);
	}

	private void initView(){
		context = getActivity();
		
		//查找相应控件
		
		dynamic_line_above = (TextView) rootView.findViewById(R.id.dynamic_line_above);
		dynamic_line_bottom = (TextView) rootView.findViewById(R.id.dynamic_line_bottom);
		
		defaultListView = (ListView) rootView.findViewById(R.id.uc_default_lv);
		dynamicListView = (ListView) rootView.findViewById(R.id.uc_dynamic_lv);
		img_settting = (RelativeLayout) rootView.findViewById(R.id.uc_img_setting);
		settingImageView = (ImageView) rootView.findViewById(R.id.settingImageView);
		
		tv_LoginorName = (TextView) rootView.findViewById(R.id.uc_tv_login);
		uc_tv_login2 = (TextView) rootView.findViewById(R.id.uc_tv_login2);
		img_useavatar = (ImageView) rootView.findViewById(R.id.uc_img_useavatar);
		userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.userInfoLayout);
		
		activity.showUserClickGuide();
		
		//已登录则显示用户信息
		if(CommonUtil.getInstance().isLogin()){
			setLoginInfo();
		}
		
		//配置imageloader
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_uc_headdef)
		.showImageForEmptyUri(R.drawable.img_uc_headdef)
		.showImageOnFail(R.drawable.img_uc_headdef)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		//UC首页listview基础功能配置
		default_lv_list.addAll(SettingactivityListUtil.getInstance(context).getUc_defaults());
		defaultListViewAdapter = new DefaultListViewAdapter();
		defaultListView.setAdapter(defaultListViewAdapter);
		defaultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				int onclickItemTitle = default_lv_list.get(position).getTv_title();
				if(onclickItemTitle == R.string.uc_like){
					//vlike
					startActivity(new Intent(context, LikeActivity.class));
				}else if(onclickItemTitle == R.string.uc_msg){
					//消息
					MobclickAgent.onEvent(context, "message_center");
					if(CommonUtil.getInstance().isLogin()){
						Intent intent_Message = new Intent(context, UC_MsgActivity.class);
						startActivityForResult(intent_Message, 2124);
					}else{
						startActivity(new Intent(context, UC_LoginActivity.class));
					}
				}else if(onclickItemTitle == R.string.uc_chatmsg){
					//聊天
					if(CommonUtil.getInstance().isLogin())
					{
						if(MagicBoxHXSDKHelper.getHxSDKHelper().isLogined()){
							Intent intent = new Intent(context, ChatAllHistoryActivity.class);
							startActivityForResult(intent, 2123);
						}else{
							if (!Helper.isConnect(getActivity())) {
								Toast.makeText(getActivity(), getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
							} else if(MagicBoxApplication.getInstance().isban()){
								Toast.makeText(getActivity(),
										getString(com.zalneno.magicbox.R.string.ban_tips),
										Toast.LENGTH_SHORT).show();
							}else{
								if(isTryLoginChatServer.compareAndSet(false, true)){
									Toast.makeText(getActivity(),
											getString(com.zalneno.magicbox.R.string.chatserverconecting),
											Toast.LENGTH_SHORT).show();
									mRetryLoginHandler.sendEmptyMessageDelayed(RESET_RETRY_BOOLEAN, 5000);
									MagicBoxApplication.getInstance().getDorronoAndLogin(new MagicBoxApplication.HuanxinLoginListener() {
										
										@Override
										public void loginSuccess() {
											isTryLoginChatServer.set(false);
											mRetryLoginHandler.removeMessages(RESET_RETRY_BOOLEAN);
										}
										
										@Override
										public void loginError(String exception) {
											isTryLoginChatServer.set(false);
											mRetryLoginHandler.removeMessages(RESET_RETRY_BOOLEAN);
											mRetryLoginHandler.post(new Runnable() {
												
												@Override
												public void run() {
													if (getActivity() == null) return;
													Toast.makeText(getActivity(),
															getString(com.zalneno.magicbox.R.string.chatservernoconect),
															Toast.LENGTH_SHORT).show();
												}
											});
										}
									});
								}
							}
						}
					}else{
						startActivity(new Intent(context, UC_LoginActivity.class));
					}
				}else if(onclickItemTitle == R.string.uc_timemac){
					//时光机
					if(CommonUtil.getInstance().isLogin()){
						MobclickAgent.onEvent(context, "clickSummaryInSetting");
						Intent intent_about_yearsummary = new Intent(context, YearSummaryActivity.class);
						startActivity(intent_about_yearsummary);
					}else{
						startActivity(new Intent(context, UC_LoginActivity.class));
					}
				}else if(onclickItemTitle == R.string.uc_prefer){
					//我的偏好
					MobclickAgent.onEvent(context, "click_cat_in_uc");
					startActivity(new Intent(context, UC_Prefer_SettingActivity.class));
				}
			}
		});
		
		//配置UC首页动态模块listview数据
		MobclickAgent.updateOnlineConfig(context);
		if(SettingactivityListUtil.getInstance(context).getUc_dynamics(context).size()!=0){
			dynamic_lv_list.addAll(SettingactivityListUtil.getInstance(context).getUc_dynamics(context));
			dynamic_line_above.setVisibility(View.VISIBLE);
			dynamic_line_bottom.setVisibility(View.VISIBLE);
		}else{
			dynamic_line_above.setVisibility(View.GONE);
			dynamic_line_bottom.setVisibility(View.GONE);
		}
		dynamicListViewAdapter = new DynamicListViewAdapter();
		dynamicListView.setAdapter(dynamicListViewAdapter);
		dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(context, "service_remote");
				Intent intent_toDynamic = new Intent(context, JsWebviewActivity.class);
				intent_toDynamic.putExtra("openLink", dynamic_lv_list.get(position).getWebUrl());
				intent_toDynamic.putExtra("title", dynamic_lv_list.get(position).getTitle());
				intent_toDynamic.putExtra("isEmotion", dynamic_lv_list.get(position).getIsEmotion());
				startActivity(intent_toDynamic);
			}
		});
		
		//进入设置界面
		img_settting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "setting");
				startActivity(new Intent(context, UC_SettingActivity.class));
			}
		});
		
		//根据是否登陆跳转到登陆界面 / 个人信息界面
		userInfoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CommonUtil.getInstance().isLogin()){
					FirstUseUtil.getInstance(context).setCollectToUserInfo();
					((ActivityHomeNew)getActivity()).showUserClickGuide();
				}
				if(!CommonUtil.getInstance().isLogin()){
					startActivity(new Intent(context, UC_LoginActivity.class));
				}else{
					Info_User info = JsonToObject.JsonToUserHead(null,Helper.settings.getString("USER_LOGIN_JSONSTRING", null));
					Intent intent = new Intent(activity,ActivityUserPage.class);
					intent.putExtra("uid", Integer.toString(info.uid));
					intent.putExtra("comesFrom", 2);
					startActivity(intent);
				}
			}
		});
		
		loginOutReceiver = new LoginReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(UCOUTSUCCESS);
		intentFilter.addAction(UCLOGINSUCCESS);
		intentFilter.addAction("ACTION_FEED_BACKS");
		context.registerReceiver(loginOutReceiver, intentFilter);
		
		//消息小红点界面  / 设置消息红点
		feedbackDotLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_circleLayout);
		if(Helper.readFeedbackPreferences()){
			feedbackDotLayout.setVisibility(View.VISIBLE);
		}else{
			feedbackDotLayout.setVisibility(View.GONE);
		}
	}
	
	
	/*设置登陆后的用户信息*/
	private void setLoginInfo(){
		Info_User info = JsonToObject.JsonToUserHead(null,Helper.settings.getString("USER_LOGIN_JSONSTRING", null));
		DorronoUser user = MagicBoxApplication.getInstance().getMovieUser();
		if(user != null){
			Log.i(TAG, "setLoginInfo user: " + user.getUsername());
			tv_LoginorName.setText(user.getUsername());
			uc_tv_login2.setVisibility(View.GONE);
			tv_LoginorName.setTextColor(getResources().getColor(R.color.uc_textcolor));
			imageLoader.displayImage(user.getAvatar(), img_useavatar, options, animateFirstListener);
		}else if(info != null){
			Log.i(TAG, "setLoginInfo info: " + info.username);
			tv_LoginorName.setText(info.username);
			uc_tv_login2.setVisibility(View.GONE);
			tv_LoginorName.setTextColor(getResources().getColor(R.color.uc_textcolor));
			imageLoader.displayImage(info.avatar, img_useavatar, options, animateFirstListener);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(loginOutReceiver);
	}
	
	private Handler getMsgnumHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GETMSGNUMSUCCESS:
				if(defaultListViewAdapter!=null){
					defaultListViewAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void getUnReadMessage(int num){
		msgnum = num;
		getMsgnumHandler.sendEmptyMessage(GETMSGNUMSUCCESS);
	}
	
	private class DefaultListViewAdapter extends BaseAdapter{
		
		public int getCount() {
			return default_lv_list.size();
		}
		public Object getItem(int position) {
			return default_lv_list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderDef viewHolderDef = null;
			if (convertView == null) {
				viewHolderDef = new ViewHolderDef();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_default_lv,null);
				viewHolderDef.tv_title = (TextView) convertView.findViewById(R.id.item_uc_default_tv);
				viewHolderDef.img_icon = (ImageView) convertView.findViewById(R.id.item_uc_default_img);
				viewHolderDef.view_circle = (View) convertView.findViewById(R.id.item_uc_circle);
				viewHolderDef.tv_msgnum = (TextView) convertView.findViewById(R.id.item_uc_default_msgnum);
				viewHolderDef.line = (View) convertView.findViewById(R.id.default_line);
				convertView.setTag(viewHolderDef);
			} else {
				viewHolderDef = (ViewHolderDef) convertView.getTag();
			}
			Item_uc_default item_uc_default = default_lv_list.get(position);
			viewHolderDef.img_icon.setImageResource(item_uc_default.getImg_icon());
			viewHolderDef.tv_title.setText(getResources().getString(item_uc_default.getTv_title()));
			if((item_uc_default.getTv_title() == R.string.uc_msg) && msgnum!=0){
				viewHolderDef.view_circle.setVisibility(View.VISIBLE);
				viewHolderDef.tv_msgnum.setText(String.valueOf(msgnum));
			}else if(item_uc_default.getTv_title() == R.string.uc_chatmsg && chatNum!=0){					// ** 聊天
				viewHolderDef.view_circle.setVisibility(View.VISIBLE);
				viewHolderDef.tv_msgnum.setText(chatNum > 99 ? "99+" :String.valueOf(chatNum));
			}else{
				viewHolderDef.view_circle.setVisibility(View.GONE);
			}
			if(position == (default_lv_list.size()-1)){									// ** 最后一项没线
				viewHolderDef.line.setVisibility(View.GONE);
			}else{
				viewHolderDef.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		class ViewHolderDef{
			ImageView img_icon;
			TextView tv_title;
			View view_circle;
			TextView tv_msgnum;
			View line;
		}
	}

	private class DynamicListViewAdapter extends BaseAdapter{
		
		public int getCount() {
			return dynamic_lv_list.size();
		}
		public Object getItem(int position) {
			return dynamic_lv_list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderDef viewHolderDef = null;
			if (convertView == null) {
				viewHolderDef = new ViewHolderDef();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_lv,null);
				viewHolderDef.tv_title = (TextView) convertView.findViewById(R.id.item_uc_dynamic_tv);
				viewHolderDef.img_icon = (ImageView) convertView.findViewById(R.id.item_uc_dynamic_img);
				viewHolderDef.img_hot = (TextView) convertView.findViewById(R.id.item_uc_dynamic_hot);
				viewHolderDef.line = (View) convertView.findViewById(R.id.dynamic_line);
				viewHolderDef.matchLine = (View) convertView.findViewById(R.id.dynamic_matchline);
				convertView.setTag(viewHolderDef);
			} else {
				viewHolderDef = (ViewHolderDef) convertView.getTag();
			}
			Item_uc_dynamic item_uc_dynamic = dynamic_lv_list.get(position);
			//动态项目设置图片为网络下载
			imageLoader.displayImage( item_uc_dynamic.getIconUrl(), viewHolderDef.img_icon, options);
			viewHolderDef.tv_title.setText(item_uc_dynamic.getTitle());
			if(item_uc_dynamic.getIshot().equals("yes")){
				viewHolderDef.img_hot.setVisibility(View.VISIBLE);
			}else{
				viewHolderDef.img_hot.setVisibility(View.GONE);
			}
			if(position == (dynamic_lv_list.size()-1)){								//调整动态项目的线,匹配和底部一样
				viewHolderDef.line.setVisibility(View.GONE);
				viewHolderDef.matchLine.setVisibility(View.GONE);
			}else{
				viewHolderDef.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		class ViewHolderDef{
			ImageView img_icon;
			TextView tv_title;
			TextView img_hot;
			View line;
			View matchLine;
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 0);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private class LoginReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(UCOUTSUCCESS)){
				tv_LoginorName.setText("点击登录");
				uc_tv_login2.setVisibility(View.VISIBLE);
				imageLoader.displayImage("drawable://" + R.drawable.img_uc_headdef, img_useavatar, options, animateFirstListener);
			}else if(intent.getAction().equals(UCLOGINSUCCESS)){
				setLoginInfo();
				activity.showUserClickGuide();
			}else if(intent.getAction().equals("ACTION_FEED_BACKS")){
				feedbackDotLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			MobclickAgent.onEvent(activity, "user_center");
			if(Helper.readFeedbackPreferences()){
				feedbackDotLayout.setVisibility(View.VISIBLE);
			}else{
				feedbackDotLayout.setVisibility(View.GONE);
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	public void setUnReadNum(int unReadMsgNum,int unReadChatNum){
		msgnum = unReadMsgNum;
		chatNum = unReadChatNum;
		getMsgnumHandler.sendEmptyMessage(GETMSGNUMSUCCESS);
	}
}
