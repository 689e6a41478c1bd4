/*
 * Shows a fixed set of style tags as centered rows of three and lets the user toggle each one.
 * onCreate fills styleList from the string array, builds the rows, then reveals every tag after a
 * random delay with a grow-in animation. A tag's view id is its index in the array, which onClick
 * uses to flip the matching entry of isSelsect and swap the tag between its chosen and unchosen
 * looks. The "islead" extra chooses between showing the top bar or a reminder line, and
 * demindStyles moves on to the home screen.
 */
package com.zalneno.magicbox.UI.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.home.ActivityHomeNew;

import java.util.ArrayList;
import java.util.Random;

/* *****************************************************************
 * 
 * 选择风格
 */

public class ChoiceStyleActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_styles;
    /**
     * Every tag view in creation order, used by onCreate to schedule the reveal.
     */
    private ArrayList<TextView> tvlist = new ArrayList<TextView>();
    public ArrayList<styles> styleList = new ArrayList<ChoiceStyleActivity.styles>();
    private TextView tv_demind_styles;
    private RelativeLayout top_layout;
    
    /**
     * Tag labels; their positions become the tag ids, so this array and isSelsect must stay the
     * same length.
     */
    String[] list = { "哎呀", "呦呵", "什么啊", "比牙齿","我勒个去",
            "纳尼", "欧米伽", "哦也哦也", "糗事百科", "天骄无双","大主宰","美男子"};
    /**
     * Per-tag flag where true means not chosen; every tag starts unchosen.
     */
    boolean[] isSelsect = new boolean[]{true,true,true,true,true,
            true,true,true,true,true,true,true};
    boolean i = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_style);
        ll_styles = (LinearLayout) findViewById(R.id.ll_styles);
        tv_demind_styles = (TextView) findViewById(R.id.tv_demind_styles);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        // A missing extra defaults to 1, so only an explicit 0 shows the reminder line instead of
        // the top bar.
        int islead = getIntent().getIntExtra("islead", 1);
        if (islead != 0) {// 不是引导页面过来的
            tv_demind_styles.setVisibility(View.GONE);
            top_layout.setVisibility(View.VISIBLE);
        } else { // 是引导页面过来的
            tv_demind_styles.setVisibility(View.VISIBLE);
            top_layout.setVisibility(View.GONE);
        }
        initTestList(list);//初始化风格列表
        addItemToListView();//把风格列表添加到界面中去
        Random random = new Random();  
        // Each tag was created invisible; its Runnable starts the scale animation and makes it
        // visible, so the tags pop in at staggered times.
        for(TextView tv : tvlist){
            int delayTime = random.nextInt(3);
            new Handler().postDelayed(new Runnable() {  
                @Override  
                public void run() {  
                    scale(tv);
                    tv.setVisibility(View.VISIBLE);
                }  
                //延时150*(0到2的随机数)毫秒
            }, delayTime * 150); 
        }
        
    }
    
    /**
     * 添加列表项目到界面
     */
    private void addItemToListView() {
        // Traced with 11 tags: n is 3 and yushu 2, so passes 0 to 2 (limits 3, 6, 9 ≤ 9) add full
        // rows and pass 3 adds a row of 2 holding tags 9 and 10; with the 12 shown labels yushu is
        // 0 and the fifth pass adds a row with no tags.
        int len = styleList.size();
        int n = len / 3;
        int yushu = len % 3;
        for (int i = 0; i < n + 1; i++) {
            // 求余数不等于0就会多执行一次
            if ((i + 1) * 3 <= len - yushu) {
                ll_styles.addView(initStyleList(3, i));
            } else {
                ll_styles.addView(initStyleList(yushu, i));
            }
        }
    }
    
    /**
     * Builds one horizontal row of num tags taken from styleList starting at lineNum*3, so row 2
     * holds indices 6 to 8; each tag stays hidden until the reveal in onCreate, is wired to
     * onClick and is recorded in tvlist.
     */
    public View initStyleList(int num, int lineNum) {
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);// 设置居中
        for (int i = 0; i < num; i++) {
            TextView tv = new TextView(this);
            tv.setText(styleList.get(lineNum * 3 + i).getName());
            tv.setTextColor(getResources().getColor(R.color.item_style_unchoice));
            tv.setBackgroundResource(R.drawable.shape_style_unchoice);
            tv.setGravity(Gravity.CENTER);
            // The view id doubles as the index into isSelsect.
            tv.setId(styleList.get(lineNum * 3 + i).getId());
            tv.setVisibility(View.INVISIBLE);
            tv.setClickable(true);
            tv.setOnClickListener(this);
            tvlist.add(tv);// 将此view添加到tvlist中
            LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 5dp margin on every side, converted to pixels for this screen's density.
            llps.setMargins(dip2px(this, 5), dip2px(this, 5),
                    dip2px(this, 5), dip2px(this, 5));
            ll.addView(tv, llps);
        }
        return ll;
    }
    
    @Override
    public void onClick(View v) {
        // Only tag views register this listener, so the cast holds; the view id selects the flag
        // to flip.
        TextView tv = (TextView) v;
        if (isSelsect[tv.getId()]) {
            tv.setBackgroundResource(R.drawable.shape_style_choice);
            isSelsect[tv.getId()] = false;
            tv.setTextColor(getResources().getColor(R.color.item_style_choice));
            Bounce(tv);
        } else {
            tv.setBackgroundResource(R.drawable.shape_style_unchoice);
            isSelsect[tv.getId()] = true;
            tv.setTextColor(getResources().getColor(R.color.item_style_unchoice));
            Bounce(tv);
        }
    }
    
    /*************************************************************************************
     * 
     * 动画
     */
    
    /**
     * 平移动画
     */
    public void trans(View view,int i){  
        // Slides the view in from one parent width to the right to its own place; i stretches the
        // duration, so i = 2 gives 3000 ms after the 500 ms start offset.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,  
            1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,  
            Animation.RELATIVE_TO_PARENT, 0);  
        ta.setDuration(1000+1000*i); // 设置动画的持续时间  
        ta.setStartOffset(500);// 动画延迟多久执行，ms毫秒为单位  
        ta.setInterpolator(getBaseContext(), android.R.interpolator.overshoot); 
        view.startAnimation(ta); // 让动画作用在哪个view上  
        Log.d("devtag", "执行位移动画");
    }
    /**
     * 平移动画
     */
    public void transRef(View view,int i){  
        // Mirror of trans entering from the left, with a shorter duration (i = 2 gives 1500 ms),
        // no start offset and an overshoot tension of 1.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,  
            -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,  
            Animation.RELATIVE_TO_PARENT, 0);  
        ta.setDuration(500+500*i); // 设置动画的持续时间  
        ta.setInterpolator(new OvershootInterpolator(1));
        view.startAnimation(ta); // 让动画作用在哪个view上  
        Log.d("devtag", "执行位移动画");
    }
    /*
     * 缩放动画
     * 
     */
    public void scale(View view){
        // Grows the view from 10% to full size around its center over 600 ms with a bounce
        // interpolator.
        ScaleAnimation sa=new ScaleAnimation(0.1f,1f,0.1f,1f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        sa.setDuration(600);
        sa.setInterpolator(getBaseContext(), android.R.interpolator.bounce);
        view.startAnimation(sa);
        
    }
    /*
     * 点击回弹效果，使用了缩放动画    
     * 
     */
    public void Bounce(View view){
        // Enlarges to 120% in 10 ms, then the single reversed repeat brings it back, so the pulse
        // lasts about 20 ms and ends at normal size.
        ScaleAnimation sa=new ScaleAnimation(1.0f,1.2f,1.0f,1.2f,
        		Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        sa.setDuration(10);
        sa.setRepeatCount(1);
        sa.setRepeatMode(Animation.REVERSE);
        view.startAnimation(sa);
        
    }
    
    
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: 5dp at density 1.5 is 7.5, giving 8
        // px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Same rounding in reverse: 10 px at density 1.5 is about 6.67, giving 7 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    public void back(View view) {
        finish();
    }
    public void saveStyles(View view) {
    }
    public void demindStyles(View view) {
        // Goes to the home screen and finishes this one, so back does not return here.
        Intent intent = new Intent(this, ActivityHomeNew.class);
        startActivity(intent);
        finish();
    }
    
    // 风格标签
    public class styles {
        private int id;
        private String name;
        
        public styles(int id, String name) {
            this.id = id;
            this.name = name;
        }
        public styles() {
        }
        
        public int getId() {
            return id;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public String getName() {
            return name;
        }
        
        public void setName(String name) {
            this.name = name;
        }
    }
    /**
     * Appends to styleList without clearing it, gives each label its array position as id, and
     * returns that same list; onCreate calls it once before building the rows.
     */
    public ArrayList<styles> initTestList(String[] s) {
        for (int i = 0; i < s.length; i++) {
            styles styleinfo = new styles();
            styleinfo.setId(i);
            styleinfo.setName(s[i]);
            styleList.add(styleinfo);
        }
        return styleList;
    }
}
