/*
 * Fetches a video's detail by id, either from a local content-provider table or by a POST to the
 * server, and converts between server JSON, the PlainVideoDetail model and ContentValues rows.
 * getVideo is the promise-based entry point: it reads the local row on the handler thread, and
 * when that row is absent or lacks a series title it falls back to the server, optionally
 * inserting the parsed result afterwards. fetchVideo adapts that promise to a VideoInfoCallback,
 * while the deprecated notifyItem and put report to the single callback registered with
 * setCallback, put through its own request. The singleton must be created with init before
 * getInstance returns anything other than null.
 */
package com.dorrono.libs.magicbaselib.utils.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.category.CategoryItem;
import com.dorrono.libs.magicbaselib.utils.database.DatabaseConstants;
import com.dorrono.libs.magicbaselib.utils.database.provider.Callback;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.PromiseResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

public class VideoInfoManager extends BaseContentStore implements Callback {
	
	/**
	 * Set once by init and never reset; getInstance hands it out as is, so it stays null until
	 * init has run.
	 */
	private static VideoInfoManager INSTANCE = null;
	
	public interface VideoInfoCallback{
		void onSuccess(PlainVideoDetail detail);
		void onError();
	}
	
	/**
	 * Held weakly so this singleton does not keep a registered callback alive; once it is
	 * collected, get() yields null and put skips notification.
	 */
	private WeakReference<VideoInfoCallback> callbackRef;
	
	private static final String TAG = "VideoUtil";
	
	/**
	 * Keys of the server's video object; the is_magictv key below, not magictv, is the one that
	 * feeds setMagicTv.
	 */
	private static final String KEY_DATA = "data";
	private static final String KEY_ID = "id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_COVER = "cover";
	private static final String KEY_COUNT_COMMENT = "count_comment";
	private static final String KEY_DURATION_INT = "duration_int";
	private static final String KEY_IS_RECENT_HOT = "is_recent_hot";
	private static final String KEY_EPISODE = "episode";
	private static final String KEY_INTRO = "intro";
	private static final String KEY_COUNT_SHARE = "count_share";
	private static final String KEY_COUNT_VIEW = "count_view";
	private static final String KEY_SHARE_LINK = "sharelink";
	private static final String KEY_SOURCE_LINK = "source_link";
	private static final String KEY_SERIES_ID = "seriesid";
	private static final String KEY_SERIES_TITLE = "series_title";
	private static final String KEY_PDOWNLINK = "pdownlink";
	private static final String KEY_VIDEO_LINK = "videolink";
	private static final String KEY_LABEL = "label";
	private static final String KEY_MAGICTV = "magictv";
	private static final String KEY_COUNT_LIKE = "count_like";
	private static final String KEY_CONTENT_POST = "content_post";
	private static final String KEY_RECOMMEND_POST = "recommend_post";
	private static final String KEY_IS_SHOW_BARRAGE = "is_show_barrage";
	private static final String KEY_SERIES_TAG = "series_tag";
	
	private static final String KEY_IS_MAGICTV = "is_magictv";
	
	/**
	 * Keys of each link object inside the nested pdownlink arrays.
	 */
	private static final String KEY_TYPE = "type";
	private static final String KEY_VIDEO = "video";
	private static final String KEY_MD5 = "md5";
	
	private static final String KEY_RESOLUTION = "resolution";
	
	private VideoInfoManager() {

		
	}
	
	/**
	 * Creates the singleton and binds it to the video detail table URI; later calls keep the first
	 * instance. The URI must be set before any add, bulkSave or loadLocalVideo, since all of them
	 * use uri.
	 */
	public static void init(){
		if(INSTANCE == null){
			INSTANCE = new VideoInfoManager();
			INSTANCE.setUri(DatabaseConstants.VIDEO_DETAIL_TABLE_URI);
		}
	}
	
	public static synchronized VideoInfoManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Flattens pdownlink, an array of arrays of link objects, into one DefinitionGroup in
	 * encounter order, naming each Definition after the video id. For example [[a, b], [c]] yields
	 * definitions a, b, c. The group is attached only after both loops finish, so a missing
	 * pdownlink or an exception in any entry leaves the entity without a group, and the exception
	 * is only printed.
	 */
	private void parseVideoLinks(JsonObjectWrapper postsObject,PlainVideoDetail videoInfoEntity){
		DefinitionGroup definitonGroup = new DefinitionGroup();
		Definition definition = null;
		try {
			JsonArrayWrapper pdownlinkObject = postsObject.getChildArray(KEY_PDOWNLINK);
			if(pdownlinkObject != null){
				for(int i=0;i<pdownlinkObject.length();i++){
					JsonArrayWrapper pdownlinkItemObject = pdownlinkObject.getNestedArray(i);
				
					for(int j=0;j<pdownlinkItemObject.length();j++){
						JsonObjectWrapper videoItemObject = pdownlinkItemObject.getObject(j);
						definition = new Definition();
						definition.setName(videoInfoEntity.getVideoId());
						definition.setDownloadLink(videoItemObject.getString(KEY_VIDEO));
						definition.setMd5(videoItemObject.getString(KEY_MD5));
						definition.setType(videoItemObject.getString(KEY_TYPE));
						definition.setResolution(videoItemObject.getString(KEY_RESOLUTION));
						definitonGroup.addDefinition(definition);
					}
					
				}
				
				if(videoInfoEntity!=null){
					videoInfoEntity.setDefinitionGroup(definitonGroup);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a detail to columns of the video detail table. Category, content_post and
	 * recommand_post hold text that loadLocalVideo later parses back as JSON arrays. Only the
	 * first Definition is persisted: a group of three links stores just index 0's type, md5, link
	 * and size, so a reload yields a one-entry group, and resolution and name are not written.
	 */
	public ContentValues toContentValues(@NonNull PlainVideoDetail obj){
		ContentValues cv = new ContentValues();
		cv.put("post_id",obj.getVideoId());
		cv.put("title",obj.getTitle());
		cv.put("intro",obj.getIntro());
		cv.put("category",obj.getCategoryJson());
		cv.put("time",obj.getDuration());
		cv.put("like_count",obj.getLikeCount());
		cv.put("comment_count",obj.getCommentCount());
		cv.put("share_count", obj.getShareCount());
		cv.put("view_count", obj.getViewCount());
		cv.put("share_link", obj.getShareLink());
		cv.put("source_link", obj.getSourceLink());
		cv.put("image_url",obj.getCoverUrl());
		
		cv.put("series_id", obj.getSeriesId());
		cv.put("series_title", obj.getSeriesTitle());
		cv.put("recent_hot", obj.getRecentHot());
		cv.put("episode", obj.getEpisodeId());
		cv.put("label", obj.getLabel());
		cv.put("magictv", obj.getMagicTv());
	
		cv.put("content_post", obj.getContentPost());
		cv.put("recommand_post", obj.getRecommandPost());
		cv.put("show_barrage", obj.getShowBarrage());
		cv.put("series_tag", obj.getSeriesTag());
		
		
		if(obj.getDefinitionGroup()!=null){
			ArrayList<Definition>definitions = obj.getDefinitionGroup().getDefinitions();
			if(definitions.size()>0){
				Definition definition =definitions.get(0);
				cv.put("type",definition.getType());
				cv.put("md5",definition.getMd5());
				cv.put("download_link",definition.getDownloadLink());
				cv.put("width",definition.getWidth());
				cv.put("height",definition.getHeight());
			
			}
		}
		return cv;
	}

	/**
	 * Accepts either a List of details, written with one bulkInsert, or a single detail, written
	 * with insert; any other type is ignored. The list cast is unchecked, so an element that is
	 * not a PlainVideoDetail fails with ClassCastException inside the loop before anything is
	 * inserted.
	 */
	@Override
	public void add(Object obj) {
		if(obj instanceof List){
			List<PlainVideoDetail> objs = (List<PlainVideoDetail>) obj;
			ContentValues[] cv = new ContentValues[objs.size()];
			for(int i=0;i<objs.size();i++){
				cv[i] = toContentValues(objs.get(i));
			}
			contentResolver.bulkInsert(uri, cv);
		}
		else if(obj instanceof PlainVideoDetail){
			ContentValues cv = toContentValues((PlainVideoDetail) obj);
			contentResolver.insert(uri, cv);
		}
		
	}

	/**
	 * Inserts rows the caller already built, bypassing toContentValues; the list is copied into an
	 * array of the same size for bulkInsert.
	 */
	public void bulkSave(List<ContentValues> valuesList) {
		contentResolver.bulkInsert(uri, valuesList.toArray(new ContentValues[valuesList.size()]));
	}

	@Override
	public void replaceItem(Object obj) {
		
	}
	@Override
	public void remove(Object obj) {
		
	}
	
	@Override
	public void clear(){

	}

	@Deprecated
	@Override
	public void bindSource(HttpResponse resp) {
		
	}
	
	/**
	 * Returns null for a null or unsuccessful response; otherwise parses resp.data and, because
	 * isSave is true, also inserts the detail into the table.
	 */
	public PlainVideoDetail parseResponse(HttpResponse resp){
    	PlainVideoDetail videoInfo= null;
        if (resp != null) {
            if (!resp.success) {
                MagicLog.error(TAG, "parseUserInfo bad status: " + resp.success);
            } else {
                JsonObjectWrapper data = resp.data;

                videoInfo = parseVideoInfo(data,true);

            }
        }
    	
		return videoInfo;
    }
	
    /**
     * Builds a detail from one server video object, returning null only when the object is null.
     * Missing string fields default to an empty string, while label, is_magictv and
     * is_show_barrage default to "0". When isSave is true the detail is inserted with add after
     * parsing. Any exception is caught and printed, and the partly filled detail is still
     * returned, unsaved if the failure came before add.
     */
    public PlainVideoDetail parseVideoInfo(JsonObjectWrapper postsObject,boolean isSave){
    	PlainVideoDetail videoInfo = new PlainVideoDetail();
    	
		try {
			if(postsObject == null){
				MagicLog.debug(TAG, "postsObject is null");
				videoInfo = null;
			}
			else{
				videoInfo.setVideoId(postsObject.getStringOr(KEY_ID,""));
				videoInfo.setTitle(postsObject.getStringOr(KEY_TITLE,""));
				videoInfo.setCoverUrl(postsObject.getStringOr(KEY_COVER,""));
				videoInfo.setDuration(postsObject.getStringOr(KEY_DURATION_INT,""));
				videoInfo.setEpisodeId(postsObject.getStringOr(KEY_EPISODE,""));
				videoInfo.setIntro(postsObject.getStringOr(KEY_INTRO,""));
				videoInfo.setRecentHot(postsObject.getStringOr(KEY_IS_RECENT_HOT,""));
				
				videoInfo.setSeriesId(postsObject.getStringOr(KEY_SERIES_ID,""));
				videoInfo.setSeriesTitle(postsObject.getStringOr(KEY_SERIES_TITLE,""));
				videoInfo.setShareCount(postsObject.getStringOr(KEY_COUNT_SHARE,""));
				videoInfo.setCommentCount(postsObject.getStringOr(KEY_COUNT_COMMENT,""));
				videoInfo.setViewCount(postsObject.getStringOr(KEY_COUNT_VIEW,""));
				videoInfo.setLikeCount(postsObject.getStringOr(KEY_COUNT_LIKE,""));
				videoInfo.setShareLink(postsObject.getStringOr(KEY_SHARE_LINK,""));
				videoInfo.setSourceLink(postsObject.getStringOr(KEY_SOURCE_LINK,""));
				videoInfo.setSeriesId(postsObject.getStringOr(KEY_SERIES_ID,""));
				videoInfo.setRecentHot(postsObject.getStringOr(KEY_IS_RECENT_HOT,""));
				videoInfo.setEpisodeId(postsObject.getStringOr(KEY_EPISODE,""));
				videoInfo.setLabel(postsObject.getStringOr(KEY_LABEL,"0"));
				videoInfo.setMagicTv(postsObject.getStringOr(KEY_IS_MAGICTV,"0"));
				videoInfo.setShowBarrage(postsObject.getStringOr(KEY_IS_SHOW_BARRAGE,"0"));
				
				videoInfo.setContentPost(postsObject.getStringOr(KEY_CONTENT_POST,""));
				videoInfo.setRecommandPost(postsObject.getStringOr(KEY_RECOMMEND_POST,""));
				videoInfo.setSeriesTag(postsObject.getStringOr(KEY_SERIES_TAG,""));
				videoInfo.setCategoryJson("");
				
				// cates is kept twice: as its JSON text for the table and as parsed CategoryItem
				// tags; without it the category text stays empty and no tags are set.
				JsonArrayWrapper categoryArray = postsObject.getChildArray("cates");
				if(categoryArray!=null){
					videoInfo.setCategoryJson(categoryArray.toString());
					videoInfo.setTags(parseCategories(categoryArray));
					
				}
				else{
					videoInfo.setCategoryJson("");
				}
				
				MagicLog.debug(TAG, "Parse: " + videoInfo.toString());
				
				parseVideoLinks(postsObject, videoInfo);
				// The content_post and recommend_post keys are read again here as arrays for the
				// related and featured lists; their string copies above are what toContentValues
				// stores.
				videoInfo.setRelatedVideos(parseRelativeVideos(postsObject.getChildArray(KEY_CONTENT_POST)));
				videoInfo.setFeaturedVideos(parseRelativeVideos(postsObject.getChildArray(KEY_RECOMMEND_POST)));
				// requestVideoFromServer passes false so saving is left to getVideoAndCache's
				// needSave flag, while parseResponse passes true.
				if(isSave){
					add(videoInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoInfo;

    }
    
    /**
     * Converts an array of video objects to briefs holding only id, cover and title, each
     * defaulting to an empty string. A null array gives null rather than an empty list, so the
     * related or featured list is null when its key is absent.
     */
    private ArrayList<VideoBrief> parseRelativeVideos(JsonArrayWrapper postsObject){
    	ArrayList<VideoBrief> relativeVideos = null;
    	VideoBrief videoBrief = null;
    	if(postsObject== null){
			MagicLog.debug(TAG, "parseRelativeVideo postsObject is null");
		}
		else{
			relativeVideos = new ArrayList<VideoBrief>();
			
			MagicLog.debug(TAG, "parseRelativeVideo: " + postsObject);
			JsonObjectWrapper postItemObject = null;
			for(int i=0;i<postsObject.length();i++){
				postItemObject = postsObject.getObject(i);
				videoBrief = new VideoBrief();
				videoBrief.setVideoId(postItemObject.getStringOr(KEY_ID,""));
				videoBrief.setCoverUrl(postItemObject.getStringOr(KEY_COVER,""));
				videoBrief.setTitle(postItemObject.getStringOr(KEY_TITLE,""));
				relativeVideos.add(videoBrief);
				
				MagicLog.debug(TAG, "relativeVideo: " + videoBrief.toString());
				
			}
			
		}
    	
    	return relativeVideos;
    }
    
	/**
	 * Requires a non-null array, which both call sites check first. Each element contributes its
	 * name and id, read with getString rather than a defaulted getter.
	 */
	private ArrayList<CategoryItem> parseCategories(JsonArrayWrapper categoryArray) {
		ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
		JsonObjectWrapper categoryObject = null;
		for(int i=0;i<categoryArray.length();i++){
			categoryObject = categoryArray.getObject(i);
			CategoryItem category = new CategoryItem();
			category.setName(categoryObject.getString("name"));
			category.setCategoryId(categoryObject.getString("id"));
			categories.add(category);
		}
		return categories;
	}

	/**
	 * Treats obj.toString() as the video id and fetches local-first with saving. It expects
	 * setCallback to have run, since callbackRef itself is dereferenced; a collected callback
	 * yields null, which fetchVideo tolerates.
	 */
	@Deprecated
	@Override
	@MainThread
	public void notifyItem(@NonNull Object obj) {
		fetchVideo(obj.toString(),false, true, callbackRef.get());
	}

	/**
	 * Adapts getVideo's promise to a callback: a resolved detail goes to onSuccess, and any
	 * rejection, local fallback included, goes to onError with the exception dropped. A null
	 * callback is allowed and just discards the outcome.
	 */
	@MainThread
	public void fetchVideo(final String hid, boolean forceFromServer, final boolean needSave, final VideoInfoCallback callback){
		getVideo(hid, forceFromServer, needSave).then(new DirectResolver<PlainVideoDetail, Void>() {
            @Override
            public Void resolve(PlainVideoDetail detail) {
                return notifySuccess(detail);
            }

        	public Void notifySuccess(PlainVideoDetail detail){
                if(callback != null){
                    callback.onSuccess(detail);
                }
                return null;
            }

            @Override
            public Void reject(Exception e) {
                return notifyError(e);
            }

			public Void notifyError(Exception e){
                if(callback != null){
                    callback.onError();
                }
                return null;
            }
        });
	}
	
	/**
	 * With forceFromServer the local table is skipped. Otherwise a local miss, which
	 * queryLocalVideo signals by rejecting, is turned into a server request, so the returned
	 * promise rejects only if the server step fails too. needSave reaches only the server path; a
	 * local hit is never rewritten.
	 */
	@SuppressWarnings("unchecked")
    @MainThread
	public Promise<PlainVideoDetail> getVideo(final String hid, boolean forceFromServer, final boolean needSave) {
		// 先试图从数据库加载详细
		if(forceFromServer){
			return getVideoAndCache(hid, needSave);
		}
		else{
			return queryLocalVideo(hid).then(new PromiseResolver<PlainVideoDetail, PlainVideoDetail>() {
				@Override
				public Promise<PlainVideoDetail> resolve(PlainVideoDetail detail) {
					return (Promise<PlainVideoDetail>)Promise.resolveValue(detail);
				}

				@Override
				public Promise<PlainVideoDetail> reject(Exception e) {
					return fallbackToCache(e);
				}

				public Promise<PlainVideoDetail> fallbackToCache(Exception e){
					return getVideoAndCache(hid, needSave);
				}
			});
		}
	}

	/**
	 * Runs loadLocalVideo on handlerThread's looper rather than the calling thread, since it
	 * queries the content resolver. A null result, which covers an empty id, no row, or a row with
	 * no series title, becomes a rejection carrying the id.
	 */
	@MainThread
	private Promise<PlainVideoDetail> queryLocalVideo(final String hid){
		Promise<PlainVideoDetail> p = Promise.make(new Promise.DirectFunction<PlainVideoDetail>() {
			@Override
			public void run(Promise.Locker<PlainVideoDetail> locker) {
				PlainVideoDetail detail = loadLocalVideo(hid);
				if (detail != null) {
					locker.resolve(detail);
				} else {
					locker.reject(new Exception("本地没有该video" + hid + "的数据"));
				}
			}
		}, handlerThread.getLooper());

		return (Promise<PlainVideoDetail>)Promise.resolveValue(p);
	}

	/**
	 * The insert is chained on p but p itself is returned, so callers receive the detail without
	 * waiting for the write, which runs on handlerThread's looper only after the request succeeds.
	 */
	@MainThread
	private Promise<PlainVideoDetail> getVideoAndCache(final String hid, final boolean needSave){
        Promise<PlainVideoDetail> p = requestVideoFromServer(hid);
		if (needSave) {
			p.then(new SimplePromiseResolver<PlainVideoDetail, Void>() {
				@Override
				public Promise<Void> resolve(final PlainVideoDetail detail) {
					return Promise.make(new Promise.DirectFunction<Void>() {
						@Override
						public void run(Promise.Locker<Void> locker) {
							add(detail);
						}
					}, handlerThread.getLooper());
				}
			});
		}

		return p;
    }

	/**
	 * Posts the id to the single-video endpoint and parses the body without saving. An
	 * unsuccessful response or a null parse becomes a rejection through Promise.throwException
	 * carrying the id; a parse that throws midway still returns a partial detail, so that response
	 * resolves.
	 */
	@MainThread
	private Promise<PlainVideoDetail> requestVideoFromServer(final String hid){
		HttpRequest request = HttpRequest.post(ApiUrls.URL_GET_ONE_VIDEO);
		request.addParam(KEY_ID, hid);
		return request.sendAsPromise().then(new SimpleResolver<HttpResponse,PlainVideoDetail>() {
			@Override
			public PlainVideoDetail resolve(HttpResponse httpResponse) {
				if(httpResponse.success){
					PlainVideoDetail detail = parseVideoInfo(httpResponse.data,false);
					if(detail != null){
						return detail;
					}
				}

				Promise.throwException(new Exception("获取服务器Video" + hid + "的数据失败"));
				return null;
			}
		});
	}
    
	/**
	 * Callback-style fetch that always goes to the server and, through parseResponse, inserts
	 * every successful result. The outcome goes to the callback registered with setCallback and is
	 * skipped when none is set or it was collected; exceptions raised while handling a success are
	 * caught and printed, so the callback may then hear nothing.
	 */
	@Deprecated
	@Override
	public void put(Object obj){
		HttpRequest request = HttpRequest.post(ApiUrls.URL_GET_ONE_VIDEO);
		request.addParam(KEY_ID, obj.toString());
		
        request.send(new ApiRequest.ResponseListener<HttpResponse>() {
			@Override
			public void onSuccess(int requestCode, HttpResponse resp,
					RequestParams requestParams) {
				try {
					MagicLog.debug(TAG, "resp: " + resp);
					
					PlainVideoDetail videoInfo = parseResponse(resp);
		            if (videoInfo == null) {
		            	if(callbackRef != null && callbackRef.get() != null){
		            		callbackRef.get().onError();
		            	}
		            } else {
		            	MagicLog.debug(TAG, "final videoInfo: " + videoInfo.toString());
		                if(callbackRef != null && callbackRef.get() != null){
		            		callbackRef.get().onSuccess(videoInfo);
		            	}
		            }                  
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int reqCode, String rawResp, int httpStatus,
					RequestParams requestParams) {
				if(callbackRef != null && callbackRef.get() != null){
            		callbackRef.get().onError();
            	}
			}
		});
	}
	
	/**
	 * Replaces any earlier callback; only a weak reference is kept, so the caller must hold the
	 * callback strongly for put and notifyItem to reach it.
	 */
	public void setCallback(VideoInfoCallback callback){
		callbackRef = new WeakReference<VideoInfoCallback>(callback);
	}

	/**
	 * Must run off the main thread because it queries the content resolver synchronously. Returns
	 * null for an empty id, a null cursor, no matching rows, or a row whose series title is empty;
	 * the finally block closes the cursor on every path, including those early returns.
	 */
	@WorkerThread
	public PlainVideoDetail loadLocalVideo(String hid) {
		PlainVideoDetail detail = null;
		if(TextUtils.isEmpty(hid)){
			return null;
		}
		detail = new PlainVideoDetail();
		String selection = "post_id =?";
		String[] selectionArgs = {hid};
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() == 0) {
					return null;
				}
				
				MagicLog.debug(TAG, "getVideoInfo size: " + cursor.getCount());
				detail = new PlainVideoDetail();
				
				// Every row writes into the same detail, so with several rows for one post_id the
				// last row's values are returned, unless any row has an empty series title, which
				// makes the whole call return null.
				while (cursor.moveToNext()) {
					
					detail.setVideoId(cursor.getString(cursor.getColumnIndex("post_id")));
					detail.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					detail.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
					detail.setDuration(cursor.getString(cursor.getColumnIndex("time")));
					detail.setLikeCount(cursor.getString(cursor.getColumnIndex("like_count")));
					detail.setCommentCount(cursor.getString(cursor.getColumnIndex("comment_count")));
					detail.setShareCount(cursor.getString(cursor.getColumnIndex("share_count")));
					detail.setViewCount(cursor.getString(cursor.getColumnIndex("view_count")));
					detail.setShareLink(cursor.getString(cursor.getColumnIndex("share_link")));
					detail.setSourceLink(cursor.getString(cursor.getColumnIndex("source_link")));
					
					detail.setCoverUrl(cursor.getString(cursor.getColumnIndex("image_url")));
					detail.setCategoryJson(cursor.getString(cursor.getColumnIndex("category")));
					
					detail.setSeriesId(cursor.getString(cursor.getColumnIndex("series_id")));
					detail.setSeriesTitle(cursor.getString(cursor.getColumnIndex("series_title")));
					detail.setRecentHot(cursor.getString(cursor.getColumnIndex("recent_hot")));
					detail.setEpisodeId(cursor.getString(cursor.getColumnIndex("episode")));
					
					detail.setLabel(cursor.getString(cursor.getColumnIndex("label")));
					detail.setMagicTv(cursor.getString(cursor.getColumnIndex("magictv")));
					detail.setContentPost(cursor.getString(cursor.getColumnIndex("content_post")));
					detail.setRecommandPost(cursor.getString(cursor.getColumnIndex("recommand_post")));
					detail.setShowBarrage(cursor.getString(cursor.getColumnIndex("show_barrage")));
					detail.setSeriesTag(cursor.getString(cursor.getColumnIndex("series_tag")));
					
					// Failures parsing the stored JSON text are caught here so the scalar fields
					// still load; the detail then lacks tags or the related and featured lists.
					try{
						if(!TextUtils.isEmpty(detail.getCategoryJson())){
							JsonArrayWrapper categoryArray = JsonArrayWrapper.parse(detail.getCategoryJson());
							detail.setTags(parseCategories(categoryArray));
						}

						if(!TextUtils.isEmpty(detail.getContentPost())){
							detail.setRelatedVideos(parseRelativeVideos(JsonArrayWrapper.parse(detail.getContentPost())));
						}
						
						if(!TextUtils.isEmpty(detail.getRecommandPost())){
							detail.setFeaturedVideos(parseRelativeVideos(JsonArrayWrapper.parse(detail.getRecommandPost())));
						}

					}catch (Exception e) {
						e.printStackTrace();
					}
					
					// Rebuilds a one-entry group from the single stored definition, named by
					// post_id as parseVideoLinks does. Width and height are set only when their
					// stored text is non-empty; non-numeric text throws, and the outer catch then
					// returns the detail built so far.
					Definition definition = new Definition();
					DefinitionGroup definitionGroup = new DefinitionGroup();
					definition.setName(cursor.getString(cursor.getColumnIndex("post_id")));
					definition.setType(cursor.getString(cursor.getColumnIndex("type")));
					definition.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
					
					String widthStr = cursor.getString(cursor.getColumnIndex("width"));
					String heightStr = cursor.getString(cursor.getColumnIndex("height"));
					if(!TextUtils.isEmpty(widthStr)){
						definition.setWidth(Integer.parseInt(widthStr));
					}
					if(!TextUtils.isEmpty(heightStr)){
						definition.setHeight(Integer.parseInt(heightStr));
					}
					definition.setDownloadLink(cursor.getString(cursor.getColumnIndex("download_link")));
					definitionGroup.addDefinition(definition);
					detail.setDefinitionGroup(definitionGroup);
					
					// a cached entry without a series title is treated as missing
					if(TextUtils.isEmpty(detail.getSeriesTitle())){
						// Returning null makes queryLocalVideo reject, so getVideo then requests
						// the video from the server.
						return null;
					}
					new VideoBrief();
					
					MagicLog.debug(TAG, "getVideoInfo 66: " + detail.toString());
					
				}
			}
			catch (Exception e) {
				// Any failure after loading started returns the partly filled detail rather than
				// null.
				e.printStackTrace();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			return null;
		}
		return detail;
	}

}
