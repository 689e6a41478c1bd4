/*
 * Sets up the com.umeng.fb feedback agent once per process and attaches contact details about the
 * current device and user to it. init stores the Context in a static field, creates the singleton
 * and calls setupFeedback, which reads that field, so calling setupFeedback before init hands a
 * null Context to the SDK. Contact entries come from UserUtil: the IMEI in every case, and for a
 * logged-in user with a current user object, the open id under a label picked by user type plus
 * the user's uid.
 */
package com.dorrono.libs.magicbaselib.utils.feedback;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.e.d_2;
import com.umeng.fb.i.b_2;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈统计
 * 使用的友盟反馈SDK
 * setupFeedback 用于配置友盟后台的反馈项
 */
public class FeedBackUtil {

    private static final String TAG = "FeedBackUtil";
    private static FeedBackUtil instance=null;
    /**
     * Shared by init and setupFeedback and held statically for the life of the process.
     */
    private static Context context;

    /**
     * 获取单例对象
     */
    public synchronized static FeedBackUtil getInstance() {
        return instance;
    }

    /**
     * Only the first call stores context and runs setupFeedback; later calls, even with another
     * Context, change nothing.
     */
    public static void init(Context context) {
        if(instance==null){
            FeedBackUtil.context =context;
            instance=new FeedBackUtil();
            //加载配置
            setupFeedback();
        }

    }

    public static void setupFeedback() {
        FeedbackAgent.a(true);
        b_2.a("com.dorrono.libs.feedback");
        final FeedbackAgent agent = new FeedbackAgent(context);
        agent.c();
        com.umeng.fb.g.b_2.a(context).b(false);
        //以下为参数设置
        d_2 conversation=agent.d();
        // A null result from agent.d() is replaced by a new d_2, so the contact map below always
        // has an object to be attached to.
        if(conversation==null){
            conversation = new d_2();
        }
        Map<String,String> contact= new HashMap<String, String>();
        contact.put("设备IMEI", UserUtil.getInstance().getImei());
        if(UserUtil.getInstance().isLoggedIn()&&UserUtil.getInstance().getCurrentUser()!=null){
            String openid=UserUtil.getInstance().getCurrentUser().getOpenId();
            // User type 1 labels the open id QQ, 2 微信 and 3 微博; any other type adds no open id
            // entry but still adds the uid.
            if(UserUtil.getInstance().getUserType()==1){
                contact.put("QQ",openid);
            }else  if(UserUtil.getInstance().getUserType()==3){
                contact.put("微博",openid);
            }else  if(UserUtil.getInstance().getUserType()==2){
                contact.put("微信",openid);
            }
            contact.put("用户Uniqid", UserUtil.getInstance().getCurrentUser().getUid());
        }
        conversation.a(contact);
        agent.a(conversation);
        // agent.n() runs on a new background thread, so setupFeedback returns without waiting for
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                agent.n();
            }
        }).start();

    }

    public void  release(){
    }
}
