/*
 * Persists a list of EmotionItem in SharedPreferences: one file each for text, url and show flag,
 * all keyed by index strings "0", "1" and so on, and a fourth file for the count. init must run
 * before any other method, because it opens the files and loads the saved count into the static
 * size. load rebuilds one item for each index below that count.
 */
package emotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/*在 SharedPreferences 中缓存表情列表*/
public class EmotionStore {

    private static SharedPreferences keyPrefs, valuePrefs, sizePrefs, showPrefs;
    private static EmotionStore instance;
    private static Context context;
    /**
     * Cached copy of the stored count; isEmpty and load depend on it rather than on the files.
     */
    private static int size;

    public static EmotionStore getInstance() {
        if (instance == null) {
            instance = new EmotionStore();
        }
        return instance;
    }

    public static void init(Context context) {
        if (EmotionStore.context == null) {
            EmotionStore.context = context;
        }
        // The files are reopened on every init call, even when the context was kept from an
        // earlier one.
        keyPrefs = EmotionStore.context.getSharedPreferences("emotionkey", Context.MODE_PRIVATE);
        valuePrefs = EmotionStore.context.getSharedPreferences("emotionvalue", Context.MODE_PRIVATE);
        sizePrefs = EmotionStore.context.getSharedPreferences("emotionsize", Context.MODE_PRIVATE);
        showPrefs = EmotionStore.context.getSharedPreferences("emotionShow", Context.MODE_PRIVATE);
        size = sizePrefs.getInt("emotionsize", 0);
    }

    public void save(List<EmotionItem> list) {
        // An empty list writes nothing and leaves the count unchanged.
        if (!list.isEmpty()) {
            size = list.size();
            sizePrefs.edit().putInt("emotionsize", size).apply();
            SharedPreferences.Editor keyEditor = keyPrefs.edit();
            SharedPreferences.Editor valueEditor = valuePrefs.edit();
            SharedPreferences.Editor showEditor = showPrefs.edit();
            for (int i = 0; i < size; i++) {
                EmotionItem item = list.get(i);
                // Saving a shorter list leaves old entries above the new count in the files, but
                // load never reads them because size bounds its loop.
                String key = "" + i;
                keyEditor.putString(key, item.getTxt());
                valueEditor.putString(key, item.getUrl());
                showEditor.putBoolean(key, item.isShow());
            }
            // apply writes to disk asynchronously, while the in-memory preferences change at once,
            // so a load right after save sees the new values.
            keyEditor.apply();
            valueEditor.apply();
            showEditor.apply();
        }
    }

    public List<EmotionItem> load() {
        List<EmotionItem> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String key = "" + i;
            EmotionItem item = new EmotionItem();
            String txt = keyPrefs.getString(key, null);
            // A missing or empty text leaves txt null on the rebuilt item.
            if (!TextUtils.isEmpty(txt)) {
                item.setTxt(txt);
            }
            String url = valuePrefs.getString(key, null);
            if (!TextUtils.isEmpty(url)) {
                item.setUrl(url);
            }
            // A missing show flag reads as true.
            boolean isShow = showPrefs.getBoolean(key, true);
            item.setShow(isShow);
            list.add(item);
        }
        return list;
    }

    public int getSize() {
        return size;
    }

    public boolean isEmpty() {
        return (getSize() == 0);
    }
}
