/*
 * Models the live-chat messages that travel as JSON inside a RongIM TextMessage. toJson and
 * toTextMessage serialize the shared keys (senderType, type, content, priority) plus each
 * subclass's own keys. The static fromMessage reverses this: it parses the text as JSON, picks the
 * nested subclass from the numeric type key, copies the sender's UserInfo and send time, and lets
 * parseJson fill the fields. Subclasses that add fields override both toJson and parseJson and
 * call the base versions first, so the shared keys are handled in one place.
 */
package com.dorrono.libs.vmovierlive.chat.kit;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrono.libs.vmovierlive.chat.message.LiveMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息基类
 * <p>
 * -- 1. TYPE: Plain       所有信息的基本类型
 * -- 2. TYPE: Notice      直播信息, 通告类型
 * -- 3. TYPE: System      系统信息
 * -- 4. TYPE: Join        加入直播
 * -- 5. TYPE: Like        给主播点赞
 * -- 6. TYPE: Count       直播间在线人数统计
 * -- 7. TYPE: Gift        礼物通知
 * -- 9. TYPE: Banner
 * -- 10. TYPE: Product
 */
public abstract class ChatMessage<M extends ChatMessage> implements LiveMessage {
    /*-----------------------------发送来源-----------------------------*/

    /**
     * 系统, 用于处理系统自动发送的类型
     */
    public static final String SENDER_SYSTEM = "system";

    /**
     * 管理员, 用于管理员发送的类型
     */
    public static final String SENDER_ADMIN = "admin";

    /**
     * 用户聊天信息
     */
    public static final String SENDER_USER = "user";


    /*-----------------------------发送类型-----------------------------*/
    public static final int TYPE_PLAIN = 1;
    /**
     * These numbers are the type value written to and read from the JSON. TYPE_EXTRA has no case
     * in fromMessage, so such messages decode to null.
     */
    public static final int TYPE_NOTICE = 2;
    public static final int TYPE_SYSTEM = 3;
    public static final int TYPE_JOIN = 4;
    public static final int TYPE_LIKE = 5;
    public static final int TYPE_COUNT = 6;
    public static final int TYPE_GIFT = 7;
    public static final int TYPE_EXTRA = 8;
    public static final int TYPE_BANNER = 9;
    public static final int TYPE_PRODUCT = 10;


    /**
     * Set by the subclass constructor and never read back from JSON, so the subclass alone decides
     * the type.
     */
    private final int type;
    private UserInfo userInfo;
    /**
     * Taken from the RongIM Message's sent time when decoded; it is not part of the JSON.
     */
    private long sendTime;

    private String content;

    /**
     * Message发来源,系统,用户,管理员
     */
    private String senderType;

    /**
     * Message的优先级
     */
    private int priority;


    private ChatMessage(int type) {
        this.type = type;
    }

    /**
     * UserInfo and sendTime are not written here: toTextMessage attaches the user to the
     * TextMessage, and fromMessage reads the time from the Message.
     */
    @CallSuper
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("senderType", senderType);
        json.put("type", type);
        json.put("content", content);
        json.put("priority", priority);
        return json;
    }

    /**
     * Returns null if any subclass toJson throws JSONException, so callers must check the result
     * before sending.
     */
    @Nullable
    public TextMessage toTextMessage() {
        TextMessage result;
        try {
            // The JSON text becomes the TextMessage content, which is the exact string fromMessage
            // later parses.
            result = TextMessage.obtain(toJson().toString());
            result.setUserInfo(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Nullable
    public static ChatMessage fromMessage(@NonNull Message message) {
        MessageContent mc = message.getContent();
        if (mc == null) {
            return null;
        } else {
            JSONObject content = null;
            UserInfo userInfo = null;
            // This default is replaced whenever a message is actually built, since only the
            // TextMessage branch can produce content.
            long sentTime = System.currentTimeMillis();

            //只接收Text消息
            if (mc instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) mc;
                try {
                    content = new JSONObject(textMessage.getContent());
                    userInfo = textMessage.getUserInfo();
                    sentTime = message.getSentTime();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure returns null rather than a partly filled message.
                    return null;
                }
            }

            if (content == null) {
                return null;
            }

            ChatMessage result;
            switch (content.optInt("type")) {
                case TYPE_PLAIN:
                    result = new PlainMessage();
                    break;
                case TYPE_NOTICE:
                    result = new NoticeMessage();
                    break;
                case TYPE_SYSTEM:
                    result = new SystemMessage();
                    break;
                case TYPE_JOIN:
                    result = new JoinMessage();
                    break;
                case TYPE_LIKE:
                    result = new LikeMessage();
                    break;
                case TYPE_COUNT:
                    result = new CountMessage();
                    break;
                case TYPE_GIFT:
                    result = new GiftMessage();
                    break;
                case TYPE_BANNER:
                    result = new BannerMessage();
                    break;
                case TYPE_PRODUCT:
                    result = new ProductMessage();
                    break;
                default:
                    result = null;
            }

            // parseJson runs last and dispatches to the subclass override, so GiftMessage and
            // CountMessage read their extra keys.
            if (result != null) {
                result.setUserInfo(userInfo);
                result.setSendTime(sentTime);
                result.parseJson(content);
            }
            return result;
        }
    }

    public int getType() {
        return this.type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSenderType() {
        return this.senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Missing content or senderType become empty strings through optString, while a missing
     * priority keeps the current value. The cast to M lets typed subclasses chain calls;
     * subclasses declared on the raw type override this with their own return type.
     */
    @CallSuper
    public M parseJson(JSONObject jsonObject) {
        this.content = jsonObject.optString("content");
        this.senderType = jsonObject.optString("senderType");
        this.priority = jsonObject.optInt("priority", this.priority);
        return (M) this;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "type=" + type +
                ", userInfo=" + userInfo +
                ", sendTime=" + sendTime +
                ", content='" + content + '\'' +
                ", senderType='" + senderType + '\'' +
                ", priority=" + priority +
                '}';
    }

    /**
     * Carries only the shared fields. The same holds for the Product, Like, Join, Plain, System
     * and Notice subclasses below.
     */
    public static class BannerMessage extends ChatMessage<BannerMessage> {

        public BannerMessage() {
            super(TYPE_BANNER);
        }
    }

    public static class ProductMessage extends ChatMessage<ProductMessage> {

        public ProductMessage() {
            super(TYPE_PRODUCT);
        }
    }

    /**
     * Adds index, name, number and price under gift-prefixed JSON keys. The number is what
     * isSameGift compares and what PopQueue requires to be non-empty.
     */
    public static class GiftMessage extends ChatMessage {

        public static final String GIFT_CODE_1 = "1";
        public static final String GIFT_CODE_2 = "2";
        public static final String GIFT_CODE_3 = "3";
        public static final String GIFT_CODE_4 = "4";
        public static final String GIFT_CODE_5 = "5";
        public static final String GIFT_CODE_6 = "6";
        public static final String GIFT_CODE_7 = "7";
        public static final String GIFT_CODE_8 = "8";

        public static final String GIFT_TAG_1 = "喜欢你";
        public static final String GIFT_TAG_2 = "甜甜圈";
        public static final String GIFT_TAG_3 = "棒棒哒";
        public static final String GIFT_TAG_4 = "小金人";
        public static final String GIFT_TAG_5 = "好帅啊";

        public static final String GIFT_LABEL_A = "熊抱";
        public static final String GIFT_LABEL_B = "豪华大蛋糕";
        public static final String GIFT_LABEL_C = "包养卡";

        public static final int GIFT_PRICE_1888 = 1888;
        public static final int GIFT_PRICE_888 = 888;
        public static final int GIFT_PRICE_666 = 666;
        public static final int GIFT_PRICE_188 = 188;
        public static final int GIFT_PRICE_88 = 88;
        public static final int GIFT_PRICE_18 = 18;
        public static final int GIFT_PRICE_10 = 10;
        public static final int GIFT_PRICE_6 = 6;


        private int index;

        /**
         * 用于页面展示的礼物名字
         */
        private String name;

        /**
         * 礼物的GiftCode, 用于判断是否同一礼物
         */
        private String number;

        private long price;

        public GiftMessage() {
            super(TYPE_GIFT);
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            // The base method runs first, so the shared keys sit beside the gift keys in one
            // object.
            JSONObject json = super.toJson();
            json.put("giftIndex", index);
            json.put("giftName", name);
            json.put("giftNumber", number);
            json.put("giftPrice", price);
            return json;
        }

        @Override
        public GiftMessage parseJson(JSONObject jsonObject) {
            return parseGiftJson(jsonObject);
        }

        /**
         * Defaults when keys are absent: index 1, price 0, and empty strings for name and number.
         * parseJson delegates here, so fromMessage reaches this method for type 7.
         */
        public GiftMessage parseGiftJson(JSONObject jsonObject) {
            super.parseJson(jsonObject);
            this.index = jsonObject.optInt("giftIndex", 1);
            this.name = jsonObject.optString("giftName");
            this.number = jsonObject.optString("giftNumber");
            this.price = jsonObject.optLong("giftPrice", 0);
            return this;
        }


        /**
         * 判断两个礼物消息是不是同一个礼物
         *
         * @param message1 礼物消息1
         * @param message2 礼物消息2
         * @return 判断结果
         */
        public static boolean isSameGift(GiftMessage message1, GiftMessage message2) {
            // Two messages match only with the same non-empty user id, send times at most 6000 ms
            // apart, and equal non-empty numbers. Example: same user and number sent at 10000 and
            // 16000 ms match; at 10000 and 16001 ms the gap exceeds 6 s, so they do not.
            if (message1 == null || message2 == null) {
                return false;
            }

            UserInfo info1 = message1.getUserInfo();
            UserInfo info2 = message2.getUserInfo();

            //如果用户id为空
            if (info1 == null || info2 == null || TextUtils.isEmpty(info1.getUserId()) || TextUtils.isEmpty(info2.getUserId())) {
                return false;
            }

            //如果id 码不一致
            if (!info1.getUserId().equals(info2.getUserId())) {
                return false;
            }

            //验证时间是否超过6s
            if (Math.abs(message1.getSendTime() - message2.getSendTime()) > 6 * 1000) {
                return false;
            }

            //最后再验证 礼物号码是否一致
            if (!TextUtils.isEmpty(message1.getNumber()) && !TextUtils.isEmpty(message2.getNumber())) {
                return message1.getNumber().equals(message2.getNumber());
            }

            // Reached when either number is empty, so two gifts without a number never match.
            return false;
        }
    }

    /**
     * Carries the online count under the count key. MessageBatcher accepts these once per user.
     */
    public static class CountMessage extends ChatMessage {

        /**
         * 在线人数
         */
        private int count;

        public CountMessage() {
            super(TYPE_COUNT);
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("count", count);
            return json;
        }

        @Override
        public CountMessage parseJson(JSONObject jsonObject) {
            return parseCount(jsonObject);
        }

        public CountMessage parseCount(JSONObject jsonObject) {
            super.parseJson(jsonObject);

            // A missing count reads as 0.
            this.count = jsonObject.optInt("count");

            return this;
        }
    }

    public static class LikeMessage extends ChatMessage<LikeMessage> {

        public LikeMessage() {
            super(TYPE_LIKE);
        }
    }

    public static class JoinMessage extends ChatMessage<JoinMessage> {

        public JoinMessage() {
            super(TYPE_JOIN);
        }
    }

    public static class PlainMessage extends ChatMessage<PlainMessage> {

        public PlainMessage() {
            super(TYPE_PLAIN);
        }
    }

    public static class SystemMessage extends ChatMessage<SystemMessage> {

        public SystemMessage() {
            super(TYPE_SYSTEM);
        }
    }

    public static class NoticeMessage extends ChatMessage<NoticeMessage> {

        public NoticeMessage() {
            super(TYPE_NOTICE);
        }
    }

}
