/*
 * Base for video play fragments that gets a VideoDetail ready before handing control to
 * subclasses. onCreate checks the arguments and reads the id, origin, type, like state, file URL
 * and cover URL from them. onActivityCreated calls initViews, then takes the detail from saved
 * state or the arguments, or fetches it through VideoInfoManager. Once the detail is ready, the
 * like state and video type are settled and onVideoReady runs once per view; a failed fetch calls
 * onVideoFailed instead. Play positions are kept in a static map keyed by video id and shared by
 * every instance.
 */
package com.dorrono.magicbox.videoplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.user.FavoriteManager;
import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;
import com.dorrono.magicbox.videoplay.controller.BaseVideoViewHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import me.tangye.utils.async.resolver.SimpleResolver;

public abstract class BaseVideoPlayFragment extends AbstractVideoPlayFragment {
	
	private static final String TAG = "BaseVideoPlayFragment";

	/** postId 缓存播放过的视频 使其在退出后重新进入该页面接着播放*/
	private static HashMap<String, Long> playedTimeMap = new HashMap<>();

	/** 经外部传入后的参数 **/
	protected String videoId;
	
	/**
	 * Null when the argument is missing; a successful fetch overwrites it with the fetched file
	 * URL.
	 */
	@Nullable
	protected String videoFileUrl;
	
	@Nullable
	protected String videoCoverUrl;
	
	/**
	 * Set from a bundle or by a fetch; onDestroyView leaves it set, so a recreated view reuses it.
	 */
	protected VideoDetail videoInfo;
	
	protected int videoType = VIDEO_TYPE_UNKNOWN;
	
	/** 视频来源 **/
	protected String whereFrom = "2";

	/** 本地或服务器是否有Video信息,如果已经有VideoInfo，就不必再拉取**/
	private boolean hasVideoInfo = true;
	
	/** (0:喜欢，1:不喜欢，-1:未定)  **/
	protected int likeState = LIKE_STATE_UNKNOWN;
	
	/** true-喜欢 false-不喜欢  **/
	protected boolean liked = false;
	
	/** 播放的位置 **/
	protected long playedTime = 0;

	/**
	 * Limits onVideoReady to one call per view, even if video info becomes ready twice.
	 */
	private boolean initialized = false;

	/**
	 * FragmentHandler holds the fragment only through a WeakReference, so queued messages do not
	 * keep it reachable.
	 */
	protected Handler handler;
	
	protected BaseVideoViewHelper controller;

	/***-------------------------------------------------------------------------------------------***/
	/***--------------------------------------生命周期--------------------------------------------***/
	/***-------------------------------------------------------------------------------------------***/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MagicLog.debug(TAG, "onCreate");

		// The argument check runs right after this; a missing Bundle or an empty VIDEO_ID throws
		// IllegalArgumentException out of onCreate.
		handler = new FragmentHandler(this);
		// 检查并获取bundle信息
		checkVideoBundle();
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MagicLog.debug(TAG, "onActivityCreated");
		MagicLog.debug(TAG, " savedInstanceState is null ? " + (savedInstanceState == null));

		// initViews runs first because onVideoReady or onVideoFailed can be called synchronously
		// further down.
		initViews();
		if(videoInfo == null){
			videoInfo = tryGetVideoDetailInfo(savedInstanceState);
		}
		// A fetch callback can arrive after the view is gone; onVideoInfoReady then skips
		// onVideoReady until the next view is created.
		if (videoInfo != null) {
			// 不需要请求查询, 直接回调onVideoInfoReady
			onVideoInfoReady();
		} else {
			//通过videoId去异步查询视频信息
			fetchVideoInfo();
		}
	}


	protected abstract void initViews();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the flag lets onVideoReady fire again for the next view this fragment instance
		// creates.
		initialized = false;
		clearView();
	}

	/**
	 * 请求点赞信息
	 */
	private void fetchLikeState(){
		MagicLog.debug(TAG, "fetchVideoLikeState");
		// The resolver sets likeState to 0 or 1 and then runs checkLikeState again, which now
		// updates the view; a null result leaves likeState at -1 and does not retry.
		FavoriteManager.getInstance().isLikedAsync(videoId).then(new SimpleResolver<Boolean, Object>() {

			@Override
			public Object resolve(Boolean newValue) {
				MagicLog.debug(TAG, "fetchVideoLikeState resolve newValue-->" + newValue);
				if (newValue != null) {
					if (newValue) {
						likeState = LIKE_STATE_LIKED;
					} else {
						likeState = LIKE_STATE_NOT_LIKED;
					}
					checkLikeState();
				} else {
					MagicLog.warn(TAG, "check like(postId=" + videoId + ") status unknown, 不应该出现这种情况");
				}
				return null;
			}
		});
	}

	/**
	 * 更新点赞状态
	 * @param isLiked
	 */
	protected void updateLikeState(boolean isLiked) {
		liked = isLiked;
		likeState = isLiked ? LIKE_STATE_LIKED : LIKE_STATE_NOT_LIKED;
		// updateLikeView is not called here, so the caller has to show the change itself.
		FavoriteManager.getInstance().setLike(videoId, liked, null);
		MagicLog.debug(TAG, "updateVideoLikeState -->" + isLiked);
	}

	private void fetchVideoInfo() {
		MagicLog.debug(TAG, "fetchVideoInfo");
		// andUrl is true exactly when no file URL came in as an argument.
		boolean andUrl = TextUtils.isEmpty(videoFileUrl);
		VideoInfoManager.getInstance().fetchVideo(videoId, andUrl, true, new VideoInfoManager.VideoInfoCallback() {
			@Override
			public void onSuccess(PlainVideoDetail info) {
				MagicLog.debug(TAG, "fetchVideoInfo#onGetVideoSuccess");
				MagicLog.debug(TAG, "fetchVideoInfo#onGetVideoSuccess# VideoInfo --> " + info.toString());
				videoInfo = info;
				// Success overwrites both URLs with the fetched values, even if the arguments
				// already supplied them.
				videoFileUrl = info.getVideoFile();
				videoCoverUrl = info.getCoverUrl();
				onVideoInfoReady();
			}

			@Override
			public void onError() {
				MagicLog.debug(TAG, "fetchVideoInfo#onGetVideoFail");
				onVideoInfoFailed();
			}
		});
	}

	private void clearView(){}

	@Nullable
	private VideoDetail tryGetVideoDetailInfo(Bundle savedInstanceState){

		MagicLog.debug(TAG,"tryGetVideoDetailInfo");
		// hasVideoInfo is false when the file URL or cover URL argument was empty. In that case no
		// bundle is read and the detail is fetched instead.
		if(!hasVideoInfo){
			MagicLog.debug(TAG,"tryGetVideoDetailInfo# return null because hasVideoInfo is "+ hasVideoInfo);
			return  null;
		}

		VideoDetail info = null;
		// Saved state wins over the arguments, and readVideoFromBundle never returns null, so the
		// arguments are read only when savedInstanceState is null.
		if(null != savedInstanceState){
			// 之前有缓存
			MagicLog.debug(TAG,"tryGetVideoDetailInfo# savedInstanceState != null. readVideoFrom savedInstanceState");
			info = readVideoFromBundle(savedInstanceState);
		}

		if(null == info){
			// 之前没有缓存
			MagicLog.debug(TAG,"tryGetVideoDetailInfo# savedInstanceState == null. readVideoFrom getArguments");
			// getArguments is non-null here, because checkVideoBundle would already have thrown in
			// onCreate.
			info = readVideoFromBundle(getArguments());
		}
		MagicLog.debug(TAG,"tryGetVideoDetailInfo# info -->" + info.toString());
		return info;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MagicLog.debug(TAG,"onSaveInstanceState");
		MagicLog.debug(TAG,"onSaveInstanceState# hasVideoInfo -->" + hasVideoInfo + "mVideoInfo != null ?" + (videoInfo!=null));

		// On recreation, the saved detail is read only if the arguments also carry both URLs,
		// because checkVideoBundle clears hasVideoInfo otherwise.
		if(hasVideoInfo && videoInfo!= null){
			MagicLog.debug(TAG,"onSaveInstanceState#writeVideotoBundle");
			writeVideoToBundle(videoInfo,outState);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MagicLog.debug(TAG, "onDestroy");
	}


	/***-------------------------------------------------------------------------------------------***/
	/***--------------------------------------自定义方法------------------------------------------***/
	/***-------------------------------------------------------------------------------------------***/

	private void checkVideoBundle(){
		MagicLog.debug(TAG, "start checkVideoBundle");

		/*********** 判断是否有效id **************/
		Bundle args = getArguments();
		if(null == args){
			MagicLog.debug(TAG, "checkVideoBundle#Bundle is null");
			throw new IllegalArgumentException("Bundle must be not null");
		}
		
		videoId = args.getString(VIDEO_ID);
		MagicLog.debug(TAG, "checkVideoBundle#VideoId is " + videoId);

		if(TextUtils.isEmpty(videoId)){
			MagicLog.debug(TAG, "checkVideoBundle#VideoId is null");
			throw new IllegalArgumentException("id must be not null");
		}

		//检查播放记录中有没有记录，有则取出记录
		if (playedTimeMap.containsKey(videoId)) {
			// containsKey guards the unboxing; values are only stored through savePlayedTime, so a
			// key that is present holds a non-null Long.
			playedTime = playedTimeMap.get(videoId);
			MagicLog.debug(TAG,"VideoPlayTimeHashMap.contains the key --> " + videoId + "  PlayedTime is " + playedTime);
		}else{
			MagicLog.debug(TAG,"VideoPlayTimeHashMap has no the key--> " + videoId);
		}

		/*********** 获取WhereFrom参数 **************/
		whereFrom = args.getString(VIDEO_WHERE_FROM, "2");
		// "2" is also what an absent argument gives, so an explicit "2" cannot be told apart from
		// a missing value.
		if(whereFrom.equals("2")){
			MagicLog.debug(TAG, "checkVideoBundle#WhereFrom has not been set, use Default type : unkown.");
		} else{
			MagicLog.debug(TAG, "checkVideoBundle#WhereFrom is " + whereFrom);
		}

		/*********** 获取videoTpe参数**************/
		videoType = args.getInt(VIDEO_TYPE_ARG, VIDEO_TYPE_UNKNOWN);
		MagicLog.debug(TAG, "checkVideoBundle#VideoType is " + videoType);

		// A passed 0 or 1 skips the like lookup; an absent value gives -1, which starts the lookup
		// once the video info is ready.
		likeState = args.getInt(VIDEO_LIKE_STATE, LIKE_STATE_UNKNOWN);
		MagicLog.debug(TAG, "checkVideoBundle#mLikeState is " + likeState);

		videoFileUrl = args.getString(VIDEO_FILE_URL);
		// An empty file URL here, or an empty cover URL below, forces a fetch instead of reading a
		// bundle.
		if(TextUtils.isEmpty(videoFileUrl)){
			MagicLog.debug(TAG, "checkVideoBundle#VideoFileUrl is null");
			hasVideoInfo = false;
		}
		else{
			MagicLog.debug(TAG, "checkVideoBundle#VideoFileUrl is " + videoFileUrl);
		}

		videoCoverUrl = args.getString(VIDEO_COVER_URL);
		if(TextUtils.isEmpty(videoCoverUrl)){
			hasVideoInfo = false;
			MagicLog.debug(TAG, "checkVideoBundle# mVideoCoverUrl has not been set");
		}else{
			MagicLog.debug(TAG, "checkVideoBundle# mVideoCoverUrl is " + videoCoverUrl);
		}
	}


	private void onVideoInfoReady() {
		// Setting the flag lets onSaveInstanceState save the detail from now on.
		hasVideoInfo = true;

		// 当喜欢装填未定的时候，需要去拉数据
		checkLikeState();
		// 视频类型未定时，根据后台返回结果来判断
		checkVideoType();

		// The view is null if the fetch finished after the view was destroyed; the next
		// onActivityCreated finds videoInfo set and calls this method again.
		if (getView() != null && !initialized) {
			initialized = true;

			onVideoReady();

		} else {
			MagicLog.debug(TAG, "it's not the right time to onFetchVideoInfoSuccess");
		}
	}

	protected abstract void onVideoReady();

	private void onVideoInfoFailed(){
		// Clearing the flag stops onSaveInstanceState from writing the detail; onVideoFailed runs
		// only while a view exists.
		hasVideoInfo = false;
		if(getView() != null){
			onVideoFailed();
		}
	}

	protected abstract void onVideoFailed();
	
	private void checkLikeState(){
		MagicLog.debug(TAG, "checkLikeState mLikeState is " + likeState);
		// -1 starts the asynchronous lookup, 0 and 1 set liked and refresh the view, and any other
		// value does nothing.
		switch (likeState){
			case LIKE_STATE_UNKNOWN:
				fetchLikeState();
				break;
			case LIKE_STATE_LIKED:
				liked = true;
				updateLikeView(liked);
				break;
			case LIKE_STATE_NOT_LIKED:
				liked = false;
				updateLikeView(liked);
				break;
			default:
				break;
		}
	}


	private void checkVideoType(){
		MagicLog.debug(TAG, "checkVideoType start.");

		// Any code other than 1, 2 or 3, including 0, is derived. A detail type of "m3u8" gives
		// M3U8. A type of "flv" with a URL ending ".m3u8" gives M3U8, and with ".mov" gives MP4. A
		// type of "flv" with an empty URL leaves the code unchanged. An empty type gives MP4.
		switch (videoType){
			default:
				if(null != videoInfo && !TextUtils.isEmpty(videoInfo.getType())){
					String videoInfoVideoType = videoInfo.getType();
					MagicLog.debug(TAG, "checkVideoType # videoInfoVideoType is " + videoInfoVideoType);
					switch (videoInfoVideoType){
						case MP4:
							videoType = VIDEO_TYPE_MP4;
							break;
						case M3U8:
							videoType = VIDEO_TYPE_M3U8;
							break;
						default:
							MagicLog.debug(TAG, "checkVideoType # videoInfoVideoType is not mp4 and m3u8.");
							if(!TextUtils.isEmpty(videoFileUrl)){
								// endsWith is case-sensitive, so a URL ending in "MP4" falls to
								// the final else, which also picks MP4.
								if(videoFileUrl.endsWith(MP4)){
									videoType = VIDEO_TYPE_MP4;
									MagicLog.debug(TAG, "checkVideoType # mVideoFileUrl is endWith mp4.");
								}else if(videoFileUrl.endsWith(M3U8)){
									videoType = VIDEO_TYPE_M3U8;
									MagicLog.debug(TAG, "checkVideoType # mVideoFileUrl is endWith m3u8.");
								}else{
									videoType = VIDEO_TYPE_MP4;
								}
							}
							break;
					}

				}else{
					videoType = VIDEO_TYPE_MP4;
					MagicLog.debug(TAG, "checkVideoType # VideoInfo has no VideoType. use default Type: mp4.");
				}
				break;
			case VIDEO_TYPE_MP4:
			case VIDEO_TYPE_M3U8:
			case VIDEO_TYPE_OTHER:
				MagicLog.debug(TAG, "checkVideoType # videoType has been set, the VideoType is " + videoType);
				break;
		}


	}

	protected abstract void updateLikeView(boolean isLike);



	public int getCommentType(){
		// Returns the like state code: -1, 0 or 1.
		return this.likeState;
	}

	/**
	 * 存储播放位置
	 * @param position
     */
	protected void savePlayedTime(long position) {
		// The map is static, so a position saved here is picked up by checkVideoBundle in any
		// later fragment with the same id; entries are never removed.
		playedTimeMap.put(videoId, position);
	}

	@NonNull
	private VideoDetail readVideoFromBundle(@NonNull Bundle bundle){
		// Missing keys leave the matching fields null; the method always returns a new object.
		VideoDetail info = new PlainVideoDetail();
		info.setVideoId(bundle.getString(VIDEO_ID));
		info.setEpisodeId(bundle.getString(EPISODE_ID));
		info.setSeriesId(bundle.getString(SERIES_ID));
		// SERIES_TITLE holds posterUrl (VideoDetail's series title) and CATEGORY holds the local path. writeVideoToBundle
		// uses the same pairing, so change both together.
		info.setPosterUrl(bundle.getString(SERIES_TITLE));
		info.setSeriesTag(bundle.getString(SERIES_TAG));

		info.setTitle(bundle.getString(TITLE));
		info.setDuration(bundle.getString(DURATION));
		info.setCommentCount(bundle.getString(COMMENT_COUNT));
		info.setLikeCount(bundle.getString(LIKE_COUNT));
		info.setShareCount(bundle.getString(SHARE_COUNT));
		info.setViewCount(bundle.getString(VIEW_COUNT));
		info.setIntro(bundle.getString(INTRO));
		info.setRecentHot(bundle.getString(RECENT_HOT));
		info.setCoverUrl(bundle.getString(COVER_URL));
		info.setShareLink(bundle.getString(SHARE_LINK));
		info.setSourceLink(bundle.getString(SOURCE_LINK));
		info.setLocalPath(bundle.getString(CATEGORY));
		info.setLabel(bundle.getString(LABEL));
		info.setMagicTv(bundle.getString(MAGIC_TV));
		info.setContentPost(bundle.getString(CONTENT_POST));
		info.setRecommandPost(bundle.getString(RECOMMEND_POST));
		MagicLog.debug(TAG,"readVideoFromBundle# bundle.getString(VIDEOINFO_VIDEOTYPE) ->" + bundle.getString(VIDEO_TYPE_FIELD));
		info.setType(bundle.getString(VIDEO_TYPE_FIELD));
		info.setShowBarrage(bundle.getString(SHOW_BARRAGE));

		return info;
	}

	@NonNull
	public Bundle writeVideoToBundle(@NonNull VideoDetail info, @NonNull Bundle bundle){
		// Public and returns the bundle it was given; the keys match readVideoFromBundle one for
		// one, so a bundle written here reads back the same fields.
		bundle.putString(VIDEO_ID,info.getVideoId());
		bundle.putString(EPISODE_ID,info.getEpisodeId());
		bundle.putString(SERIES_ID, info.getSeriesId());
		bundle.putString(SERIES_TITLE,info.getPosterUrl());
		bundle.putString(SERIES_TAG,info.getSeriesTag());

		bundle.putString(TITLE,info.getTitle());
		bundle.putString(DURATION,info.getDuration());
		bundle.putString(COMMENT_COUNT,info.getCommentCount());
		bundle.putString(LIKE_COUNT, info.getLikeCount());
		bundle.putString(SHARE_COUNT,info.getShareCount());
		bundle.putString(VIEW_COUNT, info.getViewCount());
		bundle.putString(INTRO,info.getIntro());
		bundle.putString(RECENT_HOT,info.getRecentHot());
		bundle.putString(COVER_URL,info.getCoverUrl());
		bundle.putString(SHARE_LINK,info.getShareLink());
		bundle.putString(SOURCE_LINK,info.getSourceLink());
		bundle.putString(CATEGORY,info.getLocalPath());
		bundle.putString(LABEL,info.getLabel());
		bundle.putString(MAGIC_TV,info.getMagicTv());
		bundle.putString(CONTENT_POST,info.getContentPost());
		bundle.putString(RECOMMEND_POST,info.getRecommandPost());
		MagicLog.debug(TAG,"writeVideotoBundle# info.getVideoType()->" + info.getType());

		bundle.putString(VIDEO_TYPE_FIELD, info.getType());
		bundle.putString(SHOW_BARRAGE,info.getShowBarrage());
		return bundle;
	}

	/**
	 * Static nested class, so it holds no implicit reference to the fragment; handleMessage gives
	 * up once the weak reference is cleared.
	 */
	private static class FragmentHandler extends Handler {

		private WeakReference<BaseVideoPlayFragment> fragment;

		public FragmentHandler(BaseVideoPlayFragment fragment){
			this.fragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			BaseVideoPlayFragment player = fragment.get();
			if(player == null){
				return;
			}

		}
	}
}
