// Stand-in for the Umeng feedback SDK (not served by any registry): plain, the contact details stay in memory and no reply ever comes. Obfuscated names are those the app calls.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/** The feedback conversation screen: an empty list, since no reply ever comes. */
public class ConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ListView(this));
    }
}
