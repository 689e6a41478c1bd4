/*
 * Keeps emotion data in memory in a lazily created singleton, a keyword map and a list of
 * Info_Emotion_main, and stores one keyword string in a private SharedPreferences file named
 * "EmotionUtil". initEmotionData hands the current map to EmotionUtil_MC. getInstance must run
 * before the text getters and setters, since emotionSP is assigned only there.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalneno.expression.EmotionUtil_MC;
import com.zalneno.expression.Info_Emotion_main;
import com.zalneno.magicbox.base.MagicBoxApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情工具类
 */
public class EmotionUtil {

	private static EmotionUtil instance;
	private Map<String, String> emotionMap = new HashMap<String, String>();
	private List<Info_Emotion_main> emotionList= new ArrayList<Info_Emotion_main>();
	
	/**
	 * Static and null until the first getInstance call.
	 */
	public static SharedPreferences emotionSP;	//表情关键字 SharedPreferences
	public static final String EMOTION_TXTS = "emotionTxt";//表情关键字，所有的&内容&emotionTxts
	
	/**
	 * 单例模式，返回唯一实例
	 * 
	 * @return EmotionUtil实例
	 */
	public synchronized static EmotionUtil getInstance() {
		if (instance == null) {
			instance = new EmotionUtil();
			emotionSP = MagicBoxApplication.getInstance()
					.getApplicationContext()
					.getSharedPreferences("EmotionUtil", Context.MODE_PRIVATE);
		}
		return instance;
	}
	
	public void initEmotionData(){
		EmotionUtil_MC.getInstance().setmEmotionMap(getInstance().getEmotionMap());
	}
	
	public Map<String, String> getEmotionMap() {
		return emotionMap;
	}

	public void setEmotionMap(Map<String, String> emotionMap) {
		this.emotionMap = emotionMap;
	}

	public List<Info_Emotion_main> getEmotionList() {
		return emotionList;
	}

	public void setEmotionList(List<Info_Emotion_main> emotionList) {
		this.emotionList = emotionList;
	}

	//获得表情关键字，所有的&内容&emotionTxts
	public String getEmotionTxtList(){
		return emotionSP.getString(EMOTION_TXTS, "");
	}
	public void setEmotionTxtList(String txtJson){
		SharedPreferences.Editor editor = emotionSP.edit();
		editor.putString(EMOTION_TXTS, txtJson);
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}
}
