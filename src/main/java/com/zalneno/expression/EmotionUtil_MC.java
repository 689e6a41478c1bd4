/*
 * Holds the two emotion catalogues and the flag that chooses between them. The first getInstance
 * call creates the singleton and fills the static project list and name-to-drawable map from two
 * parallel arrays. The downloaded-emotion list and name-to-path map start empty and are replaced
 * by callers through setters. The adapter, parser and InitEmotion each read getUseProjectEmotion
 * to pick a catalogue.
 */
package com.zalneno.expression;

import android.os.Environment;

import com.zalneno.moviercomment.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionUtil_MC {

	private static EmotionUtil_MC instance;
	
	/**
	 * Static and public, so code can read it before getInstance runs; it stays empty until that
	 * first call.
	 */
	public static Map<String, Integer> mEmotionMap_project = new HashMap<String, Integer>();
	
	private static List<Info_Emotion_main> emotionList_project = new ArrayList<Info_Emotion_main>();

    public Map<String, String> mEmotionMap = new HashMap<String, String>();
    
    private List<Info_Emotion_main> emotionList = new ArrayList<Info_Emotion_main>();
	
	/**
	 * Directory of downloaded emotion images, where each file's name is the emotion text itself.
	 */
	public static String EMOTION_PATH = Environment
			.getExternalStorageDirectory() + "/magicbox_data/emotion/";
	
	private boolean useProjectEmotion = false;
	
	/**
	 * Synchronized so that concurrent first calls still create one instance and load the project
	 * data once.
	 */
	public synchronized static EmotionUtil_MC getInstance() {
		if (instance == null) {
			instance = new EmotionUtil_MC();
			init_Emotion_Project();
		}
		return instance;
	}
	
	private static void init_Emotion_Project() {
		
		String[] emotion_project_lables = {"啪啪啪","怪我咯","MOTHERFUKER","隔壁老王干的","为了爱与和平","不给红包删你好友哦","谢谢老板","无知的人类","请用钱践踏我的自尊","跪下","约吗","不约"};
		for (int i = 0; i < emotion_project_lables.length; i++) {
			Info_Emotion_main temp = new Info_Emotion_main();
			temp.setIs_show("1");
			temp.setTxt(emotion_project_lables[i]);
			temp.setUrl("");
			emotionList_project.add(temp);
		}
		// Drawables pair with labels by index, so both arrays must keep the same length and order;
		// here both hold twelve entries.
		int[] emotion_project_drawbles = {R.drawable.waixingren0,R.drawable.waixingren1,R.drawable.waixingren2,R.drawable.waixingren3,R.drawable.waixingren4,R.drawable.waixingren5,R.drawable.waixingren6,R.drawable.waixingren7,R.drawable.waixingren8,R.drawable.waixingren9,R.drawable.waixingren10,R.drawable.waixingren11};
		for (int i = 0; i < emotion_project_lables.length; i++) {
			mEmotionMap_project.put(emotion_project_lables[i], emotion_project_drawbles[i]);
		}
	}

	public Map<String, String> getmEmotionMap() {
		return mEmotionMap;
	}

	public void setmEmotionMap(Map<String, String> mEmotionMap) {
		this.mEmotionMap = mEmotionMap;
	}

	public List<Info_Emotion_main> getEmotionList() {
		return emotionList;
	}

	public void setEmotionList(List<Info_Emotion_main> emotionList) {
		this.emotionList = emotionList;
	}

	public static Map<String, Integer> getmEmotionMap_project() {
		return mEmotionMap_project;
	}

	public List<Info_Emotion_main> getEmotionList_project() {
		return emotionList_project;
	}

	public void setEmotionList_project(List<Info_Emotion_main> emotionList_project) {
		EmotionUtil_MC.emotionList_project = emotionList_project;
	}

	public void setUseProjectEmotion(boolean useProjectEmotion) {
		this.useProjectEmotion = useProjectEmotion;
	}

	public boolean getUseProjectEmotion() {
		return useProjectEmotion;
	}
}
