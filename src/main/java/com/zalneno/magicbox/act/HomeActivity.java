/*
 * Runs the home screen, where a pager shows three embedded item activities, each holding one movie
 * from a shared list that the code tries to keep at three entries. onCreate loads that list from
 * the database, builds the pages, and posts task. task rereads the list, fills empty pages with
 * new movies or placeholders, and rebuilds the screen through onCreate(null) after repeated short
 * reads. getMoreMovie asks for missing ids and handler starts their downloads. Static fields carry
 * the list, current post id, page index and Wi-Fi flag, and page contents persist in preferences
 * view_1 to view_3, with "false" meaning empty.
 */
package com.zalneno.magicbox.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.adapter.MyPagerAdapter;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.MovieDbManager;
import com.zalneno.magicbox.download.DownloadService;
import com.zalneno.magicbox.helper.Helper;
import com.zalneno.magicbox.http.DataCenter;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.molihe.MoliheDBManager;
import com.zalneno.magicbox.molihe.MoliheManager;
import com.zalneno.magicbox.molihe.MoliheRegister;
import com.zalneno.magicbox.molihe.MoliheService;
import com.zalneno.magicbox.push.MyAlarmManager;
import com.zalneno.magicbox.share.act.ShareActivity;
import com.zalneno.magicbox.share.act.ShareDialog;
import com.zalneno.magicbox.share.manager.ShareTokenManager;
import com.zalneno.magicbox.share.socail.IWebListener;
import com.zalneno.magicbox.share.socail.SinaWeiboShare;
import com.zalneno.magicbox.view.CustomIndicator;
import com.zalneno.magicbox.UI.view.HomeBottomMenu;
import com.zalneno.magicbox.view.MyViewPager;
import com.zalneno.magicbox.view.SlideTipsView;
import com.playdata.PlayDataAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dorrono.http.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
	
	/**
	 * Preferences file "Magic Box", opened in onCreate before initBottomBar reads the bound_sina
	 * flag from it. It also holds the saved page positions and the update state.
	 */
	public SharedPreferences settings;
	
	private static final String TAG = "HomeActivity.java";
	
	/**
	 * Fractions of screen height: the top bar takes 15% and the bottom bar 25%, so a 1280-pixel
	 * screen gives 192 and 320 pixels in initNormal.
	 */
	private static final float TOP = 0.15f;
	private static final float BOTTOM = 0.25f;
	private RelativeLayout topLayout,bottomLayout;
	
	/**
	 * Height fraction of the slide-up menu; on a 1280-pixel screen it is (int)(1280*0.35) = 448
	 * pixels.
	 */
	private static final float MENU = 0.35f;

	/**
	 * Hosts the three embedded item activities. It is non-null on later onCreate calls, which is
	 * how a rebuild knows to tear down the old one first.
	 */
	private LocalActivityManager manager = null;
	private List<View> viewList;
	private RelativeLayout slideTips;
	
	/**
	 * Index of the visible page, 0 to 2. It starts at the middle page and, being static, keeps its
	 * value when the screen is rebuilt, so initViewPager reopens the same page.
	 */
	public static int selectViewNum = 1;

	/**
	 * True between an open and a close of the bottom menu; the hidden overlay click, the back key
	 * and the menu key all read it to decide whether to close.
	 */
	private boolean mMenuIsOpen=false;
	
	private HomeBottomMenu homeBottomMenu;
	public ImageView menuSina;
	private ImageView menuClean,menuHome,textView;
	private LinearLayout homeButton;
	
	private LinearLayout mAllMenus;
	
	private CustomIndicator indicator;
	
	/**
	 * Movies known locally, shared statically with mHandler and the item pages. onCreate and task
	 * replace it wholesale from the database, and delete shrinks it.
	 */
	public static List<Info_Movie> moliheList;
	
	public MoliheDBManager dbManager;

	/**
	 * Main-thread handler used only to post task from onCreate and after a delete; the retry loop
	 * inside task reposts through handler instead.
	 */
	private Handler getHandler = new Handler();
	/**
	 * count counts task runs that saw fewer than three movies; at three the screen is rebuilt.
	 * count2 counts such rebuilds and resets on a run that sees exactly three.
	 */
	private int count = 0;
	private int count2 = 0;
	
	public MovieDbManager movieDbManager;
	
	private ImageView homeShare;
	private ImageView homeDelete;

	private MyPagerAdapter adapter;
	public static MyViewPager viewPager;
	
	private ImageView menuSuggest;
	
	private ImageView menuAbout;
	
	private boolean hasBoundSina;//已绑定新浪
	
	/**
	 * Whether Wi-Fi was connected at the last check. It starts true, is set in onCreate and is
	 * cleared by the Wi-Fi-disabled broadcast. It chooses between the download path and NOWIFI
	 * placeholders.
	 */
	public static boolean hasWifi = true;
	
	/**
	 * postId of the movie on the page in focus, read by share and delete. It is updated on page
	 * selection and whenever the middle page or an empty page is filled.
	 */
	public static String currentPostId;
	
	private static final int GET_MOVIE_COUNT = 5;
	
	private static final int MSG_REFRESH_FIRST_WIFI = 1;
	
	private SlideTipsView slideTipsView;
	
	public Dialog unBoundDialog;
	private Dialog unFoundDialog;
	
	/**
	 * Signal strength and connection info, read once in onCreate from WifiManager and kept static
	 * so other classes can read them.
	 */
	public static int level;
	public static WifiInfo wifiInfo;
	
	/**
	 * Static main-thread handler behind reFreshAll. It finds the index of
	 * MoliheManager.currentPostId in moliheList, where the last match wins and a missing id gives
	 * 0. It then lays out the first three entries so that this movie lands on the middle page.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
	 	     switch (msg.what) {
	 	     case MSG_REFRESH_FIRST_WIFI:
 	    		 // The branches below read indices 0, 1 and 2, so the list needs at least three
 	    		 // entries; the callers shown here send the message only after seeing exactly
 	    		 // three.
 	    		 String postId = MoliheManager.currentPostId;
 	    		 Log.d(TAG,"MoliheManager.currentPostId >>>>> "+postId);
 	    		 int location = 0;
 	    		 for(int i=0;i<moliheList.size();i++) {
 	    			if(moliheList.get(i).postId.equals(postId)) {
 	    				location = i;
 	    			}
 	    		 }
 	    		Log.d(TAG,"location >>>>> "+location);
 	    		 // Worked cases: at index 2 the pages get entries 0, 2, 1; at index 1 they get 0,
 	    		 // 1, 2; at index 0 they get 1, 0, 2. The middle page always gets the found movie
 	    		 // and sets currentPostId.
 	    		 if(location == 2) {
 	    			Info_Movie movie1 = moliheList.get(0);
 	    			ItemActivity1.reFresh(movie1);
 	    			
 	    			Info_Movie movie2 = moliheList.get(2);
 	    			currentPostId = movie2.postId;
 	    			ItemActivity2.reFresh(movie2);
 	    			
 	    			Info_Movie movie3 = moliheList.get(1);
 	    			ItemActivity3.reFresh(movie3);
 	    		 } else if(location == 1) {
 	    			Info_Movie movie1 = moliheList.get(0);
 	    			ItemActivity1.reFresh(movie1);
 	    			
 	    			Info_Movie movie2 = moliheList.get(1);
 	    			currentPostId = movie2.postId;
 	    			ItemActivity2.reFresh(movie2);
 	    			
 	    			Info_Movie movie3 = moliheList.get(2);
 	    			ItemActivity3.reFresh(movie3);
	 	    	 } else if(location == 0) {
	 	    		Info_Movie movie1 = moliheList.get(1);
	 	    		ItemActivity1.reFresh(movie1);
	 	    		
	 	    		Info_Movie movie2 = moliheList.get(0);
	 	    		currentPostId = movie2.postId;
	 	    		ItemActivity2.reFresh(movie2);
	 	    		
	 	    		Info_Movie movie3 = moliheList.get(2);
	 	    		ItemActivity3.reFresh(movie3);
	 	    	 } 
	 	    	 break;
	 	     }
		 }
	};
	
		/**
		 * Called by the system and also directly as onCreate(null) to rebuild the screen. The same
		 * instance keeps its fields, so counters, selectViewNum and the old activity manager carry
		 * over.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runs first because initNormal and initBottomBar size their views from
			// LZX_Constant.SCREENHEIGHT.
			getScreenSize();
	        
			MobclickAgent.onEvent(HomeActivity.this,"Molihe");
			PlayDataAgent.onEvent(HomeActivity.this,"Molihe");
			PlayDataAgent.setAutoLocation(true);
			
			LZX_Constant.isLive = true;
			
			setContentView(R.layout.layout_home);
			
			WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
			wifiInfo = wifi_service.getConnectionInfo();
			level = wifiInfo.getRssi();
			
			MoliheRegister.register(HomeActivity.this);
			
			// Opened before initBottomBar, boundSina and saveCurrentMoviePos, which all read or
			// write it.
			settings = getSharedPreferences("Magic Box", MODE_PRIVATE);
			
			Helper.initConstant(this);
			
			Log.v(TAG, "IMEI >>>>> " + LZX_Constant.IMEI);
			
			// Any exception here is swallowed, and first and firstWifi keep the values they
			// already had. Helper.first is only cleared in the stored preferences, so the
			// rest of this launch still treats it as a first run.
			try {
				Helper.first = Helper.settings.getBoolean("first", true);
				Helper.firstWifi = Helper.settings.getBoolean("firstWifi", true);
				if(Helper.first) {//如果是第一次启动，则先将其设置为false 
	        		Helper.settings.edit().putBoolean("first", false).commit();
	        	} else {
	        		MyAlarmManager.nextAlarm(getApplicationContext());
	        	}
			}catch(Exception e){
				
			}
			// Starts an update check restricted to Wi-Fi with automatic popup; results also reach
			// updateListener, which records them in settings.
			UmengUpdateAgent.update(HomeActivity.this);
			UmengUpdateAgent.setUpdateOnlyWifi(true);
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setUpdateListener(updateListener);
			
			// The database manager must exist before the list is loaded below and before task
			// runs.
			dbManager = MoliheDBManager.getInstance(this);
			startMoliheService();
			
			hasWifi = isWiFiActive(HomeActivity.this);
			// On the first launch that has Wi-Fi, the list starts empty and the flag is stored as
			// used, so later launches load from the database instead.
			if(Helper.firstWifi && hasWifi) {//如果是第一次有Wifi登陆
				Helper.firstWifi= false;
				Helper.settings.edit().putBoolean("firstWifi", false).commit();
				moliheList = new ArrayList<Info_Movie>();
			} else {
				moliheList = dbManager.getAllMoive();
			}
			Log.d(TAG, "hasWifi >>>>> "+hasWifi );
			
			// Posted rather than run inline, so task runs after this onCreate returns and the
			// pages built below already exist.
			getHandler.post(task);
			
			// On a rebuild through onCreate(null), the old embedded activities are destroyed and
			// both receivers unregistered, because they are registered again at the end of this
			// method. On the first call manager is null and this is skipped.
			if(manager != null) {
				manager.dispatchDestroy(true);
				unregisterReceiver(myReceiver);
				unregisterReceiver(myReceiver2);
			}
			manager = new LocalActivityManager(this, true);
			// Must come before initViewPager, whose getView starts the item activities through
			// this manager.
			manager.dispatchCreate(savedInstanceState);
			
			homeButton = (LinearLayout) findViewById(R.id.home_button);
			indicator = (CustomIndicator) findViewById(R.id.indicator);
			
			// Order matters: initNormal finds homeShare and homeDelete, which initViewPager then
			// makes clickable, and initBottomBar builds the menu used by the click handlers.
			initNormal();
			initBottomBar();
			initViewPager();
			

			//社交分享初始化
			ShareTokenManager.init(this);
			
			//接受广播
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("ACTION_AUTO_DELETE_MOVIE");
			iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			// Highest priority, so for ordered broadcasts this receiver is offered the auto-delete
			// action and Wi-Fi state changes before lower-priority ones.
			iFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(myReceiver, iFilter);
			
			IntentFilter iFilter2 = new IntentFilter();
			iFilter2.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			iFilter2.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter2.addAction(Intent.ACTION_MEDIA_REMOVED);
			iFilter2.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			// Media broadcasts carry a file: data URI, and a filter with no data scheme would not
			// match them.
			iFilter2.addDataScheme("file");
			registerReceiver(myReceiver2, iFilter2);

		}
		
		/**
		 * Stores the display size in pixels in LZX_Constant, where the layout methods here read
		 * it.
		 */
		private void getScreenSize() {// 获取屏幕尺寸
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			LZX_Constant.SCREENWIDTH = dm.widthPixels; 
			LZX_Constant.SCREENHEIGHT = dm.heightPixels; 
			Log.i(TAG, "LZX_Constant.SCREENWIDTH >>>>> "+LZX_Constant.SCREENWIDTH);
			Log.i(TAG, "LZX_Constant.SCREENHEIGHT >>>>> "+LZX_Constant.SCREENHEIGHT);
		}
		
		/**
		 * Sizes the top and bottom bars from TOP and BOTTOM and looks up the share and delete
		 * buttons.
		 */
		public void initNormal() {
			topLayout = (RelativeLayout) findViewById(R.id.top_layout);
			bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
			ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
			lp.height = (int) (LZX_Constant.SCREENHEIGHT * (TOP));
			topLayout.setLayoutParams(lp);
			ViewGroup.LayoutParams lp2 = bottomLayout.getLayoutParams();
			lp2.height = (int) (LZX_Constant.SCREENHEIGHT * (BOTTOM));
			bottomLayout.setLayoutParams(lp2);
			
			homeShare = (ImageView) findViewById(R.id.home_share);
			homeDelete = (ImageView) findViewById(R.id.home_delete);
		}
		
		/**
		 * Adds full-screen layers over the content: a hidden tap-catcher, the bottom menu, and on
		 * a first run only, the slide tips.
		 */
		public void initBottomBar() {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			// Hidden full-screen view with the fixed id 1234569. It is shown once the menu has
			// opened, so any tap outside the menu reaches the 1234569 case in onClickListener and
			// closes it.
			textView = new ImageView(this);
			textView.setVisibility(View.GONE);
			textView.setId(1234569);
			addContentView(textView, lp);
			
			homeBottomMenu = new HomeBottomMenu(this);
			addContentView(homeBottomMenu, lp);
			
			mAllMenus = (LinearLayout) homeBottomMenu.findViewById(R.id.all_menus);
			// The menu starts mostly below the screen, with its top at H - (int)(H*0.35)*2/5. With
			// H = 1280 that is 1280 - 448*2/5 = 1280 - 179 = 1101, so 179 of its 448 pixels show.
			AbsoluteLayout.LayoutParams lp3 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,0,
					LZX_Constant.SCREENHEIGHT-(int)(LZX_Constant.SCREENHEIGHT*(MENU))*2/5);
			lp3.height = (int) (LZX_Constant.SCREENHEIGHT * (MENU));
			mAllMenus.setLayoutParams(lp3);
			
			
			
			menuHome = (ImageView) homeBottomMenu.findViewById(R.id.menu_home);
			menuSina = (ImageView) homeBottomMenu.findViewById(R.id.menu_sina);
			
			menuClean = (ImageView) homeBottomMenu.findViewById(R.id.menu_clean);
			menuSuggest = (ImageView) homeBottomMenu.findViewById(R.id.menu_suggest);
			
			menuAbout = (ImageView) homeBottomMenu.findViewById(R.id.menu_about);
			
			// The icon reflects the stored bound flag, which defaults to false, so an unbound
			// state shows the attach icon.
			hasBoundSina = settings.getBoolean("bound_sina", false);
			if(hasBoundSina) {
				menuSina.setImageResource(R.drawable.already_attach_weibo);
			} else {
				menuSina.setImageResource(R.drawable.attach_weibo);
			}
			
			textView.setOnClickListener(onClickListener);
			menuHome.setOnClickListener(onClickListener);
			menuSina.setOnClickListener(onClickListener);
			
			menuClean.setOnClickListener(onClickListener);
			
			menuSuggest.setOnClickListener(onClickListener);
			menuAbout.setOnClickListener(onClickListener);
			
			// Tips appear only on a first run; tapping first_layout hides them.
			if(Helper.first) {
				slideTipsView = new SlideTipsView(this);
				addContentView(slideTipsView, lp);
				
				slideTips = (RelativeLayout) slideTipsView.findViewById(R.id.first_layout);
				slideTips.setOnClickListener(onClickListener);
			}
			
		}
		
		/**
		 * Starts the embedded activity registered under id and returns its window decor view,
		 * tagged with that id, to serve as one pager page.
		 */
		private View getView(String id, Intent intent) {
			View view = manager.startActivity(id, intent).getDecorView();
			view.setTag(id);
			return view;
		}
		
		/**
		 * Builds the three pages in order 0, 1, 2 with viewList.add(index, ...). Each
		 * ItemActivityN.getMovieInfo call hands that page its movie before getView starts the
		 * activity. Missing movies become placeholders titled NOMOVIE whose postId is
		 * "ItemActivity N".
		 */
		public void initViewPager() {
			viewPager = (MyViewPager) findViewById(R.id.viewpager);
			// A limit of 3 with three pages keeps all of them attached while swiping.
			viewPager.setOffscreenPageLimit(3);
			viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
			viewPager.setpagerCount(3);

			viewList = new ArrayList<View>();
			
			// On a first run, pages come straight from the list order; on other runs they restore
			// the post ids saved by saveCurrentMoviePos.
			if(Helper.first) {
				
				// With exactly three movies, entries 0, 1 and 2 go to pages 1, 2 and 3, and entry
				// 1 becomes current.
				if(moliheList.size()==3) {
					Info_Movie movie1 = moliheList.get(0);
					ItemActivity1.getMovieInfo(movie1);
					
					Intent i1 = new Intent(HomeActivity.this, ItemActivity1.class);
					viewList.add(0,getView("ItemActivity1", i1));
					
					Info_Movie movie2 = moliheList.get(1);
					ItemActivity2.getMovieInfo(movie2);
					
					currentPostId = movie2.postId;
					Intent i2 = new Intent(HomeActivity.this, ItemActivity2.class);
					viewList.add(1,getView("ItemActivity2", i2));
					
					
					Info_Movie movie3 = moliheList.get(2);
					ItemActivity3.getMovieInfo(movie3);

					Intent i3 = new Intent(HomeActivity.this, ItemActivity3.class);
					viewList.add(2,getView("ItemActivity3", i3));
					
					homeShare.setClickable(true);
					homeDelete.setClickable(true);
				} else if(moliheList.size()<3) {
					// With no movies, all three pages are placeholders and the middle
					// placeholder's id becomes currentPostId.
					if(moliheList.size()==0) {
						Info_Movie movie1 = new Info_Movie();
						movie1.title = "NOMOVIE";
						movie1.postId = "ItemActivity 1";
						ItemActivity1.getMovieInfo(movie1);
						
						Intent i1 = new Intent(HomeActivity.this, ItemActivity1.class);
						viewList.add(0,getView("ItemActivity1", i1));
						
						Info_Movie movie2 = new Info_Movie();
						movie2.title = "NOMOVIE";
						movie2.postId = "ItemActivity 2";
						ItemActivity2.getMovieInfo(movie2);
						
						currentPostId = movie2.postId;
						
						Intent i2 = new Intent(HomeActivity.this, ItemActivity2.class);
						viewList.add(1,getView("ItemActivity2", i2));
						
						Info_Movie movie3 = new Info_Movie();
						movie3.title = "NOMOVIE";
						movie3.postId = "ItemActivity 3";
						ItemActivity3.getMovieInfo(movie3);
						
						Intent i3 = new Intent(HomeActivity.this, ItemActivity3.class);
						viewList.add(2,getView("ItemActivity3", i3));
					} else if(moliheList.size()==2) {
						Info_Movie movie1 = moliheList.get(1);
						ItemActivity1.getMovieInfo(movie1);
						
						Intent i1 = new Intent(HomeActivity.this, ItemActivity1.class);
						viewList.add(0,getView("ItemActivity1", i1));
						
						Info_Movie movie2 = moliheList.get(0);
						ItemActivity2.getMovieInfo(movie2);
						
						currentPostId = movie2.postId;
						
						Intent i2 = new Intent(HomeActivity.this, ItemActivity2.class);
						viewList.add(1,getView("ItemActivity2", i2));
						
						Info_Movie movie3 = new Info_Movie();
						movie3.title = "NOMOVIE";
						movie3.postId = "ItemActivity 3";
						ItemActivity3.getMovieInfo(movie3);
						
						Intent i3 = new Intent(HomeActivity.this, ItemActivity3.class);
						viewList.add(2,getView("ItemActivity3", i3));
						
					} else if(moliheList.size()==1) {
						Info_Movie movie1 = new Info_Movie();
						movie1.title = "NOMOVIE";
						movie1.postId = "ItemActivity 1";
						ItemActivity1.getMovieInfo(movie1);
						
						Intent i1 = new Intent(HomeActivity.this, ItemActivity1.class);
						viewList.add(0,getView("ItemActivity1", i1));
						
						Info_Movie movie2 = moliheList.get(0);
						ItemActivity2.getMovieInfo(movie2);
						
						currentPostId = movie2.postId;
						
						Intent i2 = new Intent(HomeActivity.this, ItemActivity2.class);
						viewList.add(1,getView("ItemActivity2", i2));
						
						Info_Movie movie3 = new Info_Movie();
						movie3.title = "NOMOVIE";
						movie3.postId = "ItemActivity 3";
						ItemActivity3.getMovieInfo(movie3);
						
						Intent i3 = new Intent(HomeActivity.this, ItemActivity3.class);
						viewList.add(2,getView("ItemActivity3", i3));
					}
					homeShare.setClickable(true);
					homeDelete.setClickable(true);
				}					
			} else {
				// Fills viewPostId_1 to viewPostId_3 from preferences; each is a postId or the
				// string "false".
				getCurrentMoviePos();
				// Each page searches the list for its saved id, and the last matching index wins.
				// An id no longer in the list, or "false", gives a placeholder. Only page 2 sets
				// currentPostId.
				if(!viewPostId_1.equals("false")) {
					boolean hasView_1 = false;
					int id_1 = 0;
					for(int i=0;i<moliheList.size();i++) {
						if(moliheList.get(i).postId.equals(viewPostId_1)) {
							id_1 = i;
							Log.d(TAG, "getCurrentMoviePos moliheList.get(i) >>>>> "+moliheList.get(i).name);
							hasView_1 = true;
						}
					}
					if(hasView_1) {
						Info_Movie movie1 = moliheList.get(id_1);
						ItemActivity1.getMovieInfo(movie1);
						
						Intent i1 = new Intent(HomeActivity.this, ItemActivity1.class);
						viewList.add(0,getView("ItemActivity1", i1));
					} else {
						Info_Movie movie1 = new Info_Movie();
						movie1.title = "NOMOVIE";
						movie1.postId = "ItemActivity 1";
						ItemActivity1.getMovieInfo(movie1);
						
						Intent i1 = new Intent(HomeActivity.this, ItemActivity1.class);
						viewList.add(0,getView("ItemActivity1", i1));
					}
				} else {
					Info_Movie movie1 = new Info_Movie();
					movie1.title = "NOMOVIE";
					movie1.postId = "ItemActivity 1";
					ItemActivity1.getMovieInfo(movie1);
					
					Intent i1 = new Intent(HomeActivity.this, ItemActivity1.class);
					viewList.add(0,getView("ItemActivity1", i1));
				}
				
				if(!viewPostId_2.equals("false")) {
					boolean hasView_2 = false;
					int id_2 = 0;
					for(int i=0;i<moliheList.size();i++) {
						if(moliheList.get(i).postId.equals(viewPostId_2)) {
							id_2 = i;
							Log.d(TAG, "getCurrentMoviePos moliheList.get(i) >>>>> "+moliheList.get(i).name);
							hasView_2 = true;
						}
					}
					if(hasView_2) {
						Info_Movie movie2 = moliheList.get(id_2);
						currentPostId = movie2.postId;
						ItemActivity2.getMovieInfo(movie2);
						
						Intent i2 = new Intent(HomeActivity.this, ItemActivity2.class);
						viewList.add(1,getView("ItemActivity2", i2));
					} else {
						Info_Movie movie2 = new Info_Movie();
						movie2.title = "NOMOVIE";
						movie2.postId = "ItemActivity 2";
						currentPostId = movie2.postId;
						ItemActivity2.getMovieInfo(movie2);
						
						Intent i2 = new Intent(HomeActivity.this, ItemActivity2.class);
						viewList.add(1,getView("ItemActivity2", i2));
					}
					
				} else {
					Info_Movie movie2 = new Info_Movie();
					movie2.title = "NOMOVIE";
					movie2.postId = "ItemActivity 2";
					currentPostId = movie2.postId;
					ItemActivity2.getMovieInfo(movie2);
					
					Intent i2 = new Intent(HomeActivity.this, ItemActivity2.class);
					viewList.add(1,getView("ItemActivity2", i2));
				}
				
				if(!viewPostId_3.equals("false")) {
					boolean hasView_3 = false;
					int id_3 = 0;
					for(int i=0;i<moliheList.size();i++) {
						if(moliheList.get(i).postId.equals(viewPostId_3)) {
							id_3 = i;
							Log.d(TAG, "getCurrentMoviePos moliheList.get(i) >>>>> "+moliheList.get(i).name);
							hasView_3 = true;
						}
					}
					if(hasView_3) {
						Info_Movie movie3 = moliheList.get(id_3);
						ItemActivity3.getMovieInfo(movie3);

						Intent i3 = new Intent(HomeActivity.this, ItemActivity3.class);
						viewList.add(2,getView("ItemActivity3", i3));
					} else {
						Info_Movie movie3 = new Info_Movie();
						movie3.title = "NOMOVIE";
						movie3.postId = "ItemActivity 3";
						ItemActivity3.getMovieInfo(movie3);

						Intent i3 = new Intent(HomeActivity.this, ItemActivity3.class);
						viewList.add(2,getView("ItemActivity3", i3));
					}
				} else {
					Info_Movie movie3 = new Info_Movie();
					movie3.title = "NOMOVIE";
					movie3.postId = "ItemActivity 3";
					ItemActivity3.getMovieInfo(movie3);

					Intent i3 = new Intent(HomeActivity.this, ItemActivity3.class);
					viewList.add(2,getView("ItemActivity3", i3));
				}
			}
			
			
			adapter = new MyPagerAdapter(viewList);
			viewPager.setAdapter(adapter);
			// Reopens the page that was selected before, or the middle one on a fresh start.
			viewPager.setCurrentItem(selectViewNum);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			
			// Requests enough ids to bring the list up to three, when Wi-Fi is available.
			getMoreMovie();
			
		}
			
		/**
		 * Keeps currentPostId, selectViewNum, the pager's own index and the dot indicator in step
		 * with the page in view.
		 */
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

			@Override
			public void onPageSelected(int arg0) {
				// Reads the new page's postId from its ItemActivity's mMovie, so share and delete
				// act on what is shown.
				currentPostId = getItemMovie(arg0);
				selectViewNum = arg0;
				viewPager.setCurrentIndex(arg0);
				indicator.setCurrentPosition(arg0);
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When a swipe settles or stops, every page's play button goes back to its normal
				// image; dragging alone changes nothing.
				if(state==ViewPager.SCROLL_STATE_IDLE){
					ItemActivity1.playerView.setImageResource(R.drawable.play_nor);
					ItemActivity2.playerView.setImageResource(R.drawable.play_nor);
					ItemActivity3.playerView.setImageResource(R.drawable.play_nor);
				}else if(state==ViewPager.SCROLL_STATE_DRAGGING){
					
				}else if(state==ViewPager.SCROLL_STATE_SETTLING){
					ItemActivity1.playerView.setImageResource(R.drawable.play_nor);
					ItemActivity2.playerView.setImageResource(R.drawable.play_nor);
					ItemActivity3.playerView.setImageResource(R.drawable.play_nor);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				return;
			}
			
		}
		
		/**
		 * Clears the saved progress values first. If currentPostId is in the list, the movie is
		 * deleted at the selected page, after a Wi-Fi or no-Wi-Fi confirmation when showDialog is
		 * true. If not, as with a placeholder id, positions are saved, the screen is rebuilt, and
		 * cached files not shown on a page are removed.
		 */
		public void deleteItem(String currentPostId, boolean showDialog) {
			reBarPreferences();
			
			boolean hasView = false;
			int id = 0;
			// The last matching index wins; id keeps 0 only when hasView stays false, and then it
			// is not used.
			for(int i=0;i<moliheList.size();i++) {
				if(moliheList.get(i).postId.equals(currentPostId)) {
					id = i;
					Log.d(TAG, "deleteItem moliheList.get(i) >>>>> "+moliheList.get(i).name);
					hasView = true;
				}
			}
			if(hasView) {
				Info_Movie movie = moliheList.get(id);
				if(movie.postId!=null) {
					if(showDialog) {
						if(hasWifi) {
							showDeleteDialog(movie,selectViewNum);
						} else {
							showNoWifiDeleteDialog(movie,selectViewNum);
						}
					} else {
						delete(movie,selectViewNum);
					}
				}
			} else {
				// saveCurrentMoviePos runs before reCreate so that initViewPager can restore the
				// same pages.
				saveCurrentMoviePos();
				reCreate();
				
				cleanFile(LZX_Constant.BASE_PIC_PATH, LZX_Constant.BASE_MOV_PATH);
				Log.i(TAG, "onCreate(null) is running !!!!!!!!!!!!!");
			}
				
		}
		
		/**
		 * Maps page index 0, 1 or 2 to the postId of that page's current movie; any other index
		 * returns null.
		 */
		public String getItemMovie(int selectViewNum) {
			String name = null;
			if(selectViewNum == 0){
				name = ItemActivity1.mMovie.postId;
				Log.d(TAG, "currentPostId name >>>>> "+ItemActivity1.mMovie.title);
			}else if(selectViewNum == 1){
				name = ItemActivity2.mMovie.postId;
				Log.d(TAG, "currentPostId name >>>>> "+ItemActivity2.mMovie.title);
			}else if(selectViewNum == 2){
				name = ItemActivity3.mMovie.postId;
				Log.d(TAG, "currentPostId name >>>>> "+ItemActivity3.mMovie.title);
			} 
			return name;
		}
		
		/**
		 * Confirms and then deletes movie at position; cancel leaves everything unchanged.
		 * showNoWifiDeleteDialog differs only in its title and button text.
		 */
		public void showDeleteDialog(final Info_Movie movie, final int position) {
			Dialog mDeleteDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.video_delete))
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete(movie,position);
				}
				
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
			mDeleteDialog.show();
		}
		
		public void showNoWifiDeleteDialog(final Info_Movie movie, final int position) {
			Dialog mDeleteDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.nowifi_video_delete))
			.setPositiveButton(R.string.OK_2, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete(movie,position);
				}
				
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
			mDeleteDialog.show();
		}
		
		/**
		 * On confirm, requests more movies, then checks the list five seconds later. The loop
		 * makes at most five passes and calls reFreshAll on the first pass that finds exactly
		 * three entries.
		 */
		public void showFreshDialog() {
			Dialog mFreshDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.video_delete))
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getMoreMovie();
					
					new Handler().postDelayed(new Runnable(){   
						@Override
						public void run() {   
							boolean hasMore = true;
							int count = 0;
							while(hasMore) {
								if(moliheList.size()==3) {
									hasMore = false;
									reFreshAll();
								} 
								count ++;
								if(count==5) {
									hasMore = false;
								}
							}
						}   
					}, 5000); //延迟5秒   
				}
				
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
			mFreshDialog.show();
		}
		
		/**
		 * Same flow as showFreshDialog, with the no-Wi-Fi title and button.
		 */
		public void showNoWifiFreshDialog() {
			Dialog mFreshDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.nowifi_video_delete))
			.setPositiveButton(R.string.OK_2, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getMoreMovie();
					
					new Handler().postDelayed(new Runnable(){   
						@Override
						public void run() {   
							boolean hasMore = true;
							int count = 0;
							while(hasMore) {
								if(moliheList.size()==3) {
									hasMore = false;
									reFreshAll();
								} 
								count ++;
								if(count==5) {
									hasMore = false;
								}
							}
						}   
					}, 5000); //延迟5秒   
				}
				
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
			mFreshDialog.show();
		}
		
		/**
		 * Marks the page at position empty and unplayable, then removes the movie from the
		 * database, the list and the download service. The flags matter because task and
		 * addNewMovie fill only pages whose hasMovie is false.
		 */
		public void delete(Info_Movie movie, int position) {
			if(position == 0) {
				ItemActivity1.hasMovie = false;
				ItemActivity1.canPlay = false;
			} else if(position == 1) {
				ItemActivity2.hasMovie = false;
				ItemActivity2.canPlay = false;
			} else if(position == 2) {
				ItemActivity3.hasMovie = false;
				ItemActivity3.canPlay = false;
			}
			Log.d(TAG, "ItemActivity1.hasMovie >>>>>>>>>>>>>>>>>>>>>> "+ItemActivity1.hasMovie);
			Log.d(TAG, "ItemActivity2.hasMovie >>>>>>>>>>>>>>>>>>>>>> "+ItemActivity2.hasMovie);
			Log.d(TAG, "ItemActivity3.hasMovie >>>>>>>>>>>>>>>>>>>>>> "+ItemActivity3.hasMovie);
			
			dbManager.remove(movie.postId);
			
			// Removes this object from the list by equals, so getMoreMovie below sees the smaller
			// size and asks for the missing ids.
			moliheList.remove(movie);
			MoliheService.delete(movie);
			
			getMoreMovie();
			// Without Wi-Fi no new movie can arrive, so the current page contents are persisted
			// now.
			if(!hasWifi) {
				saveCurrentMoviePos();
			}
			// A non-cancelable loading dialog blocks input for two seconds. Then task runs to
			// reload the list and fill the emptied page, and the dialog is dismissed.
			final Dialog mPromptDialog = new AlertDialog.Builder(this)
			.setMessage("正在加载中...")
			.create();
			mPromptDialog.setCancelable(false);
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
			
			new Handler().postDelayed(new Runnable(){   
				@Override
				public void run() {   
					getHandler.post(task);
					mPromptDialog.dismiss();
				}   
			}, 2000); //延迟2秒
		}
		
		/**
		 * Posts to mHandler, so the pages are laid out on the main thread even when this is called
		 * from another class.
		 */
		public static void reFreshAll() {
			Log.i(TAG, "firstWifi >>>>> "+Helper.firstWifi);
			mHandler.sendEmptyMessage(MSG_REFRESH_FIRST_WIFI);//屏幕刷新
		}
		
		/**
		 * Reloads the list from the database and fills the pages. With fewer than three entries it
		 * reposts itself every 3000 ms through handler and shows placeholders. With exactly three
		 * it fills only empty pages, or lays out all three if none has a movie. Without Wi-Fi it
		 * only shows NOWIFI placeholders.
		 */
		private Runnable task = new Runnable(){
			public void run(){
				if(hasWifi) {
					moliheList = dbManager.getAllMoive();
					Log.d(TAG, "HomeActivity.java moliheList.size() >>>>> "+moliheList.size()+"；读取成功");
					// The repost goes through handler, which is why the stop paths below call
					// handler.removeCallbacks.
					if(moliheList.size()<3) {
						handler.postDelayed(this, 3000);
						count ++;
						Log.d(TAG, "HomeActivity.java moliheList 读取错误，进入重复读取");
						addLackMovie();
					} else if (moliheList.size()==3) {
						for(int i=0;i<moliheList.size();i++) {
							Log.d(TAG, "moliheList >>>>>>>>>>>>>>>>>>> "+moliheList.get(i).title);
						}
						Log.d(TAG, "#ItemActivity1.hasMovie >>>>>>>>>>>>>>>>>>> "+ItemActivity1.hasMovie);
						Log.d(TAG, "#ItemActivity2.hasMovie >>>>>>>>>>>>>>>>>>> "+ItemActivity2.hasMovie);
						Log.d(TAG, "#ItemActivity3.hasMovie >>>>>>>>>>>>>>>>>>> "+ItemActivity3.hasMovie);
						if(ItemActivity1.hasMovie||ItemActivity2.hasMovie||ItemActivity3.hasMovie) {
							addNewMovie();
						} else {
							reFreshAll();
						}
						
						// A full list ends the failure streak, so count2 goes back to 0.
						count2 = 0;
					} 
					
					// Trace: three short reads push count to 3, which saves positions, rebuilds
					// through onCreate(null) (which posts task again), bumps count2 and zeroes
					// count. After five rebuilds without a full list, the next run sees count2 ==
					// 5 and stops with showStopDialog. A list longer than three matches neither
					// branch above, and task is not reposted.
					if(count2 == 5) {
						handler.removeCallbacks(task);//remove task
						showStopDialog();
					} else if(count==3) {
						handler.removeCallbacks(task);
						saveCurrentMoviePos();
						onCreate(null);
						count2 ++;
						Log.i(TAG, "onCreate(null) is running !!!!!!!!!!!!!");
						count = 0;
					}
					
				} else {
					Log.i(TAG, "addNoWifiMovie >>>>>>>>>>>>>>>>>>>>>>>>>> addNoWifiMovie");
					addNoWifiMovie();
				}
			}
		};

		/**
		 * For each empty page, scans the list for a movie whose postId differs from those of the
		 * other two pages and refreshes the page with it. The loop has no break, so the last such
		 * movie wins. Example: pages 2 and 3 show B and C and the list is [A, B, C], so page 1
		 * gets A and A becomes currentPostId.
		 */
		protected void addNewMovie() {
			if(!ItemActivity1.hasMovie) {
				for(int i=0;i<moliheList.size();i++) {
					if(!moliheList.get(i).postId.equals(ItemActivity2.mMovie.postId)&&!moliheList.get(i).postId.equals(ItemActivity3.mMovie.postId)) {
						Info_Movie movie = moliheList.get(i);
						Log.i(TAG, "new Movie >>>>>>>>>>> "+movie.name);
						currentPostId = movie.postId;
						ItemActivity1.reFresh(movie);
					}
				}
			}
			if(!ItemActivity2.hasMovie) {
				for(int i=0;i<moliheList.size();i++) {
					if(!moliheList.get(i).postId.equals(ItemActivity1.mMovie.postId)&&!moliheList.get(i).postId.equals(ItemActivity3.mMovie.postId)) {
						Info_Movie movie = moliheList.get(i);
						Log.i(TAG, "new Movie >>>>>>>>>>> "+movie.name);
						currentPostId = movie.postId;
						ItemActivity2.reFresh(movie);
					}
				}
			}
			if(!ItemActivity3.hasMovie) {
				for(int i=0;i<moliheList.size();i++) {
					if(!moliheList.get(i).postId.equals(ItemActivity1.mMovie.postId)&&!moliheList.get(i).postId.equals(ItemActivity2.mMovie.postId)) {
						Info_Movie movie = moliheList.get(i);
						Log.i(TAG, "new Movie >>>>>>>>>>> "+movie.name);
						currentPostId = movie.postId;
						ItemActivity3.reFresh(movie);
					}
				}
			}
			
		}
		
		/**
		 * Runs only on Wi-Fi. lack is how many movies are missing, so a list of one gives 2.
		 * MoliheService.getIds picks the ids; null means nothing to fetch, and otherwise
		 * DataCenter delivers the result to handler.
		 */
		public void getMoreMovie() {
			if(Helper.checkWifiNetworkInfo(this)) {
				int lack = 3 - moliheList.size();
				ArrayList<String> ids = MoliheService.getIds(lack);
				
				if(ids != null) {
					DataCenter.getMolihe(handler, 0,ids);
				}
				
			} 
		}
		
		/**
		 * Starting a service that is already running delivers a new start request to it rather
		 * than creating a second instance; resumeDownload relies on the same call.
		 */
		public void startMoliheService() {
			Intent intent = new Intent(HomeActivity.this, MoliheService.class);
			startService(intent);
		}
		
		/**
		 * Rebuilds the whole screen in place with a null saved state.
		 */
		public void reCreate(){
			onCreate(null);
		}

			/**
			 * Slides view left by four of its own widths over 150 ms and keeps it there, and
			 * disables share and delete while the menu is open.
			 */
			private void startMenuAnimation(View view) {
				//TranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue)  
				TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -4f,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				translateAnimation.setDuration(150);  
				translateAnimation.setFillAfter(true);
				
				view.startAnimation(translateAnimation);  

				homeShare.setClickable(false);
				homeDelete.setClickable(false);
			}
			
			/**
			 * Slides the home button back from four widths left. Share and delete are re-enabled
			 * only when the slide ends.
			 */
			private void endMenuAnimation(View view) {
				TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -4f, Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				translateAnimation.setDuration(250);  
				translateAnimation.setFillAfter(true);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
	
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						homeShare.setClickable(true);
						homeDelete.setClickable(true);
					}
				});
				view.startAnimation(translateAnimation);  
			}
			
		  	/**
		  	 * Opens this app's page through a market: link; any failure to start it, such as no
		  	 * app handling the link, is ignored.
		  	 */
		  	protected void goSuggest() {    
		  		try {
		  			Log.i(TAG, "getPackageName() >>>>> "+getPackageName());
		  			Intent intent = new Intent("android.intent.action.VIEW");
		  			intent.setData(Uri.parse("market://details?id="+getPackageName()));
		  			startActivity(intent);
		  		} catch (Exception e) {
		        }            
		   }
		  
		  /**
		   * A single listener handles all menu items, the tips layer and the hidden overlay,
		   * dispatched by view id; the literal 1234569 is the id given to textView in
		   * initBottomBar.
		   */
		  private View.OnClickListener onClickListener = new View.OnClickListener() {

		  		@Override
		  		public void onClick(View v) {
		  			switch (v.getId()) {
					case R.id.first_layout:
						slideTips.setVisibility(View.GONE);
						break;
		  			case R.id.menu_home:
		  				Log.i(TAG, "HomeActivity.java >>>>> menu_home is pressed");

		  				controlMenuHome();
		  				break;
		  			// An overlay tap closes the menu with the same steps as the close branch of
		  			// controlMenuHome, but only when the menu is open.
		  			case 1234569:
		  				if(mMenuIsOpen){
		  					Log.i(TAG, "HomeActivity.java >>>>> hide_layout is pressed");

		  					textView.setVisibility(View.GONE);
		  					closeMenuAnimation(mAllMenus);
		  					endMenuAnimation(homeButton);
		  					
		  					ItemActivity1.endTitleAnimation(HomeActivity.currentPostId);
		  					ItemActivity2.endTitleAnimation(HomeActivity.currentPostId);
		  					ItemActivity3.endTitleAnimation(HomeActivity.currentPostId);
		  					
		  					mMenuIsOpen=false;
		  				}
		  				break;
		  			case R.id.menu_sina:
		  				Log.i(TAG, "HomeActivity.java >>>>> sina is pressed");
		  				
		  				boundSina();
		  				break;
		  			case R.id.menu_clean:
		  				Log.i(TAG, "HomeActivity.java >>>>> sina is pressed");
		  				
		  				homeClean();
		  				break;
		  			case R.id.menu_suggest:
		  				Log.i(TAG, "HomeActivity.java >>>>> suggest is pressed");
		  				
		  				goSuggest();
		  				break;
		  			case R.id.menu_about:
		  				Log.i(TAG, "HomeActivity.java >>>>> about is pressed");
		  				
		  				Intent intent = new Intent(HomeActivity.this,AboutActivity.class);
		  				startActivity(intent);
		  				break;
		  			default:
		  				Log.i(TAG, "HomeActivity.java >>>>> is error !!!");
		  				break;
		  			}
		  		}
		  	};
					
		  	/**
		  	 * Toggles the menu. Opening slides the menu up, the home button left and each page's
		  	 * title. Closing hides the overlay first and reverses all three. mMenuIsOpen is
		  	 * flipped last.
		  	 */
		  	protected void controlMenuHome() {
		  		if(mMenuIsOpen){
		  			textView.setVisibility(View.GONE);
		  			closeMenuAnimation(mAllMenus);
    	    		endMenuAnimation(homeButton);
    	    		ItemActivity1.endTitleAnimation(HomeActivity.currentPostId);
    	    		ItemActivity2.endTitleAnimation(HomeActivity.currentPostId);
    	    		ItemActivity3.endTitleAnimation(HomeActivity.currentPostId);
		  			mMenuIsOpen=false;
					}else{
						openMenuAnimation(mAllMenus);
						startMenuAnimation(homeButton);
						ItemActivity1.startTitleAnimation(HomeActivity.currentPostId);
						ItemActivity2.startTitleAnimation(HomeActivity.currentPostId);
						ItemActivity3.startTitleAnimation(HomeActivity.currentPostId);
						mMenuIsOpen=true;
					}
				}

		  	/**
		  	 * Slides the menu up 75% of its height over 200 ms without fill. At the end, the real
		  	 * layout moves to H - (int)(H*0.35)*6/5 and the animation is cleared, so the menu
		  	 * stays open; with H = 1280 that is 1280 - 537 = 743. menuHome stays unclickable until
		  	 * then, so a second tap cannot start a close mid-slide.
		  	 */
		  	private void openMenuAnimation(View view) {
		  		//TranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue)  
		  		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f,
		  				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.75f);
		  		
		  		translateAnimation.setDuration(200);  
		  		translateAnimation.setFillAfter(false);
		  		menuHome.setImageResource(R.drawable.hide_menu);
		  		// Items are made visible before the slide so they move in with the menu.
		  		showAllMenu();
		  		menuHome.setClickable(false);
		  		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
		  			@Override
		  			public void onAnimationStart(Animation animation) {
		  			}
		  			@Override
		  			public void onAnimationRepeat(Animation animation) {
		  			}
					@Override
					public void onAnimationEnd(Animation animation) {
						textView.setVisibility(View.VISIBLE);
						AbsoluteLayout.LayoutParams lp3 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,0,
								LZX_Constant.SCREENHEIGHT-(int)(LZX_Constant.SCREENHEIGHT*(MENU))*6/5);
						lp3.height = (int) (LZX_Constant.SCREENHEIGHT * (MENU));
						mAllMenus.setLayoutParams(lp3);
						menuHome.setClickable(true);
						mAllMenus.clearAnimation();
					}
				});
		  		view.startAnimation(translateAnimation);  
		  	}
		  	
		  	/**
		  	 * Mirror of openMenuAnimation: it slides down 75%, then restores the closed position H
		  	 * - (int)(H*0.35)*2/5 (1101 on a 1280 screen). It hides the items only after the
		  	 * slide, so they stay visible while the menu moves.
		  	 */
		  	private void closeMenuAnimation(View view) {
		  		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f,
		  				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.75f);
		  		translateAnimation.setDuration(200);  
		  		translateAnimation.setFillAfter(false);
		  		menuHome.setImageResource(R.drawable.menu);
		  		menuHome.setClickable(false);
		  		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
		  			@Override
		  			public void onAnimationStart(Animation animation) {
		  				
		  			}
		  			@Override
		  			public void onAnimationRepeat(Animation animation) {
		  			    
		  			}
		  			@Override
		  			public void onAnimationEnd(Animation animation) {
		  				AbsoluteLayout.LayoutParams lp3 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,0,
		  						LZX_Constant.SCREENHEIGHT-(int)(LZX_Constant.SCREENHEIGHT*(MENU))*2/5);
		  				lp3.height = (int) (LZX_Constant.SCREENHEIGHT * (MENU));
		  				mAllMenus.setLayoutParams(lp3);
		  				menuHome.setClickable(true);
		  				
		  				hideAllMenu();
		  				
		  				mAllMenus.clearAnimation();
		  			}    
		  		});
		  		view.startAnimation(translateAnimation);  
		  	}
		  	
		  	/**
		  	 * Reads the bound flag fresh each time: when bound it offers the unbind dialog, and
		  	 * when unbound it starts authorization.
		  	 */
		  	protected void boundSina() {
		  		hasBoundSina = settings.getBoolean("bound_sina", false);
		  		if(hasBoundSina) {
		  			showDialog();
		  		} else {
		  			boundSocial();
		  		}
		  	}

		      /**
		       * Authorization result. Success stores the bound flag, follows the fixed account
		       * through createFriend with listener2, and switches the icon; failure stores false.
		       */
		      private IWebListener listener = new IWebListener() {

		          @Override
		          public void success() {
		              settings.edit().putBoolean("bound_sina", true).commit();
		              toast("绑定成功！");
		              SinaWeiboShare.createFriend(HomeActivity.this, "ExampleOfficial", listener2);
		              menuSina.setImageResource(R.drawable.already_attach_weibo);
		          }

		          @Override
		          public void fail() {
		              Log.i(TAG, "抱歉，绑定失败...");
		              settings.edit().putBoolean("bound_sina", false).commit();
		              toast("抱歉，绑定失败...");
		          };
		      };
		      
		      /**
		       * Result of the follow request; both outcomes are only logged.
		       */
		      public IWebListener listener2 = new IWebListener() {

		          @Override
		          public void success() {
		              Log.d(TAG, "新浪微博关注成功");
		          }

		          @Override
		          public void fail() {
		              Log.d(TAG, "新浪微博关注失败");
		          };
		      };
		      
		      public void boundSocial() {
		    	  
		    	  SinaWeiboShare.authorize(HomeActivity.this, listener);
		      }
		      
		      /**
		       * Built once on first use and reused on later calls.
		       */
		      public void showDialog() {
		    	  if(unBoundDialog == null) {
		    		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		  builder.setTitle(getString(R.string.unbound));
		    		  builder.setNegativeButton(getString(R.string.cancel), null);
		    		  builder.setPositiveButton(getString(R.string.OK),unBindListener);
		    		  unBoundDialog = builder.create();
		    	  }
		    	  
		    	  unBoundDialog.show();
		      }
		      
		      /**
		       * Built lazily like unBoundDialog; it shows a message with one OK button that simply
		       * closes it.
		       */
		      @Override
		      public void notFound() {
		    	  if(unFoundDialog == null) {
		    		  unFoundDialog = new AlertDialog.Builder(this)
		    		  .setTitle(getString(R.string.video_local_not_found))
		    		  .setPositiveButton(getString(R.string.OK), null)
		    		  .create();
		    	  }
		    	  unFoundDialog.show();
		      }
		      
		      /**
		       * A confirmed unbind logs out the share token, stores the unbound flag and restores
		       * the attach icon.
		       */
		      private DialogInterface.OnClickListener unBindListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShareTokenManager.logoutSina(HomeActivity.this);
			  			settings.edit().putBoolean("bound_sina", false).commit();
			  			menuSina.setImageResource(R.drawable.attach_weibo);
					}
				};
		    
			/**
			 * Bound to the main looper. It receives the list fetched by getMoreMovie and starts
			 * downloads until list size plus started downloads reaches three. With one movie held
			 * and four received, only the first two are downloaded; with three held, none are.
			 * task also uses it for retries, and onBackPressed for its reset.
			 */
			public Handler handler = new Handler(Looper.getMainLooper()){
		      		@SuppressWarnings("unchecked")
					@Override
		      		public void handleMessage(Message msg) {
		      			// Unchecked cast, so msg.obj must be an ArrayList of Info_Movie.
		      			ArrayList<Info_Movie> list = (ArrayList<Info_Movie>) msg.obj;
		      			
		      			int haveDownloaded = moliheList.size();
		      			for(int i = 0;i<list.size()&&haveDownloaded<3;i++,haveDownloaded++) {
		      				Info_Movie info = list.get(i);
		      				MoliheService.download(info);
		      			}
		      		}
		      	};
		      	
	    /**
	     * msg.what is the share type and msg.obj the movie. Any still-queued message of the same
	     * type is dropped first, so repeated taps open one share screen.
	     */
	    public Handler shareHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            removeMessages(msg.what);
	            int type = msg.what;
	            Info_Movie movie = (Info_Movie) msg.obj;
	            gotoShareActivity(type, movie);
	        }
	    };
		      	
	    /**
	     * Looks up currentPostId in the list and, if it is absent, falls back to the mMovie of the
	     * selected page. The dialog appears only when that movie has a sharelink; otherwise
	     * nothing is shown.
	     */
	    public void share(View view) {
	    	int id = 0;
			boolean hasView = false;
			for(int i=0;i<moliheList.size();i++) {
				if(moliheList.get(i).postId.equals(currentPostId)) {
					id = i;
					hasView = true;
				}
			}
			hasBoundSina = settings.getBoolean("bound_sina", false);
			if(hasView) {
				Info_Movie movie = moliheList.get(id);
				if(movie.sharelink!=null) {
		    		new ShareDialog(this, shareHandler, movie,hasBoundSina).show();
		    	}
			} else {
				if (selectViewNum == 0) {
					Info_Movie movie = ItemActivity1.mMovie;
					if(movie.sharelink!=null) {
			    		new ShareDialog(this, shareHandler, movie,hasBoundSina).show();
			    	}
		    	} else if (selectViewNum == 1) {
		    		Info_Movie movie = ItemActivity2.mMovie;
		    		if(movie.sharelink!=null) {
		        		new ShareDialog(this, shareHandler, movie,hasBoundSina).show();
		        	}
		    	} else if (selectViewNum == 2) {
		    		Info_Movie movie = ItemActivity3.mMovie;
		    		if(movie.sharelink!=null) {
		        		new ShareDialog(this, shareHandler, movie,hasBoundSina).show();
		        	}
		    	}
			}
	    	
	    }
	    
	    /**
	     * Builds the share screen's extras. The title is cut to the text between 《 and 》 when the
	     * closing mark comes after the opening one, so "Watch《Film》now" gives "Film"; without a
	     * closing mark the full title is kept.
	     */
	    public void gotoShareActivity(int type, Info_Movie movie) {
	        String title = movie.title;
	        if(movie.title.indexOf("《")>=0) {
	        	int i = movie.title.indexOf("《");
	        	int j = movie.title.indexOf("》");
	        	if(j > i) {
	        		title = movie.title.substring(i+1, j);
	        	}
	        }
	        
	        // The content joins the short title, the video link and the page link
	        // LZX_Constant.VMOVIE/postId, followed by the app's fixed tag.
	        String content = title
	        		+ " … " + movie.videolink
            + " … " + LZX_Constant.VMOVIE
            + "/" + movie.postId
            + " " + "（分享自#魔力盒# Android客户端）";
	        
	        String image = AsyncImageLoader.getSdcardPath(movie.thumbnail);
	        String link = LZX_Constant.VMOVIE + "/" + movie.postId;
	        
	        Intent intent = new Intent(this, ShareActivity.class);
	        intent.putExtra("image", image);
	        intent.putExtra("downloadPic", movie.downloadPic);
	        intent.putExtra("content", content);
	        intent.putExtra("title", movie.title);
	        intent.putExtra("description", movie.short_Description);
	        intent.putExtra("type", type);
	        intent.putExtra("link", link);
	        intent.putExtra("imageUrl", movie.thumbnail);
	        intent.putExtra("videoUrl", movie.shareVideo);
	        intent.putExtra("videolink",movie.videolink);
	        intent.putExtra("weixin", movie.sharelink);
	        
	        // If reading movie.share throws, for example when it is null, the extras already put
	        // stay, the rest are skipped, and the share screen still opens.
	        try {
	        intent.putExtra("sweibo", movie.share.sweibo);
	        intent.putExtra("tweibo", movie.share.tweibo);
	        intent.putExtra("qq", movie.share.qq);
	        intent.putExtra("qzone", movie.share.qzone);
	        intent.putExtra("renren", movie.share.renren);
	        }catch (Exception e) {
	        }
	        startActivity(intent);
	    }
		      	
		/**
		 * Delete action for the current page, always confirmed by a dialog.
		 */
		public void delete(View view) {
			deleteItem(currentPostId,true);
		}
		
		/**
		 * Set by the first back press and reset by handler after 2000 ms; a second press while it
		 * is set lets the default back handling exit.
		 */
		boolean out = false;

		@Override
		public void onBackPressed() {
			// onKeyDown consumes back while the menu is open, so this runs only with the menu
			// closed.
			if (out) {
				super.onBackPressed();
			} else {
				toast("再按一次退出魔力盒");
		        out = true;
		        handler.postDelayed(new Runnable() {
		 			@Override
		 			public void run() {
		 				out = false;
		 			}
		 		}, 2000);
			}
		}
		
		/**
		 * Stored by the confirm button in afterFinishMovie; false until then.
		 */
		public boolean isAutoDelete() {
			return Helper.settings.getBoolean("molihe_auto_delete", false);
		}
		
		/**
		 * Waits 800 ms, then asks whether to delete the finished movie. Confirming stores the
		 * auto-delete flag and deletes currentPostId without a second dialog; canceling changes
		 * nothing.
		 */
		public void afterFinishMovie() {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(HomeActivity.this)
					.setTitle("是否删除已看完的影片？")
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Helper.settings.edit()
							.putBoolean("molihe_auto_delete", true).commit();
							deleteItem(currentPostId,false);
						}
					})
					.setNegativeButton(R.string.cancel,null).show();
				}
			}, 800);
		}
		
		public void resumeDownload() {
			startMoliheService();
		}
		
		/**
		 * Returns false so the broadcast receiver can assign the result straight to hasWifi; it
		 * also notifies and saves download progress.
		 */
		protected boolean noWifiToast() {
			Toast.makeText(this, "wifi断开，下载停止！", Toast.LENGTH_LONG).show();
			MoliheRegister.sendNoWifiNoti();
			putBarPreferences();
			return false;
		}
		
		/**
		 * Saves progress, shows a warning that only dismisses, and returns false like noWifiToast.
		 */
		protected boolean weakWifiToast() {
			putBarPreferences();
			new AlertDialog.Builder(this)
			.setMessage("当前wifi信号不佳！请您在信号良好时再次启动魔力盒！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return false;
		}
		
		
		/**
		 * Each line commits separately, so the three keys are written one at a time;
		 * reBarPreferences writes the same keys as 0.
		 */
		public void putBarPreferences() {
			barPreferences.edit().putInt("progressBar_1", progressNum_1).commit();
			barPreferences.edit().putInt("progressBar_2", progressNum_2).commit();
			barPreferences.edit().putInt("progressBar_3", progressNum_3).commit();
		}
		
		public void reBarPreferences() {
			barPreferences.edit().putInt("progressBar_1", 0).commit();
			barPreferences.edit().putInt("progressBar_2", 0).commit();
			barPreferences.edit().putInt("progressBar_3", 0).commit();
		}
		
		/**
		 * Returns false; the receivers ignore the result.
		 */
		protected boolean onSdCardToast() {
			Toast.makeText(this, "检测不到SD卡", Toast.LENGTH_LONG).show();
			return false;
		}
		
		 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // SSO 授权回调
	        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
	        SinaWeiboShare.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
		 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back with the menu open closes the menu and consumes the key, so the exit logic in
			// onBackPressed does not run. The menu key toggles the menu, and other keys go to the
			// default handling.
			if(mMenuIsOpen&&keyCode==KeyEvent.KEYCODE_BACK){
				Log.i(TAG, "HomeActivity.java >>>>> KEYCODE_BACK is pressed");

				textView.setVisibility(View.GONE);
				closeMenuAnimation(mAllMenus);
				endMenuAnimation(homeButton);
				//返回按键判断结束动画执行
				ItemActivity1.endTitleAnimation(HomeActivity.currentPostId);
				ItemActivity2.endTitleAnimation(HomeActivity.currentPostId);
				ItemActivity3.endTitleAnimation(HomeActivity.currentPostId);

				mMenuIsOpen=false;
				return true;
			}else if(keyCode==KeyEvent.KEYCODE_MENU){
				controlMenuHome();
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		
		/**
		 * Scans every network the system reports and returns true for the first one typed "WIFI"
		 * that is connected; a null service or list gives false.
		 */
		public static boolean isWiFiActive(Context inContext) {
		    Context context = inContext.getApplicationContext();
		    ConnectivityManager connectivity = (ConnectivityManager) context
		                    .getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (connectivity != null)
		    {
		        NetworkInfo[] info = connectivity.getAllNetworkInfo();
		        if (info != null) {
		            for (int i = 0; i < info.length; i++) {
		                if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
		                    return true;
		                }
		            }
		        }
		    }
		    return false;
		}
		
		/**
		 * Only the OK button closes this dialog, because back and outside taps are disabled.
		 */
		protected void showStopDialog() {
			Dialog stopDialog = new AlertDialog.Builder(this)
			.setMessage("暂时无法连接服务器，请稍后再试！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			stopDialog.setCancelable(false);
			stopDialog.setCanceledOnTouchOutside(false);
			stopDialog.show();
		}
		
		/**
		 * Only pages with hasMovie false get a placeholder titled NOWIFI; pages with a movie are
		 * left as they are.
		 */
		protected void addNoWifiMovie() {
			if(!ItemActivity1.hasMovie||!ItemActivity2.hasMovie||!ItemActivity3.hasMovie) {
				if(!ItemActivity1.hasMovie) {
					Info_Movie movie1 = new Info_Movie();
					movie1.title = "NOWIFI";
					movie1.postId = "ItemActivity 1";
					ItemActivity1.reFresh(movie1);
				}
				if(!ItemActivity2.hasMovie) {
					Info_Movie movie2 = new Info_Movie();
					movie2.title = "NOWIFI";
					movie2.postId = "ItemActivity 2";
					ItemActivity2.reFresh(movie2);
				}
				if(!ItemActivity3.hasMovie) {
					Info_Movie movie3 = new Info_Movie();
					movie3.title = "NOWIFI";
					movie3.postId = "ItemActivity 3";
					ItemActivity3.reFresh(movie3);
				}
			}
		}
		
		/**
		 * Same as addNoWifiMovie but titled NOMOVIE; task uses it while the list has fewer than
		 * three entries.
		 */
		protected void addLackMovie() {
			if(!ItemActivity1.hasMovie) {
				Info_Movie movie1 = new Info_Movie();
				movie1.title = "NOMOVIE";
				movie1.postId = "ItemActivity 1";
				ItemActivity1.reFresh(movie1);
			}
			if(!ItemActivity2.hasMovie) {
				Info_Movie movie2 = new Info_Movie();
				movie2.title = "NOMOVIE";
				movie2.postId = "ItemActivity 2";
				ItemActivity2.reFresh(movie2);
			}
			if(!ItemActivity3.hasMovie) {
				Info_Movie movie3 = new Info_Movie();
				movie3.title = "NOMOVIE";
				movie3.postId = "ItemActivity 3";
				ItemActivity3.reFresh(movie3);
			}
		}
		
		/**
		 * Wi-Fi disabled stores false in hasWifi, saves page contents and hides the dot
		 * animations. Wi-Fi enabled after a loss schedules the network check in MoliheRegister
		 * 10*1000 = 10,000 ms later. The auto-delete action starts afterFinishMovie.
		 */
		private BroadcastReceiver myReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG,"BroadcastReceiver getAction >>>>> " + intent.getAction());
				if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
					switch(wifiState) {
					case WifiManager.WIFI_STATE_DISABLING:
						break;
					case WifiManager.WIFI_STATE_DISABLED:   
						hasWifi = noWifiToast();
						saveCurrentMoviePos();
						hideDotGif();
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						Log.i(TAG,"############# checkWifiNetworkInfo ing ##############");
						if(!hasWifi) {
							MoliheRegister.netHandler.postDelayed(MoliheRegister.netRunnable, 10*1000);
						}
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						break;
					default:
						break;
					}
				} else if(intent.getAction().equals("ACTION_AUTO_DELETE_MOVIE")) {
					afterFinishMovie();
				} else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					onSdCardToast();
				}
				
			}
			
		};
		
		/**
		 * Receives the media actions with a file: URI; only unmount shows the toast, while eject
		 * and removal are just logged.
		 */
		private BroadcastReceiver myReceiver2 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG,"myReceiver2 getAction >>>>> " + intent.getAction());
				if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					onSdCardToast();
				}
			}
			
		};
		
		public void hideDotGif() {
			ItemActivity1.hideDotGif();
			ItemActivity2.hideDotGif();
			ItemActivity3.hideDotGif();
		}
		
		public void showDotGif() {
			ItemActivity1.showDotGif();
			ItemActivity2.showDotGif();
			ItemActivity3.showDotGif();
		}
		
		/**
		 * Writes each page's postId under view_1 to view_3, or "false" when its hasMovie is false;
		 * getCurrentMoviePos and initViewPager read them back.
		 */
		public void saveCurrentMoviePos() {
			Log.d(TAG, "##ItemActivity1.hasMovie >>>>>>>>>>>>>>>>>>>>>> "+ItemActivity1.hasMovie);
			Log.d(TAG, "##ItemActivity2.hasMovie >>>>>>>>>>>>>>>>>>>>>> "+ItemActivity2.hasMovie);
			Log.d(TAG, "##ItemActivity3.hasMovie >>>>>>>>>>>>>>>>>>>>>> "+ItemActivity3.hasMovie);
			
			if(ItemActivity1.hasMovie) {
				settings.edit().putString("view_1", ItemActivity1.mMovie.postId).commit();
			} else {
				settings.edit().putString("view_1", "false").commit();
			}
			if(ItemActivity2.hasMovie) {
				settings.edit().putString("view_2", ItemActivity2.mMovie.postId).commit();
			} else {
				settings.edit().putString("view_2", "false").commit();
			}
			if(ItemActivity3.hasMovie) {
				settings.edit().putString("view_3", ItemActivity3.mMovie.postId).commit();
			} else {
				settings.edit().putString("view_3", "false").commit();
			}
		}
		
		/**
		 * Loaded by getCurrentMoviePos just before initViewPager uses them.
		 */
		private String viewPostId_1;
		private String viewPostId_2;
		private String viewPostId_3;
		
		public void getCurrentMoviePos() {
			viewPostId_1 = settings.getString("view_1", "false");
			viewPostId_2 = settings.getString("view_2", "false");
			viewPostId_3 = settings.getString("view_3", "false");
		}
		
		/**
		 * Computes the picture cache size before asking; the size shown covers pictures only,
		 * though confirming cleans both folders.
		 */
		public void homeClean() {
			String size = getFile(LZX_Constant.BASE_PIC_PATH);
			new AlertDialog.Builder(this)
			.setTitle("确定清除 " + size + " 缓存吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cleanFile(LZX_Constant.BASE_PIC_PATH, LZX_Constant.BASE_MOV_PATH);
				}
			})
			.setNegativeButton("取消", null)
			.show();
		}
		
		/**
		 * Two background threads each delete files not in use. Pictures named as a page's picName
		 * are kept, and so are movies whose name before the last dot equals a page's postId plus
		 * title, so postId "123" and title "Foo" keep "123Foo.mp4". A missing folder yields a null
		 * listing, and that thread returns.
		 */
		public void cleanFile(final String pathPic,final String pathMov) {
			Thread thread  = new Thread(new Runnable() {

				@Override
				public void run() {
					File file = new File(pathPic);
					 
				    File[] files = file.listFiles();
				    if(files == null) {
				    	return;
				    }
				    for(int i=0;i<files.length;i++) {
				    	String name = files[i].getName();
				    	if(!name.equals(ItemActivity1.picName)&&!name.equals(ItemActivity2.picName)&&!name.equals(ItemActivity3.picName)) {
				    		files[i].delete();
				    	}  
				    }
				}
			});
			thread.start();
			Thread thread2  = new Thread(new Runnable() {

				@Override
				public void run() {
					File file = new File(pathMov);
					 
					File[] files = file.listFiles();   
					if(files == null) {
						return;
					}
				    for(int i=0;i<files.length;i++) {
				    	String name = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
				    	if(!name.equals(ItemActivity1.mMovie.postId+ItemActivity1.mMovie.title)&&!name.equals(ItemActivity2.mMovie.postId+ItemActivity2.mMovie.title)&&!name.equals(ItemActivity3.mMovie.postId+ItemActivity3.mMovie.title)) {
				    		files[i].delete();
				    	} 
				    }
				}
			});
			thread2.start();
		}
		
		/**
		 * Sums the lengths of the folder's direct entries and reports whole megabytes, so
		 * 5,500,000 bytes gives 5 M. A missing folder is created first, and any exception returns
		 * "0 M".
		 */
		public String getFile(String path) {
			String msg = "0 M";
			try{
				long size=0;       
				File folder = new File(path);
				if(!folder.exists()) {
					folder.mkdirs(); // if folder not exists, make dirs
				}
					
				for(File f:folder.listFiles()){
					size+=f.length();
				}
				
				msg = (size/1024/1024)+" M";
				return msg;
			}catch(Exception e){}
			return msg;
		}
		
		/**
		 * Saves progress and page contents first, because killProcess ends the process before
		 * super.finish is reached.
		 */
		@Override
		public void finish() {
			putBarPreferences();
			saveCurrentMoviePos();
			
			DownloadService.clearNotification();
			AsyncImageLoader.recycle();
			
			System.gc();
			System.runFinalization();
			
			MoliheRegister.unRegister();
			int pid = android.os.Process.myPid();
			unregisterReceiver(myReceiver);
			unregisterReceiver(myReceiver2);
			Log.i("close","finish 全部退出");
			android.os.Process.killProcess(pid);
			
			super.finish();
		}
	    
	    @Override
		protected void onDestroy() {
			// Same shutdown as finish: state is saved and receivers are unregistered before the
			// process is killed.
			saveCurrentMoviePos();
			
			DownloadService.clearNotification();
			AsyncImageLoader.recycle();
			putBarPreferences();
			
			MoliheRegister.unRegister();
			unregisterReceiver(myReceiver);
			unregisterReceiver(myReceiver2);
			Log.i("close","onDestroy 全部退出");
			
			System.gc();
			System.runFinalization();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			
			super.onDestroy();
		}
	    
		/**
		 * When none of the three download slots reports "RUNNING" while Wi-Fi is on, marks
		 * downloads paused and hands over to MoliheRegister.reCreateAction.
		 */
		public static void reCreateAction() {
			if(!isDLNum_1.equals("RUNNING") && !isDLNum_2.equals("RUNNING") && !isDLNum_3.equals("RUNNING") && hasWifi) {
				Log.d(TAG,"下载超时！");
				downloadPause = true;
				MoliheRegister.reCreateAction();
			}
		}
		
		/**
		 * Makes the four items visible and clickable; hideAllMenu uses INVISIBLE, which keeps
		 * their layout space, and disables clicks.
		 */
		public void showAllMenu() {
			menuSina.setVisibility(View.VISIBLE);
			menuClean.setVisibility(View.VISIBLE);
			menuSuggest.setVisibility(View.VISIBLE);
			menuAbout.setVisibility(View.VISIBLE);
			menuSina.setClickable(true);
			menuClean.setClickable(true);
			menuSuggest.setClickable(true);
			menuAbout.setClickable(true);
		}
		
		public void hideAllMenu() {
			menuSina.setVisibility(View.INVISIBLE);
			menuClean.setVisibility(View.INVISIBLE);
			menuSuggest.setVisibility(View.INVISIBLE);
			menuAbout.setVisibility(View.INVISIBLE);
			menuSina.setClickable(false);
			menuClean.setClickable(false);
			menuSuggest.setClickable(false);
			menuAbout.setClickable(false);
		}
		
		/**
		 * Status 0 stores hasUpdate true together with the offered version, status 1 stores false,
		 * and other statuses leave settings unchanged.
		 */
		UmengUpdateListener updateListener = new UmengUpdateListener() {
    	      @Override    
    	      public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {    
    	          switch (updateStatus) {    
    	          case 0:
    	        	  settings.edit().putBoolean("hasUpdate", true).commit();
    	        	  settings.edit().putString("UpdateVersion",updateInfo.version).commit();
    	            break;    
    	          case 1:
    	        	  settings.edit().putBoolean("hasUpdate", false).commit();
    	            break;    
    	          }    
    	      }
		};
		
		@Override
		protected void onResume() {
			super.onResume();
			// While the screen is in front no notifications are wanted, and the no-Wi-Fi one is
			// removed; onPause sets the flag back.
			LZX_Constant.sendNoti = false;
			MoliheRegister.removeNoWifiNoti();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			LZX_Constant.sendNoti = true;
		}
		
}
