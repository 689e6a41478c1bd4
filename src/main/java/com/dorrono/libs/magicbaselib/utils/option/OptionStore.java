/*
 * Fetches key/value options from a server endpoint and caches them in a private SharedPreferences
 * file. init creates the singleton once, binds the preferences and starts a fetch; getInstance
 * returns null until init has run. loadOptions posts the request, parseOptions turns the
 * response's data array into OptionItem objects and writes each value under its key, and getOption
 * reads from the cache. Callers therefore see values from the last successful fetch, or empty
 * strings before any.
 */
package com.dorrono.libs.magicbaselib.utils.option;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;

import java.util.ArrayList;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.BaseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

public class OptionStore {

    private static final String TAG = "OptionUtil";

    private static final String PREF_NAME = "optionPref";

    private static OptionStore instance = null;

    public synchronized static OptionStore getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new OptionStore();
            // prefs must be assigned before loadOptions, because parseOptions saves through it
            // when the response arrives.
            instance.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The returned promise is not kept, so a failed fetch leaves previously cached values
            // as they were.
            instance.loadOptions();
        }
    }

    SharedPreferences prefs;

    public Promise<ArrayList<OptionItem>> loadOptions() {
        return HttpRequest.post(ApiUrls.URL_OPTION_INDEX).sendAsPromise().then(
                new SimpleResolver<HttpResponse, ArrayList<OptionItem>>() {

                    @Override
                    public ArrayList<OptionItem> resolve(HttpResponse response) {
                        return parseOptions(response);
                    }
                }
        );
    }

    private void resolveOptions(HttpResponse response, BaseResolver<ArrayList<OptionItem>, Void> resolver) {

        try {
            resolver.resolve(parseOptions(response));

        } catch (Exception e) {

            resolver.reject(e);

        }

    }

    private ArrayList<OptionItem> parseOptions(HttpResponse response) {
        ArrayList<OptionItem> options = null;

        // Only a successful response with a data array is parsed. Otherwise options stays null.
        if (response.success && response.dataArray != null) {
            JsonArrayWrapper jsonArray = response.dataArray;
            options = new ArrayList<OptionItem>();

            for (int index = 0; index < jsonArray.length(); index++) {
                OptionItem optionItem = new OptionItem();

                JsonObjectWrapper jsonObject = jsonArray.getObject(index);

                // Missing JSON fields become empty strings, so an entry without option_key is
                // stored under the key "".
                optionItem.setKey(jsonObject.getStringOr("option_key", ""));
                optionItem.setValue(jsonObject.getStringOr("option_value", ""));
                optionItem.setDescription(jsonObject.getStringOr("description", ""));

                options.add(optionItem);

                MagicLog.debug(TAG, "optionItem: " + optionItem.toString());
            }

            // Values are written only after the whole array is parsed, so an exception partway
            // through the loop stores nothing from this response.
            saveOptions(options);

        } else {
            Promise.throwException(new Exception("解析在线参数数据出错了，你想咋地〜〜"));
        }

       return options;
    }

    private void saveOptions(ArrayList<OptionItem> options) {
        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < options.size(); i++) {
            // Keys absent from the response keep their old cached values. If a key repeats, the
            // later entry's value wins.
            editor.putString(options.get(i).getKey(), options.get(i).getValue()).apply();
        }
    }

    public String getOption(String key) {
        // Keys never received from the server read as an empty string, not null.
        return prefs.getString(key, "");
    }

}
