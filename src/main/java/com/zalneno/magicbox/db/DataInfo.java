/*
 * Flattens five different per-video record types into one object with public fields, so other code
 * reads play, share, delete and like data the same way whatever table it came from. The three
 * MyData constructors copy the typed fields and parse the six generic string columns, mydata_0 to
 * mydata_5. The two UnData constructors do the same mapping but test each value for null and fall
 * back to 0. In every constructor the id becomes a string by concatenation, so an id of 42 becomes
 * "42".
 */
package com.zalneno.magicbox.db;

import com.zalneno.magicbox.MyData;
import com.zalneno.magicbox.UnData;

public class DataInfo {
	
	public String _id;
	public String vid;
	
	public long play_time;
	public long play_duration;
	public long share_time;
	public long delete_time;
	
	/**
	 * The four counters start at 0 by initializer, but every constructor overwrites them. For
	 * MyData sources they come from mydata_0 to mydata_3 in that order.
	 */
	public int play_ns = 0;
	public int share_ns = 0;
	public int delete_ns = 0;
	public int dl_ns = 0;
	
	/**
	 * like_time and cancel_auto_delete_time are parsed as longs from the columns with index 4 and
	 * 5, so "1500" gives 1500.
	 */
	public long like_time;
	public long cancel_auto_delete_time;
	
	/**
	 * The generic columns are parsed with Integer.parseInt and Long.parseLong. A null or
	 * non-numeric value such as "" or "abc" therefore throws NumberFormatException and no DataInfo
	 * is built; only the UnData constructors tolerate null.
	 */
	public DataInfo(MyData myData){
		this._id = ""+myData.getId();
		this.vid = myData.getVid();
		this.play_time = myData.getPlay_time();
		this.play_duration = myData.getPlay_duration();
		this.share_time = myData.getShare_time();
		this.delete_time = myData.getDelete_time();
		this.play_ns = Integer.parseInt(myData.getMydata_0());
		this.share_ns = Integer.parseInt(myData.getMydata_1());
		this.delete_ns = Integer.parseInt(myData.getMydata_2());
		this.dl_ns = Integer.parseInt(myData.getMydata_3());
		this.like_time = Long.parseLong(myData.getMydata_4());
		this.cancel_auto_delete_time = Long.parseLong(myData.getMydata_5());
		
	}
	
	/**
	 * Each boxed time field and each undata_N string is checked for null first, so an undata_0 of
	 * null gives play_ns 0 while "7" gives 7. A non-null but non-numeric string still throws
	 * NumberFormatException. The mapping matches MyData: undata_0 to undata_3 fill play_ns,
	 * share_ns, delete_ns and dl_ns, and undata_4 and undata_5 fill like_time and
	 * cancel_auto_delete_time.
	 */
	public DataInfo(UnData unData){
		this._id = ""+unData.getId();
		this.vid = unData.getVid();
		if(unData.getPlay_time() == null){
			this.play_time = 0;
		}else{
			this.play_time = unData.getPlay_time();
		}
		if(unData.getPlay_duration() == null){
			this.play_duration = 0;
		}else{
			this.play_duration = unData.getPlay_duration();
		}
		if(unData.getShare_time() == null){
			this.share_time = 0;
		}else{
			this.share_time = unData.getShare_time();
		}
		if(unData.getDelete_time() == null){
			this.delete_time = 0;
		}else{
			this.delete_time = unData.getDelete_time();
		}
		if(unData.getUndata_0() != null){
			this.play_ns = Integer.parseInt(unData.getUndata_0());
		}else{
			this.play_ns = 0;
		}
		if(unData.getUndata_1() != null){
			this.share_ns = Integer.parseInt(unData.getUndata_1());
		}else{
			this.share_ns = 0;
		}
		if(unData.getUndata_2() != null){
			this.delete_ns = Integer.parseInt(unData.getUndata_2());
		}else{
			this.delete_ns = 0;
		}
		if(unData.getUndata_3() != null){
			this.dl_ns = Integer.parseInt(unData.getUndata_3());
		}else{
			this.dl_ns = 0;
		}
		if(unData.getUndata_4() != null){
			this.like_time = Long.parseLong(unData.getUndata_4());
		}else{
			this.like_time = 0;
		}
		if(unData.getUndata_5() != null){
			this.cancel_auto_delete_time = Long.parseLong(unData.getUndata_5());
		}else{
			this.cancel_auto_delete_time = 0;
		}
		
	}
	/**
	 * Same column mapping and parsing as the MyData constructor above, for the new1 package's
	 * record type; a null or non-numeric column throws here as well.
	 */
	public DataInfo(com.zalneno.magicbox.new1.MyData myData){
		this._id = ""+myData.getId();
		this.vid = myData.getVid();
		this.play_time = myData.getPlay_time();
		this.play_duration = myData.getPlay_duration();
		this.share_time = myData.getShare_time();
		this.delete_time = myData.getDelete_time();
		this.play_ns = Integer.parseInt(myData.getMydata_0());
		this.share_ns = Integer.parseInt(myData.getMydata_1());
		this.delete_ns = Integer.parseInt(myData.getMydata_2());
		this.dl_ns = Integer.parseInt(myData.getMydata_3());
		this.like_time = Long.parseLong(myData.getMydata_4());
		this.cancel_auto_delete_time = Long.parseLong(myData.getMydata_5());
		
	}
	
	/**
	 * Same column mapping and parsing as the MyData constructor above, for the new2 package's
	 * record type.
	 */
	public DataInfo(com.zalneno.magicbox.new2.MyData myData){
		this._id = ""+myData.getId();
		this.vid = myData.getVid();
		this.play_time = myData.getPlay_time();
		this.play_duration = myData.getPlay_duration();
		this.share_time = myData.getShare_time();
		this.delete_time = myData.getDelete_time();
		this.play_ns = Integer.parseInt(myData.getMydata_0());
		this.share_ns = Integer.parseInt(myData.getMydata_1());
		this.delete_ns = Integer.parseInt(myData.getMydata_2());
		this.dl_ns = Integer.parseInt(myData.getMydata_3());
		this.like_time = Long.parseLong(myData.getMydata_4());
		this.cancel_auto_delete_time = Long.parseLong(myData.getMydata_5());
		
	}
	
	/**
	 * Same null-defaulting mapping as the UnData constructor above, for the new2 package's UnData
	 * type.
	 */
	public DataInfo(com.zalneno.magicbox.new2.UnData unData){
		this._id = ""+unData.getId();
		this.vid = unData.getVid();
		if(unData.getPlay_time() == null){
			this.play_time = 0;
		}else{
			this.play_time = unData.getPlay_time();
		}
		if(unData.getPlay_duration() == null){
			this.play_duration = 0;
		}else{
			this.play_duration = unData.getPlay_duration();
		}
		if(unData.getShare_time() == null){
			this.share_time = 0;
		}else{
			this.share_time = unData.getShare_time();
		}
		if(unData.getDelete_time() == null){
			this.delete_time = 0;
		}else{
			this.delete_time = unData.getDelete_time();
		}
		if(unData.getUndata_0() != null){
			this.play_ns = Integer.parseInt(unData.getUndata_0());
		}else{
			this.play_ns = 0;
		}
		if(unData.getUndata_1() != null){
			this.share_ns = Integer.parseInt(unData.getUndata_1());
		}else{
			this.share_ns = 0;
		}
		if(unData.getUndata_2() != null){
			this.delete_ns = Integer.parseInt(unData.getUndata_2());
		}else{
			this.delete_ns = 0;
		}
		if(unData.getUndata_3() != null){
			this.dl_ns = Integer.parseInt(unData.getUndata_3());
		}else{
			this.dl_ns = 0;
		}
		if(unData.getUndata_4() != null){
			this.like_time = Long.parseLong(unData.getUndata_4());
		}else{
			this.like_time = 0;
		}
		if(unData.getUndata_5() != null){
			this.cancel_auto_delete_time = Long.parseLong(unData.getUndata_5());
		}else{
			this.cancel_auto_delete_time = 0;
		}
		
	}
}
