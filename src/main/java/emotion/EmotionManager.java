/*
 * Keeps process-wide emotion state in static fields, chiefly a map from emotion text to url that
 * EmotionAdapter and EmotionParser read. The first getInstance call builds sixteen built-in
 * emotions, each pairing a text with a mipmap id. If EmotionStore holds nothing, it saves them
 * there; otherwise it merges the stored items into the map. EmotionStore.init must run before that
 * first call, because the store's count and prefs are read there. A text already in the map keeps
 * its first url, and later additions never overwrite it.
 */
package emotion;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dorrono.libs.log.MagicLog;

import valderex.libs.dorrono.com.commentbarlib.R;

public class EmotionManager {

    public static final String TAG = "EmotionUtil";
    private static EmotionManager instance;
    private static Context context;

    private static List<EmotionItem> defaultEmotions = new ArrayList<>();
    private static List<EmotionItem> extraEmotions = new ArrayList<>();
    private static Map<String, String> emotionMap = new HashMap<>();

    public static void init(Context context) {
        // Only the first context is kept; later calls are ignored.
        if (EmotionManager.context == null) {
            EmotionManager.context = context;
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot run initDefaults twice; it runs only when
     * the instance is first created.
     */
    public static synchronized EmotionManager getInstance() {
        if (instance == null) {
            instance = new EmotionManager();
            initDefaults();
        }
        return instance;
    }

    /*第一次初始化默认的表情*/
    private static void initDefaults() {
        // Entry i of this array pairs with entry i of emotionRids; both hold sixteen entries.
        String[] defaultEmotionValues = new String[]{"啪啪啪",
                "怪我咯", "MOTHERFUKER", "隔壁老王干的", "为了爱与和平",
                "不给红包删你好友哦", "谢谢老板", "无知的人类", "请用钱践踏我的自尊", "跪下", "约吗", "不约",
                "我想静静", "冷静一下", "城会玩", "然并卵"};
        int[] emotionRids = new int[]{R.mipmap.waixingren0,
                R.mipmap.waixingren1, R.mipmap.waixingren2, R.mipmap.waixingren3,
                R.mipmap.waixingren4, R.mipmap.waixingren5, R.mipmap.waixingren6,
                R.mipmap.waixingren7, R.mipmap.waixingren8, R.mipmap.waixingren9,
                R.mipmap.waixingren10, R.mipmap.waixingren11, R.mipmap.waixingren12,
                R.mipmap.waixingren13, R.mipmap.waixingren14, R.mipmap.waixingren15};
        for (int i = 0; i < defaultEmotionValues.length; i++) {
            EmotionItem item = new EmotionItem();
            item.setTxt(defaultEmotionValues[i]);
            // The resource id is stored as a decimal string, which is what the isDigitsOnly checks
            // elsewhere recognise as a local image.
            item.setUrl("" + emotionRids[i]);
            item.setShow(true);
            defaultEmotions.add(item);
            // Defaults enter the map before the store is consulted, so a stored item with the same
            // text cannot replace a built-in url.
            emotionMap.put(defaultEmotionValues[i], "" + emotionRids[i]);
        }
        // If the store already holds a list, defaults enter only the map. Stored items whose text
        // is not yet in the map are put into the map here.
        if (EmotionStore.getInstance().isEmpty()) {
            MagicLog.debug(TAG, "local is Empty !!!");
            addEmotions(defaultEmotions);
        } else {
            MagicLog.debug(TAG, "local is not Empty !!!");
            for (EmotionItem item : EmotionStore.getInstance().load()) {
                if (!emotionMap.containsKey(item.getTxt())) {
                    emotionMap.put(item.getTxt(), item.getUrl());
                }
            }
        }
    }

    /**
     * Rebuilds a new list from preferences on every call.
     */
    public List<EmotionItem> getLocalEmotions() {
        return EmotionStore.getInstance().load();
    }

    public Map<String, String> getEmotionMap() {
        return emotionMap;
    }

    /**
     * Replaces the map for every user, since it is static. EmotionParser.parse tolerates a null
     * map and then leaves tokens unstyled.
     */
    public void setEmotionMap(Map<String, String> emotionMap) {
        EmotionManager.emotionMap = emotionMap;
    }

    /**
     * Returns the live list itself, so callers' changes affect the shared state.
     */
    public List<EmotionItem> getExtraEmotions() {
        return extraEmotions;
    }

    /**
     * The store then holds this list in slots 0 to n-1 with its count set to n. Only texts not yet
     * in the map gain entries.
     */
    public static void addEmotions(List<EmotionItem> emotionInstances) {
        EmotionStore.getInstance().save(emotionInstances);
        for (EmotionItem item : emotionInstances) {
            if (!emotionMap.containsKey(item.getTxt())) {
                emotionMap.put(item.getTxt(), item.getUrl());
            }
        }
    }
}
