/*
 * Runs the home screen: a pager of movie cards whose data lives in the static arrays on Helper
 * (itemCards, infoMovies, viewJsons, localPaths), indexed by card slot, plus a slide-out menu and
 * the like, share and delete buttons. setZalnenoInfo rebuilds one slot from the JSON string stored
 * in Helper.settings and falls back to a placeholder movie when that JSON is missing, unreadable
 * or duplicates another slot. Deleting a card clears its stored JSON and file and asks
 * MoliheService to download a new one. The host activity, HTTP callbacks and broadcasts reach this
 * fragment through Handler fields and receivers. The static flags shareIntercept and shareFalg
 * pause a card's post-play countdown while a share is in progress and restart it afterwards.
 * onAttach must run before onCreateView, because initView works on the activity saved there.
 */
package com.zalneno.magicbox.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.LikeActivity;
import com.zalneno.magicbox.UI.act.WelcomeActivity;
import com.zalneno.magicbox.UI.adapter.MyPagerAdapter;
import com.zalneno.magicbox.UI.view.MyShareDialog;
import com.zalneno.magicbox.base.ErrorLog;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.db.DataDbManager3;
import com.zalneno.magicbox.find.ActivityComment;
import com.zalneno.magicbox.http.AsyncImageLoader;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.info.Info_Realstatus;
import com.zalneno.magicbox.new2.Like;
import com.zalneno.magicbox.service.MoliheService;
import com.zalneno.magicbox.share.socail.MoliheShareUtil;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.FirstUseUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.LoginGuideSharePreferencesManager;
import com.zalneno.magicbox.util.MoliheRegister;
import com.zalneno.magicbox.util.MyTipUtil;
import com.zalneno.magicbox.util.MyWebViewActivity;
import com.zalneno.magicbox.util.NetWorkUtil;
import com.zalneno.magicbox.util.RealstatusUtil;
import com.zalneno.magicbox.util.StorageUtil;
import com.zalneno.magicbox.util.UmengParamUtil;
import com.zalneno.magicbox.video.VideoViewVitamio;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the three card buttons that initView registers with
 * this (home_share, home_like and home_delete). Layout and menu taps go to the separate
 * onClickListener field.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "HomeFragment";
    /**
     * Broadcast action that onCreateView registers LikeBroadCast for. Senders add the extras
     * movieId, moviejson, ischagelike and fromLike.
     */
    public static final String LIKEACTION = "likeaction";
    /**
     * Index of the page shown in the pager, set by onPageSelected. It is static, so it outlives
     * this fragment instance; initViewPager restores the pager to it and onDestroy resets it to 0.
     */
    public static int selectViewNum;
    private static final int MSG_STATE_CHANGE = 0;
    public static String currentId; 

	/**
	 * Fractions of LZX_Constant.SCREENHEIGHT that initNormal uses for the top and bottom bars. On
	 * a 1920 px tall screen TOP gives 192 px and BOTTOM gives 384 px.
	 */
	private static final float TOP = 0.1f;
	private static final float BOTTOM = 0.2f;
	private static final float BOTTOM_1920 = 0.2f;
	private static final float BOTTOM_M3 = 0.175f;
	/**
	 * START, END and MENU are not final because hasSmartBar replaces them with the *_MX2 or *_MX3
	 * values when Build.DEVICE matches. Being static, the new values stay for the rest of the
	 * process.
	 */
	private static float START = 0.475f;
	private static float END = 1.275f;
	private static float MENU = 0.35f;
	private static final float START_MX2 = 0.7f;
	private static final float END_MX2 = 1.5f;
	private static final float MENU_MX2 = 0.3f;
	private static final float START_MX3 = 0.575f;
	private static final float END_MX3 = 1.375f;
	private static final float MENU_MX3 = 0.33f;

	/**
	 * Shared listener for social auth callbacks. Its error and cancel paths restart the paused
	 * card countdowns, as onResume does.
	 */
	protected static final SocializeListeners.UMAuthListener AuthListener = new AuthListeners();

    /**
     * Cached copy of the "Article" preference, read in initView with "NULL" when the key is
     * absent. articleHandler writes that preference.
     */
    public static String mArticle = "NULL";
    
    /**
     * shareIntercept is 1 while a share dialog or board is open or a share button was just
     * pressed, and 0 otherwise. shareFalg becomes true when onResume or AuthListeners has already
     * restarted the countdowns, so ShareListener does not restart them again.
     */
    private static boolean shareFalg = false;
    private static int shareIntercept = 0;

    private static boolean bln_loop = true;
    private static Thread mThread;
	
	public ViewPager viewPager;
	MyPagerAdapter adapter;
	View rootView;
	ActivityHomeNew activity;
	
	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout viewPagerContainer;
	private RelativeLayout slideTips;

	private LinearLayout homeButton;
	private LinearLayout mAllMenus;

	private ImageView menuHome;
	private TextView menu_like;
	private TextView menuShareApp;
	private TextView menuClean;
	private TextView menuAbout;
	private TextView menuSuggest;

    private ImageView home_like;
	private ImageView homeDelete;
	private ImageView homeShare;
    private ImageView img_home_yearsummary;
	private ImageView shareTipView;
	private ImageView transView;
	
	private Dialog mPromptDialog;
	public Dialog unBoundDialog;
	public MyShareDialog myShareDialog;
	public OnMyShowListener onShowListener;
	/**
	 * Whether the slide-out menu is open. Toggled by controlMenuHome and cleared by a tap on
	 * pager_layout.
	 */
	private boolean mMenuIsOpen = false;
	
	private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Fades each thumbnail in the first time its URI is shown. Later displays of the same URI
     * appear without animation.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ShareListener shareListener = new ShareListener();
	private OpenShareListener openShareListener = new OpenShareListener();

	private Context context;
    private FeedbackAgent agent;
    private LikeBroadCast likeBroadCast;
	
	/**
	 * firstTime (ms) and count hold the tap-burst state of getCardJson.
	 */
	private long firstTime = 0;  
	private int count = 0;

	/**
	 * Fields of the notice JSON that isShowWarning parses and warningListener reads when the
	 * notice is dismissed.
	 */
	private String MsgNo;
	private String MsgUrl;
	private String MsgBody;
	private String MsgType;

	/**
	 * Set from the extra of the latest like broadcast. The two post-like handlers read it when the
	 * server reply arrives, so it reflects whichever broadcast came last.
	 */
	private boolean fromLike;
	private boolean movieLike;

	boolean youkuDownloadStart = true;

	public Handler articleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to String, so a sender must put a String (or null) there. The value
			// is stored under "Article" for the next initView to pick up.
			String result = (String) msg.obj;
			Log.e(TAG, "getArticle result >>>> " + result);
			Helper.settings.edit().putString("Article", result).commit();
		}
	};

    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the card slot to rebuild.
			int selectNum = msg.what;
			setZalnenoInfo(selectNum);
		}
    };

    public Handler shareDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is the card slot whose share dialog was closed without sharing. A countdown in
			// state 1 or 2 is restarted and marked 2, which is the same resume step onResume
			// performs.
			int num = msg.arg1;
			shareIntercept = 0;
			if (Helper.itemCards[num].reCountDown == 1
					|| Helper.itemCards[num].reCountDown == 2) {
				Helper.itemCards[num].reCountDown = 2;
				Helper.itemCards[num].startCountDown();
			}
		}
	};

	/**
	 * Passed to the host activity in onAttach. what selects the action and arg1 carries the card
	 * slot: 1 plays it, 2 runs deleteItem with obj unboxed as the showDialog Boolean (so obj must
	 * be non-null), 3 rebuilds it, and 4 deletes it without a dialog.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("mHandler", "mHandler: " + msg.what);
				int num = msg.arg1;
				playVideo(num);
				break;
			case 2:
                int cardIndex = msg.arg1;
                boolean showDialog = (Boolean) msg.obj;
                deleteItem(cardIndex, showDialog, false);
                break;
            case 3:
                Log.i("mHandler", "mHandler: " + msg.what);
                cardIndex = msg.arg1;
                setZalnenoInfo(cardIndex);
                break;
            case 4:
                cardIndex = msg.arg1;
                delete(cardIndex, false);
                break;
            default:
                break;
            }
        }
    };

    private Handler controllYearsummaryIcon = new Handler(){
       @Override
      public void handleMessage(Message msg) {
           // Reply from HttpCenter.getHomeYearIconStatus, requested in onResume. arg1 == 1 shows
           // the year-summary icon and logs an event; any other value hides it.
           if(msg.arg1==1){
               img_home_yearsummary.setVisibility(View.VISIBLE);
				MobclickAgent.onEvent(context, "mainSummaryShowTime");
           }else{
               img_home_yearsummary.setVisibility(View.GONE);
           }
      }
    };

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

                case R.id.pager_layout:
                    // A tap on the pager area closes the menu only when it is open; otherwise the
                    // tap changes nothing here.
                    if (mMenuIsOpen) {
                        Log.i(TAG, "HomeFragment >>>>> hide_layout is pressed");
                        transView.setVisibility(View.GONE);
                        endMenuAnimation(homeButton);
                        endTitleAnimation();
                        mMenuIsOpen = false;
                    }
                    break;

				case R.id.first_layout:
					slideTips.setVisibility(View.GONE);
                    // Persists that the slide tip was dismissed under the key "first_v2".
                    Helper.settings.edit().putBoolean("first_v2", false).commit();
					break;

				case R.id.menu_home:
					Log.i(TAG, "HomeFragment >>>>> menu_home is pressed");
                    controlMenuHome();
					break;
                case R.id.menu_like:
                    Log.i(TAG, "HomeFragment >>>>> menu_like is pressed");
                    MobclickAgent.onEvent(context, "my_like");
                    startActivity(new Intent(activity, LikeActivity.class));
                    break;
				case R.id.menu_share_app:
					MobclickAgent.onEvent(context, "share_app");
					Log.i(TAG, "HomeFragment >>>>> menu_share_app is pressed");
                    break;

                case R.id.menu_clean:
                    Log.i(TAG, "HomeFragment >>>>> sina is pressed");
                    new AlertDialog.Builder(activity).setTitle("确定清除缓存吗？")
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cleanup walks directories, so it runs in clearCatchTask
                                    // off the main thread, and a toast appears once it finishes.
                                    new clearCatchTask().execute("clean");
                                }

                            }).setNegativeButton(R.string.cancel, null).show();
                    break;
                case R.id.menu_about:
                    MobclickAgent.onEvent(context, "about");
                    Log.i(TAG, "HomeFragment >>>>> about is pressed");
                    Intent intent = new Intent(activity, ActivityComment.class);
                    startActivity(intent);
                    break;

				default:
					Log.i(TAG, "HomeFragment >>>>> is error !!!");
					break;
			}
		}
	};

	// Marks a like as synced once the device-based post succeeded
	private Handler postLikebyDevice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When the last like broadcast had fromLike set, broadmovielike may post a cancel
			// without creating a local record, so the lookup is skipped to avoid reading a Like
			// that was never stored.
			if (!fromLike) {
				// arg1 is widened to long and used as the Like key. Clearing the need-to-post flag
				// records that the server has accepted this change.
				Long byid = (long) msg.arg1;
				Like postbydevicesuccess = DataDbManager3.loadLikebyId(byid);
				postbydevicesuccess.setDeviceneedtopost(false);
				DataDbManager3.updateLike(postbydevicesuccess);
			}
		}
	};

	// Marks a like as synced once the user-based post succeeded
	private Handler postLikebyUniqid = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!fromLike) {
				Long byid = (long) msg.arg1;
				Like postbyUniqidSuccess = DataDbManager3.loadLikebyId(byid);
				postbyUniqidSuccess.setUniqidneedtopost(false);
				DataDbManager3.updateLike(postbyUniqidSuccess);
			}
		}
	};

	private DialogInterface.OnClickListener unBoundListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
		}
	};

	public Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops any other queued message with the same what, so the latest share request of
			// each type is the only one handled. what is the share type and obj is the Info_Movie.
			removeMessages(msg.what);
			Info_Movie movie = (Info_Movie) msg.obj;
			int type = msg.what;
			MobclickAgent.onEvent(context, "share_video");
			gotoShareActivity(type, movie);
		}
	};

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "BroadcastReceiver_1 getAction >>>>> " + intent.getAction());
			// Every action reads its card slot from an extra and checks it with isCardIndex, so
			// the -1 default or an out-of-range value is ignored.
			if (intent.getAction().equals("ACTION_AUTO_DELETE_MOVIE")) {
				int num = intent.getIntExtra("SITE", -1);
				if (isCardIndex(num)) {
					afterFinishMovie(num);
				}
			} else if (!intent.getAction().equals("ACTION_CHANGE_YOUU_TO_DORRONO_DOWNLOAD")) {
				if (intent.getAction().equals("ACTON_DOWNLOAD_SPEED")) {
					int cardIndex = intent.getIntExtra("SITE", -1);
					if (isCardIndex(cardIndex)) {
						Helper.itemCards[cardIndex].speedTextView.setText(Helper.itemCards[cardIndex].nSpeed + "KB/s");
					}
				} else if (intent.getAction().equals("ACTON_UPDATE_CONTENT")) {
					int _newCommentCount = intent.getIntExtra("commentCount", 0);
					// A missing cardIndex extra defaults to 0, so the first card's comment count
					// is the one updated in that case.
					int _cardIndex = intent.getIntExtra("cardIndex", 0);
					if (isCardIndex(_cardIndex)) {
						Helper.itemCards[_cardIndex].commentNumTextView.setText("" + _newCommentCount);
					}
				}
			}
		}
	};

	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// Status 0 shows the update dialog and stores hasUpdate true along with the offered
			// version. Statuses 1 to 3 store false, and any other status leaves the stored flag
			// unchanged.
			switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(activity.getApplicationContext(), updateInfo);
					Helper.settings.edit().putBoolean("hasUpdate", true).commit();
					Helper.settings.edit().putString("UpdateVersion", updateInfo.version).commit();
					break;
				case 1:
					Helper.settings.edit().putBoolean("hasUpdate", false).commit();
					break;
				case 2:
					Helper.settings.edit().putBoolean("hasUpdate", false).commit();
					break;
				case 3:
					Helper.settings.edit().putBoolean("hasUpdate", false).commit();
					break;
				default:
					break;
			}
		}
	};

	View.OnClickListener shareClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			// Set before the share starts so that, when the user comes back from the share target,
			// onResume knows to restart the paused countdowns.
			shareIntercept = 1;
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
                case R.id.share_dialog_empty:
                    // Tapping the empty area of the dialog counts as closing without sharing. The
                    // slot saved on the dialog goes to shareDialogHandler, which resets
                    // shareIntercept and restarts that card's countdown.
                    Message msg = new Message();
                    msg.arg1 = myShareDialog.num;
                    shareDialogHandler.sendMessage(msg);
                    break;
				default:
					break;
			}
			// Runs after every branch, so any button press closes the dialog.
			myShareDialog.dismiss();
		}
	};

	View.OnClickListener warningListener = new View.OnClickListener () {
		@Override
		public void onClick(View paramDialog) {
			Helper.dlg.cancel();
			// Storing MsgNo as true stops isShowWarning from showing this notice again. MsgType
			// "2" also opens MsgUrl in the in-app web view.
			Helper.settings.edit().putBoolean(MsgNo, true).commit();
			if ("2".equals(MsgType)) {
				Intent intent = new Intent(context,MyWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("URL", MsgUrl);
				bundle.putString("title", "通知");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	// UIHandler，面向UI的Handler
    public Handler handlerWarning = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// This handler is bound to the main looper, so setOnlineParamsWarning can post from
			// any thread and the dialog is still built on the UI thread.
			isShowWarning();
		}
    };

	private BroadcastReceiver manualDelItemCardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			if (intent.getAction().equals("MANUALDELITEMCARD")) {
				int tempdelenum = intent.getIntExtra("num", 0);
				// Slot numbers that are out of range are dropped before any card is touched.
				if (!isCardIndex(tempdelenum)) {
					return;
				}
				Toast.makeText(context, context.getResources().getString(R.string.md5filedelcardtip),
						Toast.LENGTH_SHORT).show();
				// Reports the card's JSON before deleting it, because delete clears viewJsons for
				// that slot through setZalnenoInfo.
				postCardJsonexception(tempdelenum);
				Helper.itemCards[tempdelenum].timeView.setVisibility(View.VISIBLE);
				Helper.itemCards[tempdelenum].playerView.setVisibility(View.VISIBLE);
				if (MoliheRegister.activity != null) {
					// Passing isMd5Error true means delete skips the usual deletion report for
					// this slot.
					deleteItem(tempdelenum, false, true);
				}
			}
		}
	};

	private static boolean isCardIndex(int index) {
		// Guards indexes that come from broadcasts. It returns false for negatives, for values at
		// or beyond the array length, and before Helper.itemCards exists.
		return Helper.itemCards != null && index >= 0 && index < Helper.itemCards.length;
	}

	private Handler postCardJsonHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what 0 is taken as an accepted upload and thanks the user; any other value shows
			// nothing.
			if(msg.what == 0){
				Toast.makeText(context, "感谢您的参与^^", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Handler md5ErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Whatever the reply says, the saved error file is deleted, so the next onCreateView
			// does not upload the same report again.
			String errorFilePath = StorageUtil.getInstance().getCLEARMOVIE_PATH();
			File errorFile = new File(errorFilePath);
			if(errorFile.exists()){
				errorFile.delete();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		initView();
		likeBroadCast = new LikeBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LIKEACTION);
		// context is assigned inside initView, so this registration must come after it.
		// onDestroyView removes the receiver.
		context.registerReceiver(likeBroadCast, intentFilter);
		try {
			// An error report left on storage by an earlier run is uploaded when it is non-empty.
			// If reading it throws IOException, the trace is printed and the view is still
			// returned.
			String msdError =CommonUtil.getInstance()
					.readFileSdcardFile(StorageUtil.getInstance().getCLEARMOVIE_PATH());
			if (!TextUtils.isEmpty(msdError)) {
				HttpCenter.postCardjson(md5ErrorHandler, msdError);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rootView;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not ActivityHomeNew. Giving mHandler
		// to the activity lets it request play, delete and refresh actions by card slot.
		this.activity = (ActivityHomeNew) activity;
		this.activity.setHandler(mHandler);
	}

	private void initView() {
		// The order in this method matters. context must be set before any use of it. hasSmartBar
		// and getScreenSize must run before initNormal, which sizes bars from SCREENHEIGHT.
		// Helper.init runs before the first reads of Helper.settings and Helper.itemCards.
		context = activity;
		myShareDialog = new MyShareDialog(activity,shareDialogHandler);
		onShowListener = new OnMyShowListener();
        myShareDialog.setOnShowListener(onShowListener);
        myShareDialog.share_dialog_empty.setOnClickListener(shareClickListener);
		hasSmartBar();
		getScreenSize();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img)
		.showImageForEmptyUri(R.drawable.default_img)
		.showImageOnFail(R.drawable.default_img)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		homeShare = (ImageView) rootView.findViewById(R.id.home_share);
		homeDelete = (ImageView) rootView.findViewById(R.id.home_delete);
		home_like = (ImageView) rootView.findViewById(R.id.home_like);
		home_like.setOnClickListener(this);
		
		homeDelete.setOnClickListener(this);
		homeShare.setOnClickListener(this);
		Helper.init(context,3);
		mArticle = Helper.settings.getString("Article", "NULL");

		if(Helper.checkSDCard() == false){
			notFoundSdCard();
		}
		// Fills every card from its stored JSON before the pager is set up, so the first pages
		// drawn already have their data.
		for (int i = 0; i < Helper.itemCards.length; i++) {
			setZalnenoInfo(i);
			Log.i("initHome", "Helper.itemCards["+i+"] = "+Helper.itemCards[i].hasMovie);
		}
		initNormal();
        img_home_yearsummary = (ImageView) rootView.findViewById(R.id.home_img_yearsummary);

        initViewPager();
		// The loading prompt cannot be closed by back or by an outside tap; code has to dismiss
		// it.
		mPromptDialog = new AlertDialog.Builder(activity).setMessage(R.string.loading_tip).create();
		mPromptDialog.setCancelable(false);
		mPromptDialog.setCanceledOnTouchOutside(false);
		
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("ACTION_AUTO_DELETE_MOVIE");
		filter1.addAction("ACTION_YOUKU_DOWNLOAD_START");
		filter1.addAction("com.dorrono.youku.service.download.ACTION_DOWNLOAD_FINISH");
		filter1.addAction("ACTON_UPDATE_CONTENT");
		filter1.addAction("ACTON_DOWNLOAD_SPEED");
		// Registered on the activity, not on context, and removed again in onDestroy.
		activity.registerReceiver(myReceiver, filter1);
		IntentFilter filter_manual_delitemcard = new IntentFilter();
		filter_manual_delitemcard.addAction("MANUALDELITEMCARD");
		activity.registerReceiver(manualDelItemCardReceiver, filter_manual_delitemcard);
		//检测更新
		UmengUpdateAgent.update(activity);
		// With update-only-wifi and auto popup set, the check result also reaches updateListener,
		// which stores hasUpdate.
		UmengUpdateAgent.setUpdateOnlyWifi(true); //只有wifi时才能自动检查更新
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(updateListener);
		MobclickAgent.updateOnlineConfig(activity);
		String _QAString = MobclickAgent.getConfigParams(context, "setIntentForQA");
		if(!TextUtils.isEmpty(_QAString)){
			Helper.setIntentForQA = _QAString;
		}
		agent = new FeedbackAgent(activity);
        agent.openFeedbackPush();
		
		/* 开启推送 */
		PushAgent.getInstance(activity).enable();
		agent.sync();
		MyTipUtil.getInstance().showclicknowifi(context);
		// Starting the service is handed to an AsyncTask so it runs off the main thread.
		new startServiceTask().execute();
		StorageUtil.hideMideaFiles(activity);
	}
	
    public void initViewPager() {  
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPagerContainer = (RelativeLayout) rootView.findViewById(R.id.pager_layout);
        
        homeButton = (LinearLayout) rootView.findViewById(R.id.home_button);  		

        // The adapter is created only once per fragment instance, so a second call keeps the
        // existing pages.
        if (adapter == null) {
            adapter = new MyPagerAdapter();
            viewPager.setAdapter(adapter);
        }
        
		// Keeps up to three pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(3);

		viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
		MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
		viewPager.setOnPageChangeListener(myOnPageChangeListener);
		
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the surrounding container are passed to the pager, so swipes that
                // start outside the pager's own bounds still change pages.
                return viewPager.dispatchTouchEvent(event);
            }
        });
		// Restores the page saved in the static selectViewNum.
		viewPager.setCurrentItem(selectViewNum);
		
		PushAgent.getInstance(activity).onAppStart();
    }
    
	/**
	 * Sizes the top and bottom bars from screen height. Model checks run last, so they override
	 * the 1920 px rule. On a 1920 px screen, bottom is 384 px by default, 345 px (1920 × 0.18,
	 * truncated) when the model contains SM705, and 336 px (1920 × 0.175) for the listed model
	 * substrings.
	 */
	public void initNormal() {
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);


		ViewGroup.LayoutParams topParams = topLayout.getLayoutParams();
		topParams.height = (int) (LZX_Constant.SCREENHEIGHT * TOP);
		topLayout.setLayoutParams(topParams);
		ViewGroup.LayoutParams bottomParams = bottomLayout.getLayoutParams();
		bottomParams.height = (int) (LZX_Constant.SCREENHEIGHT * BOTTOM);

        String _phoneModel = Build.MODEL;
        if(LZX_Constant.SCREENHEIGHT >=1920){
            bottomParams.height = (int) (LZX_Constant.SCREENHEIGHT * BOTTOM_1920);
            if(_phoneModel.contains("SM705")){
                bottomParams.height = (int) (LZX_Constant.SCREENHEIGHT * 0.18);
            }
        }
        if(_phoneModel.contains("MX2") || _phoneModel.contains("MX4") || _phoneModel.contains("MX5")
                || _phoneModel.contains("m2 note") || _phoneModel.contains("MI 3")
                || _phoneModel.contains("MI 3C"))
        {
            Log.i(TAG, "MODEL1: " + Build.MODEL);
            bottomParams.height = (int) (LZX_Constant.SCREENHEIGHT * BOTTOM_M3);
        }
        Log.i(TAG, "MODEL2: " + Build.MODEL);

        //END OF setting bottomLine height

		bottomLayout.setLayoutParams(bottomParams);
		bottomLayout.setOnClickListener(onClickListener);

        topLayout.setOnClickListener(onClickListener);

		topLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// Returning false leaves the long click unconsumed, so the normal click handling
				// can still follow it.
				postCardJson();
				return false;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment"); // 统计页面

		// Helper.alive stays true between onResume and onPause.
		Helper.alive = true;
		
		Log.e(TAG, "olaf   onResumeonResumeonResumeon shareIntercept >> " + shareIntercept);
		
		// shareIntercept still 1 here means the user left for a share target and came back. Cards
		// 0 to 2 that are in countdown state 1 or 2 restart, and shareFalg tells ShareListener
		// that this restart has already happened.
		if (shareIntercept == 1) {
			for (int i = 0; i < 3; i++) {
				if (Helper.itemCards[i].reCountDown == 1
						|| Helper.itemCards[i].reCountDown == 2) {
					Helper.itemCards[i].reCountDown = 2;
					Helper.itemCards[i].startCountDown();
					Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>. onResume");
				}
			}
			shareFalg = true;
			shareIntercept = 0;
		}
		
		// Refreshes the like icon in case likes changed on another screen.
		checkLike(selectViewNum);
		boolean isFirstClickIcon=Helper.settings.getBoolean(LZX_Constant.ISFIRSTCLICKICON, true);
		// The server is asked about the year-summary icon only while LZX_Constant.ISFIRSTCLICKICON
		// is still true; otherwise the icon stays hidden.
		if(isFirstClickIcon){
			HttpCenter.getHomeYearIconStatus(controllYearsummaryIcon);
		}else{
			img_home_yearsummary.setVisibility(View.GONE);
		}
	}
	
	public void getCardJson() {
		// Counts taps that land within 2000 ms of the burst's first tap, capped at 10. For
		// example, taps at t, t+500 and t+1500 raise count to 2. A tap at t+2600 only moves
		// firstTime, and count is never reset here.
		long secondTime = System.currentTimeMillis();  
        if (secondTime - firstTime > 2000) {
        	firstTime = secondTime;
        } else {
        	if(count > 9){
        		
        	}else {
				count++;
			}
        }
	}
	
	protected void goSuggest() {
		// Opens the app's store page. Any exception, such as no app able to handle the market URI,
		// is silently ignored.
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	protected void controlMenuHome() {
		// Closing also hides transView, while opening leaves it unchanged. Both directions update
		// mMenuIsOpen after starting the animations.
		if(mMenuIsOpen){
			MobclickAgent.onEvent(context, "hide_menu");
			transView.setVisibility(View.GONE);
			endMenuAnimation(homeButton);
			endTitleAnimation();
			mMenuIsOpen = false;
		}else {
			MobclickAgent.onEvent(context, "open_menu");
			startMenuAnimation(homeButton);
			startTitleAnimation();
	        mMenuIsOpen = true;
		}
	}

	private void startMenuAnimation(View view){
		// Slides the view left by four of its own widths over 150 ms, and fillAfter keeps it
		// there. Share and delete are disabled while the menu covers them.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  -4.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f
				);
		translateAnimation.setDuration(150);
		translateAnimation.setFillAfter(true);
		view.startAnimation(translateAnimation);
		homeShare.setClickable(false);
		homeDelete.setClickable(false);
	}
	
	private void endMenuAnimation(View view){
		// Slides the view from two widths left back to its own place over 250 ms. Share and delete
		// are re-enabled only in onAnimationEnd, so taps during the slide are ignored.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,  -2.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,  //在X轴上恢复原位
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f
				);
		translateAnimation.setDuration(250);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				homeShare.setClickable(true);
				homeDelete.setClickable(true);
			}
		});
		view.startAnimation(translateAnimation);
	}

	public void showAllMenu() {
		// Visibility and clickability are set together, so hidden items, which still take space as
		// INVISIBLE, cannot receive taps.
		menu_like.setVisibility(View.VISIBLE);
		menuShareApp.setVisibility(View.VISIBLE);
		menuClean.setVisibility(View.VISIBLE);
		menuAbout.setVisibility(View.VISIBLE);
		menu_like.setClickable(true);
		menuShareApp.setClickable(true);
		menuClean.setClickable(true);
		menuAbout.setClickable(true);
	}

	public void hideAllMenu() {
		menu_like.setVisibility(View.INVISIBLE);
		menuShareApp.setVisibility(View.INVISIBLE);
		menuClean.setVisibility(View.INVISIBLE);
		menuAbout.setVisibility(View.INVISIBLE);
		menu_like.setClickable(false);
		menuShareApp.setClickable(false);
		menuClean.setClickable(false);
		menuAbout.setClickable(false);
	}
	
	public void startMoliheService() { 
		Intent intent = new Intent(activity, MoliheService.class);
		// Called from startServiceTask on its worker thread.
		activity.startService(intent);
	}
	
	    public void share() {
	        Info_Movie movie = Helper.infoMovies[selectViewNum];
	        // Nothing happens when the selected movie has no sharelink. Listeners are attached to
	        // every button again on each call, and setNum must come before show so onShow pauses
	        // the right card.
	        if (movie.sharelink != null) {
	            MoliheShareUtil.getInstance(context).setShareMovie(context, selectViewNum);
	            myShareDialog.btn_share_wx.setOnClickListener(shareClickListener);
	            myShareDialog.btn_share_wxc.setOnClickListener(shareClickListener);
	            myShareDialog.btn_share_qzone.setOnClickListener(shareClickListener);
	            myShareDialog.btn_share_qq.setOnClickListener(shareClickListener);
	            myShareDialog.btn_share_sina.setOnClickListener(shareClickListener);
	            myShareDialog.btn_share_tx.setOnClickListener(shareClickListener);
	            myShareDialog.btn_share_renren.setOnClickListener(shareClickListener);
	            onShowListener.setNum(selectViewNum);
	            myShareDialog.show();
	        }
	    }
	
	    public void movielike() {
	        // 喜欢行为统计 开始
	        RealstatusUtil.getInstance().sendlikeData(selectViewNum);
	        // 喜欢行为统计 结束
	        Like movieLike = DataDbManager3.loadLikebyId(Long.valueOf(Helper.infoMovies[selectViewNum].id));
	        //数据库中没有该影片信息  即游客或登录用户第一次喜欢该影片
	        if (movieLike == null) {
	            //登录用户
	            if (CommonUtil.getInstance().isLogin()) {
	                Log.i("HomeFragment", "postLikeStat movielike 1");
	                Toast.makeText(activity, Helper.getLikeToast(context), Toast.LENGTH_SHORT).show();
	                // Integer.parseInt on the id throws NumberFormatException for a non-numeric
	                // id. The timestamp is sent in whole seconds.
	                DataDbManager3.addLikebyUniqid(Long.valueOf(Helper.infoMovies[selectViewNum].id),
	                                               Helper.infoMovies[selectViewNum].json);
	                MobclickAgent.onEvent(context, "like_in_main");
	                HttpCenter.mypostCollectUser(postLikebyUniqid,
	                                             Integer.parseInt(Helper.infoMovies[selectViewNum].id), 1,
	                                             System.currentTimeMillis() / 1000);
	            } else {
	                //游客用户
	                Toast.makeText(activity, Helper.getLikeToast(context), Toast.LENGTH_SHORT).show();
	                DataDbManager3.addLikebyDevice(Long.valueOf(Helper.infoMovies[selectViewNum].id),
	                                               Helper.infoMovies[selectViewNum].json);
	                MobclickAgent.onEvent(context, "like_in_main");
	                HttpCenter.mypostCollectUser(postLikebyDevice,
	                                             Integer.parseInt(Helper.infoMovies[selectViewNum].id), 1,
	                                             System.currentTimeMillis() / 1000);
	            }
	            //查询到该影片信息（游客或登录用户选择过这个影片）
	        } else {
	            //登录用户
	            if (CommonUtil.getInstance().isLogin()) {
	                //已选择过这个喜欢，再次点击时即取消喜欢
	                if (movieLike.getIsuniqidcollect()) {
	                    Toast.makeText(activity, R.string.like_del, Toast.LENGTH_SHORT).show();
	                    movieLike.setIsuniqidcollect(false);
	                    movieLike.setUniqidneedtopost(true);
	                    DataDbManager3.updateLike(movieLike);
	                    MobclickAgent.onEvent(context, "cancelLike_in_main");
	                    HttpCenter.mypostCollectUser(postLikebyUniqid,
	                                                 Integer.parseInt(Helper.infoMovies[selectViewNum].id), 0,
	                                                 System.currentTimeMillis() / 1000);
	                } else {
	                    Log.i("HomeFragment", "postLikeStat movielike 2");
	                    Toast.makeText(activity, Helper.getLikeToast(context), Toast.LENGTH_SHORT).show();
	                    movieLike.setIsuniqidcollect(true);
	                    movieLike.setUniqidneedtopost(true);
	                    DataDbManager3.updateLike(movieLike);
	                    MobclickAgent.onEvent(context, "like_in_main");
	                    HttpCenter.mypostCollectUser(postLikebyUniqid,
	                                                 Integer.parseInt(Helper.infoMovies[selectViewNum].id), 1,
	                                                 System.currentTimeMillis() / 1000);
	                }
	                //游客用户
	            } else {
	                if (movieLike.getIsdevicecollect()) {
	                    Toast.makeText(activity, R.string.like_del, Toast.LENGTH_SHORT).show();
	                    movieLike.setIsdevicecollect(false);
	                    movieLike.setDeviceneedtopost(true);
	                    DataDbManager3.updateLike(movieLike);
	                    MobclickAgent.onEvent(context, "cancelLike_in_main");
	                    HttpCenter.mypostCollectUser(postLikebyDevice,
	                                                 Integer.parseInt(Helper.infoMovies[selectViewNum].id), 0,
	                                                 System.currentTimeMillis() / 1000);
	                } else {
	                    Toast.makeText(activity, Helper.getLikeToast(context), Toast.LENGTH_SHORT).show();
	                    Log.i("HomeFragment", "postLikeStat movielike 3");
	                    movieLike.setIsdevicecollect(true);
	                    movieLike.setDeviceneedtopost(true);
	                    DataDbManager3.updateLike(movieLike);
	                    MobclickAgent.onEvent(context, "like_in_main");
	                    HttpCenter.mypostCollectUser(postLikebyDevice,
	                                                 Integer.parseInt(Helper.infoMovies[selectViewNum].id), 1,
	                                                 System.currentTimeMillis() / 1000);
	                }
	            }
	        }
	        // setLike toggles the per-slot like row and checkLike redraws the icon from that row,
	        // so the icon shows the state after the toggle.
	        setLike(selectViewNum);
            checkLike(selectViewNum);
	    }
	
	    private void postLikeStat(int index) {
	        String sendDeletString;
	        try {
	            Info_Realstatus info_Realstatus = new Info_Realstatus();
	            info_Realstatus.setId(Helper.infoMovies[index].id);
	            info_Realstatus.setLike_time(String.valueOf(System.currentTimeMillis() / 1000));
	            Log.i("HomeFragment", "postLikeStat");
	            sendDeletString = RealstatusUtil.getInstance().RealstatustoString(info_Realstatus);
	            HttpCenter.postDatanow(sendDeletString);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	
	
	    /**
	     * Toggles the per-slot like row for the logged-in user or the device. "none" means no row
	     * exists, so one is added with the slot's stored JSON (or "NULL" if none is stored);
	     * otherwise the row is deleted. Two calls in a row restore the first state.
	     */
	    private void setLike(int selectViewNum) {
	        if (CommonUtil.getInstance().isLogin()) {
	            if (DataDbManager3.loadLoginLikebysSelectnum(selectViewNum).equals("none")) {
	                DataDbManager3.addLoginLike(Long.valueOf(Helper.infoMovies[selectViewNum].id), selectViewNum,
	                                            Helper.settings.getString(Helper.JSONS[selectViewNum], "NULL"));
	            } else {
	                DataDbManager3.delLoginLikebySelectnum(selectViewNum);
	            }
	        } else {
	            if (DataDbManager3.loadDeviceLikebysSelectnum(selectViewNum).equals("none")) {
	                DataDbManager3.addDeviceLike(Long.valueOf(Helper.infoMovies[selectViewNum].id), selectViewNum,
	                                             Helper.settings.getString(Helper.JSONS[selectViewNum], "NULL"));
	            } else {
	                DataDbManager3.delDeviceLikebySelectnum(selectViewNum);
	            }
	        }
	    }
	
	    private void checkLike(int selectViewNum) {
	        String selectJson;
	        if (CommonUtil.getInstance().isLogin()) {
	            selectJson = DataDbManager3.loadLoginLikebysSelectnum(selectViewNum);
	        } else {
	            selectJson = DataDbManager3.loadDeviceLikebysSelectnum(selectViewNum);
	        }
	        // "none" means the slot has no like row, so the plain selectable icon is shown; any
	        // other value shows the liked icon.
	        if(selectJson.equals("none")){
                home_like.setImageResource(R.drawable.like_selector);
            }else{
                home_like.setImageResource(R.drawable.home_liked);
            }
	    }
	
	public void shareItem(int num) {
	}
	
	public void delete() {
		//停止播放视频隐藏删除界面时，调用deleteItem方法不会弹出删除框
		if (Helper.itemCards[selectViewNum].reCountDown != 0) {
			deleteItem(selectViewNum,false,false);
			Helper.itemCards[selectViewNum].layout_countdown.setVisibility(View.GONE);
		}else {
			//停止播放视频显示删除界面以后，调用deleteItem方法会弹出删除框
			deleteItem(selectViewNum,true,false);
		}
	}
	
	public void deleteItem(int num,boolean showDialog,boolean isMd5Error) {
		
		// showDialog false is logged as a delete after viewing.
		if (!showDialog) {
			MobclickAgent.onEvent(context, "delete_after_viewed");
		}
		
		if (Helper.itemCards[num].hasMovie == true) {

            Info_Movie movie = Helper.infoMovies[num];

            if (movie.id != null) {

                // A limited card skips the dialog even when one was requested. The dialog, when
                // confirmed, acts on selectViewNum.
                if (showDialog == true && Helper.itemCards[num].isLimited == false) {
                    showDeleteDialog();
                } else {
                    Log.i("my deleteItem", "del: " + num);
                    // Deleting during countdown state 1 adds one to the day's limitation count.
                    if (Helper.itemCards[num].reCountDown == 1) {
                        Helper.addDayLimitationCount(activity);
                    }
                    delete(num, isMd5Error);
                }
            }
        } else {
			// A slot with no movie gets its stored JSON reset and is rebuilt as a placeholder. A
			// new download is requested, and with an SD card present the picture and movie folders
			// are cleaned.
			Helper.settings.edit().putString(Helper.JSONS[num], "NULL").commit();
			setZalnenoInfo(num);
			MoliheService.download(num);
            if (Helper.checkSDCard() == true) {
                Helper.cleanPicture(StorageUtil.getInstance().getBASE_PIC_PATH());
                Helper.cleanMovie(StorageUtil.getInstance().getBASE_MOV_PATH());
                Log.i(TAG, "It's not exist, onCreate(null) is running !!!!!!!!!!!!!");
            }
		}
	}

    private void endTitleAnimation() {
        for (int i = 0; i < Helper.itemCards.length; i++) {
            // Only the selected card animates its title; the other cards show or hide theirs at
            // once.
            if (i == selectViewNum) {
                Helper.itemCards[i].endTitleAnimation();
            } else {
                Helper.itemCards[i].showTitle();
            }
        }
    }

    private void startTitleAnimation() {
        for (int i = 0; i < Helper.itemCards.length; i++) {
            if (i == selectViewNum) {
                Helper.itemCards[i].startTitleAnimation();
            } else {
                Helper.itemCards[i].hideTitle();
            }
        }
    }

    // 对被删除的视频的行为
    public void showDeleteDialog() {
        Dialog mDeleteDialog = new AlertDialog.Builder(activity).setTitle(getString(R.string.video_delete))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() { @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onEvent(context, "delete_video");
                        // Confirming deletes the selected card and counts toward the daily limit.
                        // Cancel only closes the dialog.
                        delete(selectViewNum, false);
                        Helper.addDayLimitationCount(activity);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        mDeleteDialog.show();
    }

	// 删除媒体文件
	public void delete(final int position,boolean isMd5Error) {
		
		final String title = Helper.infoMovies[selectViewNum].title;
		if(Helper.playerState[selectViewNum] == 1){
		}
		// Login is judged here by both AUTH_KEY and USER_LOGIN_JSONSTRING being stored, and that
		// decides which like table loses the row.
		if (Helper.settings.getString("AUTH_KEY", null)!=null&&Helper.settings.getString("USER_LOGIN_JSONSTRING", null)!=null) {
			DataDbManager3.delLoginLikebySelectnum(position);
		}else {
			DataDbManager3.delDeviceLikebySelectnum(position);
		}

		// Resets the card's playback state: no movie, not playable, timer stopped and dropped,
		// recLen back to 9, reCountDown 0, and the stored play duration set to 0.
		Helper.itemCards[position].hasMovie = false;
		Helper.itemCards[position].canPlay = false;
		if (Helper.itemCards[position].timer != null) {
			Helper.itemCards[position].timer.cancel();
			Helper.itemCards[position].timer = null;
		}

		Helper.itemCards[position].recLen = 9;
		Helper.itemCards[position].reCountDown = 0;
		Helper.settings.edit().putLong(Helper.PLAYDURATIONTOTALS[position], 0)
		.commit();
		// 删除记录
			if (!isMd5Error) {
				RealstatusUtil.getInstance().sendDeleData(position);
			}
			MoliheService.delete(position);
		// 重置数据
		Helper.settings.edit().putString(Helper.LOCAL_PATHS[position], "NULL")
		.commit();
		// Path and JSON are cleared before setZalnenoInfo, so the rebuild finds "NULL" and puts a
		// placeholder card in this slot before a new download is requested.
		Helper.settings.edit().putString(Helper.JSONS[position], "NULL").commit();
		// On wifi the pause state becomes 0 and the pause background is hidden. On 3G it becomes
		// 1. With neither connection the stored pause state is left as it was.
		if(Helper.checkWifiNetworkInfo(activity) == true){
			Helper.writePauseStatePreferences(0, position);
			Helper.itemCards[position].pauseBg_ImageView.setVisibility(View.GONE);
		}else if(Helper.check3GNetworkInfo(activity) == true){
			Helper.writePauseStatePreferences(1, position);
		}
		Helper.writePlayerStatePreferences(position, -1);
		setZalnenoInfo(position);
		MoliheService.download(position);
		// 删除文件
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(Helper.localPaths[position]);
				if (file.exists()) {
					file.delete();
				}
				Helper.cleanMovie(StorageUtil.getInstance().getBASE_MOV_PATH());
			}
		}).start();
		DataDbManager3.addIsLike(position, 0, Helper.infoMovies[position].id);
		checkLike(selectViewNum);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment");  
		// Other code can read Helper.alive to tell whether this screen is in the foreground.
		Helper.alive = false;
	}
	
	@Override
    public void onDestroy() {
    	// Resetting the static page index makes the next instance start on the first page.
    	selectViewNum = 0;
    	AsyncImageLoader.recycle();
    	MoliheRegister.unRegister();
		/*友盟统计设置*/
		MobclickAgent.onKillProcess(activity);
		// Clearing the static list makes thumbnails fade in again in a later instance.
		AnimateFirstDisplayListener.displayedImages.clear();
		// Unregistering throws if a receiver was never registered, so failures are ignored.
		// likeBroadCast is removed in onDestroyView instead.
		try {
			activity.unregisterReceiver(myReceiver);
			activity.unregisterReceiver(manualDelItemCardReceiver);
		} catch (Exception e) {
		}
        Log.v("magicbox", "================= onDestroy 全部退出 =================");
        super.onDestroy();
    }
	
	public void setZalnenoInfo(int i){
		// Rebuilds one slot. The stored JSON is parsed into a temporary Info_Movie, and a null id,
		// an active limit or a parse exception turns it into the "NULL"-id placeholder. The result
		// is then checked against the other slots and parsed again into infoMovies[i].
		Helper.viewJsons[i] = Helper.settings.getString(Helper.JSONS[i], "NULL");
		Info_Movie info = new Info_Movie();
		Log.i("Helper.JSONS","Helper.JSONS["+i+"]: "+ Helper.viewJsons[i]);
		info = JsonToObject.getMoliheMovie(Helper.viewJsons[i], info);
		try {
			if(info.id == null || Helper.isLimited() == true){
				info = addLackMovie();
			}
		} catch (Exception e) {
			info = addLackMovie();
		}
		boolean exist = false;
		// A non-placeholder id already shown on another slot marks this slot as a duplicate. For
		// example, if slot 0 and slot 2 both hold id "42", rebuilding slot 2 clears its JSON and
		// gives it a placeholder. Placeholder ids "NULL" never match each other.
		for (int j = 0; j < Helper.viewJsons.length; j++) {
			if (i != j) {
				if (!info.id.equals("NULL")&&info.id.equals(Helper.infoMovies[j].id)) {
					exist = true;
				}
			}
		}
		if (exist) {
			Log.v("HomeFragment", "It's exist >>>>> "+Helper.viewJsons[i]);
			Helper.settings.edit().putString(Helper.JSONS[i], "NULL").commit();
			// For a duplicate, wifi, any 3G connection or an active limit gives the "NOMOVIE"
			// placeholder; otherwise the slot gets the "NOWIFI" one.
			if(Helper.checkWifiNetworkInfo(activity)==true||Helper.check3GNetworkInfo(context)==true||Helper.isLimited() == true){
				Helper.infoMovies[i] = addLackMovie();
			}else {
				Helper.infoMovies[i] = addNoWifiMovie();
			}
		} else {
			if(!Helper.viewJsons[i].equals("NULL")){
				Helper.infoMovies[i] = JsonToObject.getMoliheMovie(Helper.viewJsons[i], Helper.infoMovies[i]);

                // A null result from the second parse falls back to a placeholder chosen by the
                // same network rule as the duplicate case.
                if (Helper.infoMovies[i] == null) {
                    if (Helper.checkWifiNetworkInfo(activity) == true || Helper.check3GNetworkInfo(context) == true
							|| Helper.isLimited() == true) {
						Helper.infoMovies[i] = addLackMovie();
					} else {
						Helper.infoMovies[i] = addNoWifiMovie();
					}
				}

            } else {
                // For an empty slot, 3G counts only when Helper.settingAlowed3GDownload is true.
                // Without such a connection and with no limit active, the card shows "NOWIFI".
                if (Helper.checkWifiNetworkInfo(activity) ||
						  (Helper.check3GNetworkInfo(context) && Helper.settingAlowed3GDownload)
                          || Helper.isLimited() == true) {
                    Helper.infoMovies[i] = addLackMovie();
                } else {
                    Helper.infoMovies[i] = addNoWifiMovie();
                }
            }
		}
		// The thumbnail loads asynchronously using the shared options (placeholder image, memory
		// and disk cache), and then the card view receives the movie data.
		imageLoader.displayImage(Helper.infoMovies[i].thumbnail, Helper.itemCards[i].imgView, options, animateFirstListener);
		Log.i("HomeFragment" ,"My itemCards["+i+"] >>>>> "+Helper.infoMovies[i].toString()+" | "+ Helper.itemCards[i].hasMovie);
		Helper.itemCards[i].setZalnenoInfo(Helper.infoMovies[i]);
	}	
	public void playVideo(int num) {
        TempObject.getInstance().setPlayinPosition(num);
        Log.e("playVideo", "+++++++++++++++++++++++++++");
		// Playback starts only when no post-play countdown is running.
		if (Helper.itemCards[num].reCountDown == 0) {
			MobclickAgent.onEvent(context, "play_video");
			String path = Helper.localPaths[num];
			String title = Helper.infoMovies[num].title;
			// 播放行为统计 开始
			try {
				RealstatusUtil.getInstance().sendPlayData(num);
			} catch (Exception e1) {
				e1.printStackTrace();
                Log.e("playVideo_Exception", "++++++++++++");
			}
			// 播放行为统计 结束
			if(Helper.checkSDCard() != true){
				notFoundSdCard();
			}else{
				if (path == null) {
					Toast.makeText(activity, R.string.video_no_finish,
							Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(path);
					if (!file.exists()) {
						notFoundMov();
						HttpCenter.postErrorCollection("can't find movie",
								"filepath:" + path);
					} else {
						// An empty file is reported but still opened in the player.
						if (file.length() == 0) {
							HttpCenter.postErrorCollection("movie size error",
									"file size is 0.");
						}
						String type = "";
						// Takes the text after the last dot: "/a/b/clip.mp4" gives "mp4". A path
						// with no dot leaves type as "".
						if (path.contains(".")) {
							type = path.substring(path.lastIndexOf(".") + 1,
									path.length());
						}
						final String selectMovieId;
						selectMovieId = Helper.infoMovies[num].id;
						// The like state is worked out before launch and sent as the "islike"
						// extra, so the player opens with the correct state.
						if (CommonUtil.getInstance().checkLike(selectMovieId)){
							movieLike = true;
						}else {
							movieLike =false;
						}
						Intent intent = new Intent(activity,VideoViewVitamio.class);
						intent.putExtra("type", 0);
						intent.putExtra("movieId", selectMovieId);
						intent.putExtra("site", num);
						intent.putExtra("path", path);
						intent.putExtra("title", title);
						intent.putExtra("islike", movieLike);
						intent.putExtra("moviejson",Helper.viewJsons[num]);
						// Guest plays are recorded for the login guide, using the movie title.
						if (!CommonUtil.getInstance().isLogin()) {
							LoginGuideSharePreferencesManager.getInstance(context).playOneMovie(title);
						}
						TempObject.getInstance().setPlayinPosition(num);
						startActivity(intent);
					}
				}
			}
		} 
	}
	
	/**
	 * The "NULL" id is what setZalnenoInfo's duplicate check skips, so several empty slots can
	 * hold this placeholder at once.
	 */
	public Info_Movie addLackMovie() {
		Info_Movie movie = new Info_Movie();
		movie.title = "NOMOVIE";
		movie.id = "NULL";
		return movie;
	}
	public Info_Movie addNoWifiMovie() {
		// Only postId is set here; id keeps whatever Info_Movie starts with.
		Info_Movie movie = new Info_Movie();
		movie.title = "NOWIFI";
		movie.postId = "NULL";
		return movie;
	}
	
	public Info_Movie addThreeGMovie() {
		Info_Movie movie = new Info_Movie();
		movie.title = "THREEG";
		movie.postId = "NULL";
		return movie;
	}

	public void clearMemoryCache() {
		// Runs on clearCatchTask's worker thread. Files in the app's external cache directory are
		// deleted except the hashed thumbnail names of cards 0 to 2, and then cached videos are
		// cleared.
		Helper.cleanPicture(StorageUtil.getInstance().getBASE_PIC_PATH());
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.zalneno.magicbox/cache/");
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			 Log.i("Clean Catch", "dir size: "+childFile.length);
			ArrayList<String> skipFileList = new ArrayList<>();
			for (int j = 0; j < 3; j++) {
				skipFileList.add(getCatchFilePath(Helper.infoMovies[j].thumbnail));
			}
			DeleteFolder(file, skipFileList);
		}
        clearMoliheCachedVideo();
	}

    private void clearMoliheCachedVideo() {
        try{
            File _moliheCacheFile = new File(StorageUtil.getInstance().getBASE_MOV_PATH());
            if (_moliheCacheFile.isDirectory()) {
                // Videos are kept only for loaded cards whose playerState is 0, matched by the
                // file name pattern id_title.mp4.
                ArrayList<String> _skipFileList = new ArrayList<>();
                for (int j = 0; j < 3; j++) {
                    if (Helper.infoMovies[j] != null && Helper.playerState[j] == 0) {
                        System.out.println("id: " + Helper.infoMovies[j].id);
                        _skipFileList.add(Helper.infoMovies[j].id+ "_" + Helper.infoMovies[j].title + ".mp4");
                    }
                }
                File[] _childFile = _moliheCacheFile.listFiles();
                for(int i = 0; i< _childFile.length; i++){
                    if (_childFile[i].isFile()) {
                        Log.i("Clean Molihe Catch", "moilihe file name: " + _childFile[i].getName());
                        DeleteFolder(_childFile[i], _skipFileList);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // On any exception the directory is listed again and that listing is sent to the error
            // log.
            File _moliheCacheFile_error = new File(StorageUtil.getInstance().getBASE_MOV_PATH());
            File[] _childFile_error = _moliheCacheFile_error.listFiles();
            ErrorLog.sendErrorLog_ClearMemoryCache_Molihe(activity,_childFile_error);
        }
    }

	public static String getCatchFilePath(String url){
		// Hashes the URL with Universal Image Loader's Md5FileNameGenerator. clearMemoryCache
		// compares the result with file names in the cache directory.
		Md5FileNameGenerator fileNameMD5 = new Md5FileNameGenerator();
		return fileNameMD5.generate(url);
	}
	
	public static void DeleteFolder(File file,ArrayList<String> skipFileList) {
		// A plain file is deleted unless it is named .nomedia or matches a skip entry. counter
		// counts the entries that differ, so counter == size means no match. With skip list [a, b,
		// c], "d" gives 3 and is deleted, while "b" gives 2 and is kept.
		if (file.isFile()&&!file.getName().equals(".nomedia")) {
			int counter = 0;
			for (int i = 0; i < skipFileList.size(); i++) {
				if (!file.getName().equals(skipFileList.get(i))) {
					 counter++;
				}
			}
			if (counter == skipFileList.size()) {
				Log.i("delete", "delete: " + file.getName());
				file.delete();
			}
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			for (File f : childFile) {
				int counter = 0;
				for (int i = 0; i < skipFileList.size(); i++) {
					if (!f.getName().equals(skipFileList.get(i))) {
						 counter++;
					}
				}
				// A child is visited only when its name differs from exactly three entries. For
				// the three-entry lists built in clearMemoryCache, that means it matches none.
				// Directories themselves are never deleted.
				if (counter == 3) {
					DeleteFolder(f,skipFileList);
				}
				
			}
		}
	}
	
	public void showUnboundDialog() {
		// The dialog is built once and reused on later calls.
		if (unBoundDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.unbound));
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setPositiveButton(getString(R.string.OK), unBoundListener);
			unBoundDialog = builder.create();
		}
		unBoundDialog.show();
	}

	public void boundSocial() {
	}

	 public void gotoShareActivity(int nowShareSite,Info_Movie movie) {
	 }
	
	public void boundSocialAndShare() {
	}

	
	public void afterFinishMovie(int num) {
		// Runs when the auto-delete broadcast arrives and only when no countdown is running. If
		// the first share guide applies, it is shown instead. Otherwise the countdown starts,
		// reCountDown becomes 1 and the share button shakes.
		if (Helper.itemCards[num].reCountDown == 0) {
			if (FirstUseUtil.getInstance(context).getShare()&&UmengParamUtil.getInstance(context).getGuideMengcengParam()) {
				ActivityHomeNew.getHomeNewAcitivity().setShareFirstGuide();
			}else {
				Helper.itemCards[num].startCountDown();
				Helper.itemCards[num].reCountDown = 1;

                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.anim_shake);
				homeShare.startAnimation(shake);
			}
		}
	}

    public void hideDotGif() {
            // Applies to every card, not only the selected one.
            for (int i = 0; i <Helper.itemCards.length ; i++) {
                Helper.itemCards[i].hideDotGif();
            }
    }

    public void showDotGif() {
        for (int i = 0; i <Helper.itemCards.length ; i++) {
            Helper.itemCards[i].showDotGif();
        }
    }

	private void performShare(SHARE_MEDIA platform) {
		MoliheShareUtil.mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				String showText = platform.toString();
				// eCode 200 is treated as success, and share data for the selected card is sent
				// with the current network type number.
				if (eCode == 200) {
					showText += "平台分享成功";
					String sharens = String.valueOf(NetWorkUtil.getInstance(context).getNetworkType().getWifiNum());
					RealstatusUtil.getInstance().sendShareDataNow(Helper.infoMovies[selectViewNum].id,sharens);
                    RealstatusUtil.getInstance().sendShareTypeData(Helper.infoMovies[selectViewNum].id,sharens,platform,"shareFromCard");
				} else {
					showText += "平台分享失败";
				}
			}
		});
	}

	private void hasSmartBar() {
        // Devices not listed, including "mx" and "m9", keep the current START, END and MENU
        // values.
        if(Build.DEVICE.equals("mx2")){
			START = START_MX2;
			END = END_MX2;
			MENU = MENU_MX2;
		}else if (Build.DEVICE.equals("mx3")) {
			START = START_MX3;
			END = END_MX3;
			MENU = MENU_MX3;
		}else if(Build.DEVICE.equals("mx")){
			
		}else if(Build.DEVICE.equals("m9")){
			
		}
	}

	public void close(View view) {
		// Has the same effect as tapping the dialog's empty area: the countdown resumes and the
		// dialog closes.
		Message msg = new Message();
		msg.arg1 = myShareDialog.num;
		shareDialogHandler.sendMessage(msg);
		myShareDialog.dismiss();
	}

	private void isShowWarning() {
		// "warning_1" holds either "0" or a notice JSON. A notice is shown only while its MsgNo
		// flag is unset, and JSON that does not parse is logged and skipped.
		if (!"0".equals(Helper.settings.getString("warning_1", "0"))) {
			try {
				JSONObject jo = new JSONObject(Helper.settings.getString("warning_1", "0"));
				MsgNo = jo.optString("MsgNo");
				MsgType = jo.optString("MsgType");
				MsgBody = jo.optString("MsgBody");
				MsgUrl = jo.optString("MsgUrl");
				if (!Helper.settings.getBoolean(MsgNo, false)) {
					Helper.showWarningDialog(context, "通知", MsgBody, warningListener, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setOnlineParamsWarning(JSONObject data) {
		if (data != null) {
			// optString returns "" for a missing key, so a missing key and an explicit "0" both
			// store "0". A null data object stores nothing and posts nothing.
			String warning_msg = String.valueOf(data.optString("warning_1"));
			if (!"0".equals(warning_msg) && !"".equals(warning_msg)) {
				Helper.settings.edit().putString("warning_1", warning_msg).commit();
			} else {
				Helper.settings.edit().putString("warning_1", "0").commit();
			}
			handlerWarning.sendEmptyMessage(0);
		}
	}

	public void createShortCut(){
		// Asks the launcher through a broadcast to add a home-screen shortcut that opens
		// WelcomeActivity. Because of the duplicate extra, an existing shortcut is not added
		// again.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 点击快捷图片，运行的程序主入口
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context,WelcomeActivity.class));
        // 发送广播。OK
        context.sendBroadcast(shortcutintent);
	}
	
	public void postCardJson(){
		// Uploads a fixed prefix followed by each slot's JSON, one per line. postCardJsonHandler
		// thanks the user when the reply's what is 0.
		String cardjson = "不能下载";
		for (int i = 0; i < Helper.viewJsons.length; i++) {
			cardjson+= Helper.viewJsons[i]+"\n";
		}
		HttpCenter.postCardjson(postCardJsonHandler, cardjson);
	}
	
	public void postCardJsonexception(int num){
		// Reports only the failing slot's JSON, under the "md5Error" label.
		String cardjson = "exception\n";
			cardjson+= Helper.viewJsons[num];
		HttpCenter.postErrorCollection("md5Error", cardjson);
		Log.e("cardjson", "+++++++++++"+cardjson);
	}
	
    public void getScreenSize() {
 	   // Stores the real display size in pixels in static fields. initNormal reads the height, so
 	   // this must run first.
 	   DisplayMetrics dm = new DisplayMetrics();
 	   activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
 	   LZX_Constant.SCREENWIDTH = dm.widthPixels;
 	   LZX_Constant.SCREENHEIGHT = dm.heightPixels;
 	   Log.i("HomeFragment", "LZX_Constant.SCREENWIDTH >>>>> " + LZX_Constant.SCREENWIDTH);
 	   Log.i("HomeFragment", "LZX_Constant.SCREENHEIGHT >>>>> " + LZX_Constant.SCREENHEIGHT);
    }
    
	public void notFoundSdCard() { 
		Dialog dialog = new AlertDialog.Builder(activity).setTitle(getString(R.string.sdcard_no_found)).setPositiveButton(getString(R.string.OK), null).create();
		dialog.show();
	}

	public void notFoundMov() { 
		Dialog dialog = new AlertDialog.Builder(activity).setTitle(getString(R.string.video_no_found)).setPositiveButton(getString(R.string.OK), null).create();
		dialog.show();
	}
	
	public void broadmovielike(String backMovieId,String backmovieJson) {
		// Works like movielike, but for a movie id and JSON that arrive in a broadcast. When there
		// is no stored Like and fromLike is set, a cancel is posted and no record is created.
		Like movieLike = DataDbManager3.loadLikebyId(Long.valueOf(backMovieId));
		//数据库中没有该影片信息  即游客或登录用户第一次喜欢该影片
		if (movieLike==null) {
			//登录用户
			if (CommonUtil.getInstance().isLogin()) {
				if (fromLike) {
					MobclickAgent.onEvent(context, "cancelLike_in_main");
					HttpCenter.mypostCollectUser(postLikebyUniqid,Integer.parseInt(backMovieId), 0,System.currentTimeMillis()/1000);
				}else {
					DataDbManager3.addLikebyUniqid(Long.valueOf(backMovieId), backmovieJson);	
					MobclickAgent.onEvent(context, "like_in_main");
					HttpCenter.mypostCollectUser(postLikebyUniqid,Integer.parseInt(backMovieId), 1,System.currentTimeMillis()/1000);
				}
			}else {
			//游客用户
				if (fromLike) {
					MobclickAgent.onEvent(context, "cancelLike_in_main");
					HttpCenter.mypostCollectUser(postLikebyDevice,Integer.parseInt(backMovieId), 0,System.currentTimeMillis()/1000);
				}else {
					DataDbManager3.addLikebyDevice(Long.valueOf(backMovieId), backmovieJson);		
					MobclickAgent.onEvent(context, "like_in_main");
					HttpCenter.mypostCollectUser(postLikebyDevice,Integer.parseInt(backMovieId), 1,System.currentTimeMillis()/1000);
				}
			}
		//查询到该影片信息（游客或登录用户选择过这个影片）
		}else {
			//登录用户
			if (CommonUtil.getInstance().isLogin()) {
				//已选择过这个喜欢，再次点击时即取消喜欢
				if (movieLike.getIsuniqidcollect()) {
					movieLike.setIsuniqidcollect(false);	
					movieLike.setUniqidneedtopost(true);
					DataDbManager3.updateLike(movieLike);
					MobclickAgent.onEvent(context, "cancelLike_in_main");
					HttpCenter.mypostCollectUser(postLikebyUniqid,Integer.parseInt(backMovieId), 0,System.currentTimeMillis()/1000);
				}else {
					movieLike.setIsuniqidcollect(true);
					movieLike.setUniqidneedtopost(true);	
					DataDbManager3.updateLike(movieLike);
					MobclickAgent.onEvent(context, "like_in_main");
					HttpCenter.mypostCollectUser(postLikebyUniqid,Integer.parseInt(backMovieId), 1,System.currentTimeMillis()/1000);
				}
			//游客用户
			}else {
				if (movieLike.getIsdevicecollect()) {
					movieLike.setIsdevicecollect(false);
					movieLike.setDeviceneedtopost(true);
					DataDbManager3.updateLike(movieLike);
					MobclickAgent.onEvent(context, "cancelLike_in_main");
					HttpCenter.mypostCollectUser(postLikebyDevice,Integer.parseInt(backMovieId), 0,System.currentTimeMillis()/1000);
				}else {
					movieLike.setIsdevicecollect(true);
					movieLike.setDeviceneedtopost(true);	
					DataDbManager3.updateLike(movieLike);
					MobclickAgent.onEvent(context, "like_in_main");
					HttpCenter.mypostCollectUser(postLikebyDevice,Integer.parseInt(backMovieId), 1,System.currentTimeMillis()/1000);
				}
			}
		}
		int backselectnum = -1;
		// Finds the slot that shows this movie; if several match, the last one wins. An id on no
		// card skips the slot toggle and icon refresh.
		for(int i =0 ;i< Helper.infoMovies.length;i++){
			if(backMovieId.equals(Helper.infoMovies[i].id)){
				backselectnum = i;
			}
		}
		if(backselectnum != -1) {
			if (CommonUtil.getInstance().isLogin()) {
				if (DataDbManager3.loadLoginLikebysSelectnum(backselectnum).equals("none")) {
					DataDbManager3.addLoginLike(Long.valueOf(backMovieId), backselectnum,backmovieJson);
				}else {
					DataDbManager3.delLoginLikebySelectnum(backselectnum);		
				}
			}else {
				if (DataDbManager3.loadDeviceLikebysSelectnum(backselectnum).equals("none")) {
					DataDbManager3.addDeviceLike(Long.valueOf(backMovieId), backselectnum,backmovieJson);
				}else {
					DataDbManager3.delDeviceLikebySelectnum(backselectnum);		
				}
			}
			// Redraws home_like for the matched slot, even when that slot is not the page being
			// shown.
			checkLike(backselectnum);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; the other receivers are removed in
		// onDestroy.
		context.unregisterReceiver(likeBroadCast);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_share:
				// The card's auto-delete is cancelled before the share dialog opens.
				Helper.itemCards[selectViewNum].cancelAutoDelete();
				share();
				break;
			case R.id.home_like:
				// Likes are ignored on a card that has no movie.
				if (Helper.itemCards[selectViewNum].hasMovie) {
					movielike();
				}
				break;
			case R.id.home_delete:
				delete();
				break;
			default:
				break;
		}
	}

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by all instances and can be used from loader
         * callback threads. onDestroy clears it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the bitmap in over 500 ms the first time a URI is displayed, then
                    // records the URI so later displays do not fade.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private static class AuthListeners implements SocializeListeners.UMAuthListener {

        @Override
        public void onStart(SHARE_MEDIA arg0) {
        }

        @Override
        public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
            // An auth error or cancel during a share resumes cards 0 to 2 the same way onResume
            // does, including setting shareFalg.
            if (shareIntercept == 1) {
                for (int i = 0; i < 3; i++) {
                    if (Helper.itemCards[i].reCountDown == 1
                            || Helper.itemCards[i].reCountDown == 2) {
                        Helper.itemCards[i].reCountDown = 2;
                        Helper.itemCards[i].startCountDown();
                        Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>. onResume");
                    }
                }
                shareFalg = true;
                shareIntercept = 0;
            }
        }

        @Override
        public void onComplete(Bundle arg0, SHARE_MEDIA arg1) {
        }

        @Override
        public void onCancel(SHARE_MEDIA arg0) {
            if (shareIntercept == 1) {
                for (int i = 0; i < 3; i++) {
                    if (Helper.itemCards[i].reCountDown == 1
                            || Helper.itemCards[i].reCountDown == 2) {
                        Helper.itemCards[i].reCountDown = 2;
                        Helper.itemCards[i].startCountDown();
                        Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>. onResume");
                    }
                }
                shareFalg = true;
                shareIntercept = 0;
            }
        }
    }
	
	private class LikeBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// fromLike is updated on every LIKEACTION broadcast before the checks below. The like
			// is applied only when ischagelike is false and both the id and the JSON are present.
			if(intent.getAction().equals(LIKEACTION)){
				String backMovieId = intent.getStringExtra("movieId");
				String backMovieJson = intent.getStringExtra("moviejson");
				boolean backLike = intent.getBooleanExtra("ischagelike", true);
				fromLike = intent.getBooleanExtra("fromLike", false);
				if (!backLike) {
					if((backMovieId != null)&&(backMovieJson != null)){
						broadmovielike(backMovieId,backMovieJson);
					}				
				}
			}
		}
		
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Records the card's Id and index, then redraws the like icon for the new page.
			currentId = Helper.itemCards[position].Id;
			selectViewNum = position;
			checkLike(selectViewNum);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The container is redrawn on every scroll step.
			if (viewPagerContainer != null) {
				viewPagerContainer.invalidate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Play buttons on cards 0 to 2 are refreshed when scrolling becomes idle or starts
			// settling. Dragging changes nothing.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				for (int i = 0; i < 3; i++) {
					if (Helper.itemCards[i] != null) {
						Helper.itemCards[i].refreshPlayBtn();
					}
				}
				return;
			}
			if (state != ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
				for (int i = 0; i < 3; i++) {
					if (Helper.itemCards[i] != null) {
						Helper.itemCards[i].refreshPlayBtn();
					}
				}
			}
		}
	}

    private class OnMyShowListener implements DialogInterface.OnShowListener {
        /**
         * num is the card slot set by share() before the dialog shows.
         */
        private int num;

        public void setNum(int num) {
            this.num = num;
        }

        @Override
        public void onShow(DialogInterface dialog) {
            Log.e(TAG, "myShareDialog >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onShow");
            // While the share dialog is open, the card's timer is stopped and dropped, so its
            // countdown pauses until a close or share path restarts it.
            shareIntercept = 1;
            if (Helper.itemCards[num].timer != null) {
                Helper.itemCards[num].timer.cancel();
                Helper.itemCards[num].timer = null;
            }
        }
    }
	
	private class OpenShareListener implements SocializeListeners.UMShareBoardListener{
		private int num;
		public void setNum(int num) {
			this.num = num;
		}

		/**
		 * Closing the board clears shareIntercept and restarts the card's countdown if it was in
		 * state 1 or 2.
		 */
		@Override
		public void onDismiss() {
			shareIntercept = 0;
			if (Helper.itemCards[num].reCountDown == 1
					|| Helper.itemCards[num].reCountDown == 2) {
				Helper.itemCards[num].reCountDown = 2;
				Helper.itemCards[num].startCountDown();
			}
		}

		@Override
		public void onShow() {
			shareIntercept = 1;
			if (Helper.itemCards[num].timer != null) {
				Helper.itemCards[num].timer.cancel();
				Helper.itemCards[num].timer = null;
			}
		}
	}

	private class ShareListener implements SocializeListeners.SnsPostListener{
		private int num;
		public void setNum(int num) {
			this.num = num;
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// eCode 200 counts as success: a share event is logged and share data is sent, and a
			// failing send is only logged.
			if (eCode == 200) {
				MobclickAgent.onEvent(context, "share_video");
				try {
					RealstatusUtil.getInstance().sendShareData(Helper.infoMovies[num].id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			shareIntercept = 0;
			if (eCode == 200) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
			}
			if (Helper.itemCards[num].reCountDown == 1
					|| Helper.itemCards[num].reCountDown == 2) {
				// If onResume or AuthListeners already restarted the countdown (shareFalg true),
				// the flag is cleared and a restart happens only when eCode is 40000.
				if (!shareFalg) {
					Helper.itemCards[num].reCountDown = 2;
					Helper.itemCards[num].startCountDown();
				}else {
					shareFalg = false;
					if (eCode == 40000) {
						Helper.itemCards[num].reCountDown = 2;
						Helper.itemCards[num].startCountDown();
					}
				}
			}
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>. 1111111111");
		}
		@Override
		public void onStart() {
		}
	}

	private class clearCatchTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try{
				// Any exception during cleanup is logged and the completion toast still appears.
				clearMemoryCache();
			}catch(Exception e){
				e.printStackTrace();
			}
			return params[0];
		}
		
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, so the toast can be shown here.
			Toast.makeText(context, "清除完毕", Toast.LENGTH_SHORT).show();
		}
	}

	private class startServiceTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs on the AsyncTask worker thread, so the service start does not block initView.
			startMoliheService();
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}
}
