/*
 * Holds one category's movies as a flat list, as a map by post id and as rows of four. addInfo
 * appends movies one by one and tracks the row slot in i; adjustList rebuilds the rows from the
 * flat list.
 */
package com.zalneno.magicbox.info;

import android.os.Handler;

import com.zalneno.magicbox.Interface.ILoadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Info_Category {

	public String id;
	public String img;
	public String descrip;
	public String name;

	public String thumbnail = null;
	public String title = null;
	public String short_description = null;

	public ILoadImage view;
	public long random;

	public int pageNum = 0;
	public int i = 0;
	public ArrayList<Info_Movie> movieList;
	public ArrayList<ArrayList<Info_Movie>> lists;
	ArrayList<Info_Movie> list;
	public boolean isLastPage = false;
	
	public Map<String, Info_Movie> movieMap = new HashMap<String, Info_Movie>();
	public Map<Integer, ArrayList<Handler>> handlerMap = new HashMap<Integer, ArrayList<Handler>>();

	public Info_Category() {
		movieList = new ArrayList<Info_Movie>();
		lists = new ArrayList<ArrayList<Info_Movie>>();
	}

	public void addInfo(Info_Movie info) {
		movieMap.put(info.postId, info);
		movieList.add(info);
		// i cycles through 0..3 and a new row opens at 0, so the fifth movie starts row two. A
		// repeated postId replaces its map entry but is still appended to the list.
		if(i==0) {
			list = new ArrayList<Info_Movie>();
			lists.add(list);
		} else {
			list = lists.get(lists.size()-1);
		}
		i++;
		i = i%4;
		list.add(info);
	}
	
	public void adjustList(){
		lists.clear();
		int i=0;
		ArrayList<Info_Movie> list = null;
		for(int j=0; j<movieList.size(); j++){
			
			Info_Movie info = movieList.get(j);
			if(i==0) {
				list = new ArrayList<Info_Movie>();
				lists.add(list);
			}
			i++;
			i = i%4;
			list.add(info);
		}
	}
}
