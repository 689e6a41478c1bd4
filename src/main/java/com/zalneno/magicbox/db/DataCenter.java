/*
 * Builds in-memory movie lists from likes stored through DataDbManager2, turning each row's JSON
 * into an Info_Movie with JsonToObject. getLikeList and getUserLikeList both refill the one static
 * likeList, so its contents depend on which of them ran last. isInLikeList and removeFromLikeList
 * reload likes from the database on every call before matching by movie id.
 */
package com.zalneno.magicbox.db;

import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.new1.Like;
import com.zalneno.magicbox.new1.UserLike;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataCenter {
	private static final String TAG = "DataCenter";
	/**
	 * In the code shown here, mLikeList is only ever cleared and is never filled.
	 */
	public static ArrayList<Info_Movie> mLikeList = new ArrayList<Info_Movie>();
	public static ArrayList<Info_Movie> likeList = new ArrayList<Info_Movie>();

	public static void clearLike() {
		if (mLikeList.size() != 0) {
			mLikeList.clear();
		}
	}

	public static void getLikeList() {
		likeList.clear();
		List<Like> list = DataDbManager2.loadAllLike();
		for (int i = 0; i < list.size(); i++) 
		{
			Like like= list.get(i);
			Info_Movie info = new Info_Movie();
			info = JsonToObject.getMoliheMovie(like.getJson(),info);
			
			// The Info_Movie returned by getMoliheMovie is stored, which may or may not be the one
			// passed in.
			likeList.add(info);
		}
	}
	public static void getUserLikeList() {
		likeList.clear();
		List<UserLike> list = DataDbManager2.loadAllUserLike();
		for (int i = 0; i < list.size(); i++) 
		{
			UserLike like= list.get(i);
			Info_Movie info = new Info_Movie();
			info = JsonToObject.getMoliheMovie(like.getJson(),info);
			
			likeList.add(info);
		}
	}
	public static void clearIsLike(){
		DataDbManager2.deleteAllIsLike();
	}
	public static boolean isInLikeList(String movieId) {
		boolean result = false;
		
			// Calling this also replaces likeList with the like table, discarding whatever
			// getUserLikeList had loaded.
			getLikeList();
			for(Info_Movie info : likeList){
				if(info.id == null){
					continue;
				}else if(movieId.equals(info.id)){
					result = true;
					break;
				}
			}
		
		return result;
	}

	public static void removeFromLikeList(String movieId) {
		
			// Deletes the stored like by the json it was saved with, as well as the in-memory entry.
			getLikeList();
			Iterator<Info_Movie> it = likeList.iterator();
			// The loop has no break, so every entry with the matching id is deleted, not just the
			// first.
			while(it.hasNext()){
				Info_Movie info = it.next();
				if(info.id == null){
					continue;
				}else if(movieId.equals(info.id)){
					DataDbManager2.deleteLike(info.json);
					it.remove();
				}
			}
	}
}
