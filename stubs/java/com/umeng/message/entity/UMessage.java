// Stand-in for the Umeng push SDK (not served by any registry): registration reports an id; no message arrives unless a test hands one to the handlers.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public int builder_id;
    public Map<String, String> extra = new HashMap<String, String>();
}
