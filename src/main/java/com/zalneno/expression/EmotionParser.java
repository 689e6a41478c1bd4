/*
 * Turns bracketed tokens in text into inline images. getInstance keeps the first Context it is
 * given and compiles the token pattern once. replace scans the input and strips the brackets to
 * get a name. Depending on the project flag, it looks that name up in EmotionUtil_MC's project map
 * of resource ids or in the caller's map of file paths. Matched tokens keep their text but gain an
 * ImageSpan covering them.
 */
package com.zalneno.expression;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zalneno.moviercomment.R;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionParser {
    private static Context mContext;
    private static Pattern mPattern = null;
    
	private static EmotionParser instance;

	/**
	 * Later calls ignore their context argument; resources always come from the first one stored.
	 */
	public static EmotionParser getInstance(Context context) {
    	if (instance == null) {
    		instance = new EmotionParser();
    		mContext = context;
            mPattern = buildPattern();
    	}
        return instance;
	}
    
    // Matches bracketed tokens such as [name]
    private static Pattern buildPattern() {
        return Pattern.compile("\\[[^\\[\\]]*\\]", Pattern.CASE_INSENSITIVE);
    }
    
    public CharSequence replace(CharSequence inputContent, Map<String, String> emotionMap) {
    	SpannableStringBuilder spannable = new SpannableStringBuilder(inputContent);
    	
        Matcher m = mPattern.matcher(inputContent);
        while (m.find()) {
        	String key = m.group();
        	// For "[abc]" the match spans five characters and substring(1, 4) yields "abc"; "[]"
        	// yields an empty name.
        	String emotion = key.substring(1, key.length() -1);
        	boolean isUseProjectEMotion = EmotionUtil_MC.getInstance().getUseProjectEmotion();
            
            Drawable drawable = null;
        	// Tokens with no usable map entry, or whose file path does not exist, are skipped and
        	// stay plain text.
        	if (!isUseProjectEMotion && emotionMap != null && emotionMap.containsKey(emotion) && emotionMap.get(emotion) != null) {
        		File file = new File(emotionMap.get(emotion));
				if (file.exists()) {
					drawable = BitmapDrawable.createFromPath(emotionMap.get(emotion));
				}else {
					continue;
				}
        	}else if (isUseProjectEMotion && EmotionUtil_MC.mEmotionMap_project != null && EmotionUtil_MC.mEmotionMap_project.containsKey(emotion) && EmotionUtil_MC.mEmotionMap_project.get(emotion) != null) {
        		int res_id = EmotionUtil_MC.mEmotionMap_project.get(emotion);
        		drawable = mContext.getResources().getDrawable(res_id);
        	}else {
        		continue;
        	}
        	
			int emotionSize = mContext.getResources().getDimensionPixelSize(R.dimen.emotionSize);  
			if (drawable != null) {
				// Every image is drawn as a square of the emotionSize dimension, whatever its own
				// size.
				drawable.setBounds(0, 0, emotionSize, emotionSize);
				ImageSpan imageSpan = new ImageSpan(drawable);
				spannable.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
        }
        return spannable;
    }
}
