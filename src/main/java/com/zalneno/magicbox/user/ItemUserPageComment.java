/*
 * A list row showing one of the user's video comments: cover, title, time, comment text that
 * collapses to four lines behind an expand arrow, and a like button. After construction, initData
 * must be called to bind an ItemUserComment. It resets the expand state, schedules the text
 * measurement and registers the click and touch handlers, so a recycled row is rebound on every
 * call. Tapping the row or the video block opens a detail screen chosen by content_type. The like
 * button checks login and like state, sends the request, then updates the model and the view
 * locally without waiting for a reply. Touch handling only tints backgrounds and returns false, so
 * clicks still fire.
 */
package com.zalneno.magicbox.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.find.ActivityVideoDetail;
import com.zalneno.magicbox.find.ActivityVideoDetailForH5;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.usercenter.UC_LoginActivity;
import com.zalneno.magicbox.util.CommonUtil;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.VideoFileInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ItemUserPageComment extends LinearLayout implements View.OnClickListener,View.OnTouchListener{
    public static final String TAG = ItemUserPageComment.class.getSimpleName();
	/**
	 * Static, so every row shares one loader instance.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private static ImageLoadingListener animateFirstListener = new Helper.AnimateFirstDisplayListener();
	
	private Context context;
	/**
	 * Copied from the bound comment; "0" opens ActivityVideoDetail and "1" opens the H5 screen,
	 * while any other value makes a row tap do nothing.
	 */
	private String content_type;
	private View rootView;
	public View line;
	public TextView videoTitle,commentTime;
	public ImageView videoCover;
	public View praiseView;
	public ImageView praiseImg;
	public TextView praiseCount;
	/**
	 * Bound model; updateData mutates it in place, so the like state survives when the same object
	 * is bound to a row again.
	 */
	public ItemUserComment infoUserComment;
	public RelativeLayout expandArrowLayout;
	public View expandView;
	public TextView descriptionView;
	public RelativeLayout videoInfoLayout;
	/**
	 * Collapsed height limit in lines; the expand arrow appears only when the text is longer than
	 * this.
	 */
	private int maxDescripLine=4;
	/**
	 * Toggled by the arrow click and reset to collapsed in initData.
	 */
	boolean isExpand;
	@SuppressLint("InflateParams")
	public ItemUserPageComment(Context context) {
		super(context);
		this.context=context;
		// Inflated with this view as parent, so the layout's children are attached here and
		// initView can find them.
		LayoutInflater.from(context).inflate(R.layout.user_comment_item, this);
		initView();
	}
	private void initView() {
		rootView=findViewById(R.id.usercommentview);
		videoCover=(ImageView)findViewById(R.id.videoCoverImageView);
		videoTitle=(TextView)findViewById(R.id.videoTitleTextView);
		commentTime=(TextView)findViewById(R.id.commentTimeTextView);
		descriptionView=(TextView)findViewById(R.id.description_view);
		expandView=(View)findViewById(R.id.expand_view);
		expandArrowLayout=(RelativeLayout)findViewById(R.id.expandArrowLayout);
		videoInfoLayout=(RelativeLayout)findViewById(R.id.videoInfoLayout);
		
		praiseImg=(ImageView)findViewById(R.id.praise_img);
		praiseCount=(TextView)findViewById(R.id.praise_count);
		praiseView=findViewById(R.id.praiselayout);
		line=findViewById(R.id.commentitem_line);
	}

	/**
	 * Rebinds a possibly recycled row. getCommentTime must parse as a long, otherwise
	 * Long.parseLong throws NumberFormatException.
	 */
	public void initData(ItemUserComment info){
		content_type=info.getContent_type();
		infoUserComment=info;
		videoTitle.setText(info.getVideoTitle());
		if (descriptionView==null) {
			descriptionView=(TextView)findViewById(R.id.description_view);
		}
		if (expandView==null) {
			expandView=(View)findViewById(R.id.expand_view);
		}
		// Resets to collapsed and clears running animations, so a height or arrow animation from a
		// previously bound comment does not carry over to this one.
		isExpand=false;
		expandArrowLayout.setVisibility(View.GONE);
		expandView.clearAnimation();
		descriptionView.clearAnimation();
		commentTime.setText(Helper.getDateTime(Long.parseLong(info.getCommentTime()), 1));	
		descriptionView.setText(info.getCommentContent());
		// Must follow setText, because the measurement reads the line count of the new text.
		initExpandalbeView();
		String imageUrl=Helper.getEncodedURL(info.getVideoCover());
		imageLoader.displayImage(imageUrl, videoCover, Helper.getImageLoaderOptionVideo(), animateFirstListener);
		 if (info.isApprove()) {
			 setPraiseApproved();
         } else {
        	 setPraiseNormal();
         }
		 praiseCount.setText(info.getCount_approve());
		 // onTouch returns false, so registering both touch and click listeners on the same views
		 // lets the tint and the click both happen.
		 videoInfoLayout.setOnTouchListener(this);
		 rootView.setOnTouchListener(this);
		 videoInfoLayout.setOnClickListener(this);
		 rootView.setOnClickListener(this);
		 praiseView.setOnClickListener(this);
	}	
	
	private void setPraiseNormal() {
		praiseImg.setImageResource(R.drawable.approve1);
	    praiseCount.setTextColor(getResources().getColor(R.color.comment_time));
	}
	private void setPraiseApproved() {
		praiseImg.setImageResource(R.drawable.approved1);
	    praiseCount.setTextColor(getResources().getColor(R.color.gold));
	}
	/**
	 * Passed to HttpCenter.getApprove; handleMessage has no body, so nothing here reacts to what
	 * it receives.
	 */
	private Handler praiseHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
   @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usercommentview:
		case R.id.videoInfoLayout:
			MobclickAgent.onEvent(context, "VideoDetailFromPersonalPageCommentList");
			toVideoDetail();
			break;
		case R.id.praiselayout:
			MobclickAgent.onEvent(context, "ApproveFromPersonalPage");
			touchPraise();
			break;
		default:
			break;
		}
	}
   /**
    * Checks run in order: not logged in opens the login screen; already approved on the model
    * shows a toast; already liked locally shows the same toast; offline shows a no-network toast.
    * Otherwise the request is sent and the count is bumped locally. isClickedApprove blocks
    * repeated taps before isApprove reflects the like.
    */
   private void touchPraise(){
	   if (!CommonUtil.getInstance().isLogin()) {
			context.startActivity(new Intent(context, UC_LoginActivity.class));
		} else {
            if (infoUserComment.isApprove()) {
                Toast.makeText(context, R.string.has_approve, Toast.LENGTH_SHORT).show();
            } else {
           	 if (!infoUserComment.isClickedApprove()) {
                if (Helper.isConnect(context)) {
                	Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                	HttpCenter.getApprove(praiseHandler, infoUserComment.getCommentid(), content_type);
                	// updateData must run before updateUI, because updateUI reads the incremented
                	// count.
                	updateData();
                	updateUI();
				} else {
					Toast.makeText(context, R.string.search_no_net, Toast.LENGTH_SHORT).show();
				}
               } else {
            	   Toast.makeText(context, R.string.has_approve, Toast.LENGTH_SHORT).show();
				} 
              }
		}
   }
   private void updateUI() {
	   praiseImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dianzan));
	   praiseCount.setText(infoUserComment.getCount_approve());
	   setPraiseApproved();
   }
   private void updateData() {
	   infoUserComment.setClickedApprove(true);
	   // The count is stored as a string, so "12" becomes "13"; a non-numeric count makes
	   // Integer.parseInt throw.
	   infoUserComment.setCount_approve(String.valueOf(Integer.parseInt(infoUserComment.getCount_approve())+1));
	   infoUserComment.setIsapprove("1");
   }
	/**
	 * content_type "0" sends the video link with "&MagicBoxApp=2.0" appended as-is, plus id, title
	 * and an empty play link. content_type "1" sends the id as "pid" and getLink, not
	 * getVideoLink, as "webUrl".
	 */
	private void toVideoDetail() {
		MobclickAgent.onEvent(context, "play_in_collect");
		if (!TextUtils.isEmpty(content_type)&&content_type.equals("0")) {
			Intent intent = new Intent(context,ActivityVideoDetail.class);
			String _url=infoUserComment.getVideoLink();
			String playLink = "";
			String link = _url;
			String _id=infoUserComment.getVideoId();
			String title=infoUserComment.getVideoTitle();

			ArrayList<VideoFileInfo> list = new ArrayList<VideoFileInfo>();
			for (int i = 0; i < list.size(); i++) {
				VideoFileInfo info = list.get(i);
				playLink = info.getLink();
			}

			link = link + "&MagicBoxApp=2.0";
			intent.putExtra("url", link);
			intent.putExtra("id", _id);
			intent.putExtra("title", title);
			intent.putExtra("playlink", playLink);
			intent.putExtra("commentFrom", "7");
			context.startActivity(intent);
		}else if (!TextUtils.isEmpty(content_type)&&content_type.equals("1")) {
			Intent intent_h5=new Intent(context,ActivityVideoDetailForH5.class);
			intent_h5.putExtra("pid", infoUserComment.getVideoId());
			intent_h5.putExtra("webUrl", infoUserComment.getLink());
			context.startActivity(intent_h5);
		}	
	}
	/**
	 * Sets a provisional height at once, then posts a Runnable that runs after layout, when
	 * getLineCount is reliable. For example, at 40 px per line, 6 lines collapse to 160 px and the
	 * arrow shows, while 2 lines get 80 px and the arrow hides.
	 */
	private void initExpandalbeView() {
		ViewTreeObserver vto = descriptionView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				descriptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
			}
		});
		// Before the first layout the line count can still be 0, so this branch usually gives a
		// one-line placeholder height until the posted Runnable corrects it.
		if (descriptionView.getLineCount()>maxDescripLine) {
			descriptionView.setHeight(descriptionView.getLineHeight()*maxDescripLine);
		}else {
			descriptionView.setHeight(descriptionView.getLineHeight());
		}

		descriptionView.post(new Runnable() {
			@Override
			public void run() {
				if (descriptionView.getLineCount()>maxDescripLine) {
					descriptionView.setHeight(descriptionView.getLineHeight()*maxDescripLine);
				}else {
					descriptionView.setHeight(descriptionView.getLineHeight()*descriptionView.getLineCount());
				}
				
				expandArrowLayout.setVisibility(descriptionView.getLineCount()>maxDescripLine?View.VISIBLE:View.GONE);
			}
		});
		// setOnClickListener replaces the previous listener, so rebinding does not stack handlers.
		findViewById(R.id.expandArrowLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isExpand=!isExpand;
				if (isExpand) {
					MobclickAgent.onEvent(context, "ExpandCommentAtPersonalPageCommentList");
				}else {
					MobclickAgent.onEvent(context, "PullupCommentAtPersonalPageCommentList");
				}
				descriptionView.clearAnimation();
				// The animation is cleared first, then the current height is read, so a tap during
				// a running animation starts from the height at that moment.
				final int startValue = descriptionView.getHeight();
				final  int heightChange;
				int durationMillis = 350;
				if (isExpand) {
					// With a line height of 40 px, 6 lines, and a start of 160 px, heightChange is 80, so the
					// height grows from 160 to 240. Collapsing from 240 gives heightChange = -80.
					heightChange = descriptionView.getLineHeight()*descriptionView.getLineCount()-startValue;
					// Turns the arrow 180 degrees about its centre; fillAfter keeps it in the
					// flipped position once the animation ends.
					RotateAnimation animation =new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(durationMillis);
					animation.setFillAfter(true);
					expandView.startAnimation(animation);
				} else {
					heightChange = descriptionView.getLineHeight()*maxDescripLine-startValue;
					RotateAnimation animation =new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(durationMillis);
					animation.setFillAfter(true);
					expandView.startAnimation(animation);
				}

				// Sets the text height on each frame from interpolatedTime, which runs from 0 to
				// 1. With startValue 160 and heightChange 80, the height is 200 at the halfway
				// point.
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime,Transformation t) {
						descriptionView.setHeight((int) (startValue + heightChange * interpolatedTime));
					}
				};
				animation.setDuration(durationMillis);
				descriptionView.startAnimation(animation);
			}
		});
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.usercommentview:
			// UP and CANCEL restore the same colours, so a press that turns into a scroll does not
			// leave the row highlighted.
			if(event.getAction()== MotionEvent.ACTION_DOWN){
				rootView.setBackgroundColor(context.getResources().getColor(R.color.usercomment_touch));
				videoTitle.setBackgroundColor(context.getResources().getColor(R.color.comment_touch));
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
				videoTitle.setBackgroundColor(context.getResources().getColor(R.color.comment_normal));
			}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
				videoTitle.setBackgroundColor(context.getResources().getColor(R.color.comment_normal));
			}
			break;
		case R.id.videoInfoLayout:
			if(event.getAction()== MotionEvent.ACTION_DOWN){
				videoTitle.setBackgroundColor(context.getResources().getColor(R.color.comment_touch));
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				videoTitle.setBackgroundColor(context.getResources().getColor(R.color.comment_normal));
			}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				videoTitle.setBackgroundColor(context.getResources().getColor(R.color.comment_normal));
			}
			break;
		default:
			break;
		}
		return false;
	}
}
