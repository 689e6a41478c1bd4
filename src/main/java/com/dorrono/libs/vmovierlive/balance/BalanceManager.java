/*
 * Keeps the signed-in user's balance, fetched from the server and stored on the LiveChatUser held
 * by LiveChatKit. updateBalance starts a RetryModule run whose factory calls requestBalance for as
 * long as the current PromiseDeferred is still pending. Each balance fetch, consume request and
 * local deduction takes a new value from version, and a balance reply is accepted only if its id
 * is still the latest, so a stale reply cannot overwrite a newer amount. init must run before the
 * other methods, and release drops the singleton, so init is needed again after it.
 */
package com.dorrono.libs.vmovierlive.balance;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.user.UserUtil;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatUser;
import com.dorrono.libs.vmovierlive.network.LiveApi;
import com.dorrono.libs.vmovierlive.network.Logger2;
import com.dorrono.libs.vmovierlive.network.RetryModule;

import java.util.concurrent.atomic.AtomicInteger;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.PromiseFactory;
import me.tangye.utils.async.resolver.PromiseDeferred;

public class BalanceManager {

    /**
     * Created by init and cleared by release; the public static methods other than init and
     * canAfford read it directly.
     */
    private static BalanceManager instance;
    public static final String TAG = BalanceManager.class.getSimpleName();

    public static final int STATE_LOADING = 100;
    public static final int STATE_LOADED = 101;
    public static final int STATE_IDLE = 102;

    /**
     * Set to LOADING when a fetch starts, to LOADED when a current-version reply succeeds, and to
     * IDLE when the user is not logged in.
     */
    private int state = STATE_IDLE;

    private Promise<Long> updatePromise;
    /**
     * The factory requests only while this deferred is not done, so rejecting it in requestBalance
     * or release ends the fetch round.
     */
    private PromiseDeferred<Long> updateDeferred;
    private HttpRequest requestHandle;
    private HttpRequest consumeHandle;

    // Each request takes a new id; responses whose id is no longer current are ignored.
    private AtomicInteger version = new AtomicInteger();
    private RetryModule<Long> loader;

    private BalanceManager(Context ctx) {
        // RetryModule runs this factory with a fixed 3 s delay strategy; it reports each attempt's
        // result through the given locker.
        loader = new RetryModule<>(ctx, new PromiseFactory<Long>() {
            @Override
            public void run(Promise.Locker<Long> locker) {
                if (updateDeferred != null && !updateDeferred.done()) {
                    Logger2.debug(TAG, "run PromiseFactory");
                    requestBalance(locker);
                } else {
                    Logger2.debug(TAG, "no need to run requestBalance");
                }
            }
        }, RetryModule.RetryStrategy.FIXED_DELAY_3S);
    }

    public static void init(Context ctx) {
        if (instance == null) {
            instance = new BalanceManager(ctx);
        }
    }

    @MainThread
    public static Promise<Long> updateBalance() {
        Logger2.info(TAG, "updateBalance : " + instance.state);
        if (instance.state != STATE_LOADING) {
            instance.state = STATE_LOADING;

            instance.updateDeferred = PromiseDeferred.make();
            instance.updatePromise =  instance.loader.execute(instance.updateDeferred);
        }

        return instance.updatePromise;
    }


    public static Promise<Long> getBalance() {
        Logger2.info(TAG, "getBalance : " + instance.state);
        // Once loaded, the amount is read from the chat user without a request; with no chat user
        // it resolves to 0.
        if (instance.state == STATE_LOADED) {
            return Promise.make(new Promise.DirectFunction<Long>(){
                @Override
                public void run(Promise.Locker<Long> locker) {
                    LiveChatUser chatUser = LiveChatKit.getInstance().getLiveChatUser();
                    if(chatUser != null) {
                        locker.resolve(chatUser.getAmount());
                    } else {
                        locker.resolve(0l);
                    }
                }
            });
        } else {
            // A fetch starts only if none was ever made; otherwise the last promise is returned,
            // whether or not it has settled.
            if(instance.updatePromise == null) {
                instance.updatePromise = updateBalance();
            }
            return instance.updatePromise;
        }
    }

    private static void requestBalance(final Promise.Locker<Long> locker) {
        Logger2.info(TAG, "requestBalance : " + instance.state);
        final UserUtil userUtil = UserUtil.getInstance();
        // With no logged-in user the whole round is rejected through the deferred rather than the
        // locker, and the state returns to IDLE.
        if (userUtil == null || !userUtil.isLoggedIn()) {
            Logger2.info(TAG, "已退出登录,终止余额查询的请求...");
            instance.state = STATE_IDLE;
            instance.updateDeferred.reject(new InterruptedException("已退出登录"));
            return;
        }
        instance.requestHandle = LiveApi.getAmountRequest();
        instance.requestHandle.sendWithId(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int id, HttpResponse response, RequestParams params) {
                Logger2.info(TAG, "resolve");

                Logger2.info(TAG, "id : " + id + "  balanceVersion: " + instance.version.get());
                if (response.success && response.data != null) {
                    String amountStr = response.data.getString("amount");
                    Logger2.info(TAG, "amountStr : " + amountStr);
                    // isDigitsOnly rejects signs and decimals, so "-5" or "12.5" counts as no
                    // balance.
                    if (TextUtils.isEmpty(amountStr) || !TextUtils.isDigitsOnly(amountStr)) {
                        locker.reject(new Exception("未获取到余额"));
                        return;
                    }
                    // Example: a fetch sent with id 4 is outdated if requestConsume or
                    // decrementBalance has since moved version to 5, so the reply is rejected.
                    if (id == instance.version.get()) {
                        instance.state = STATE_LOADED;
                        long amount = Long.parseLong(amountStr);
                        LiveChatUser chatUser = LiveChatKit.getInstance().getLiveChatUser();
                        if (chatUser != null) {
                            chatUser.setAmount(amount);
                        }

                        locker.resolve(amount);
                    } else {
                        Logger2.info(TAG, "当前响应失效...");
                        locker.reject(new Exception("当前响应失效..."));
                    }
                } else {
                    locker.reject(new Exception("未获取到余额"));
                }
            }

            @Override
            public void onFailure(int reason, String message, int code, RequestParams params) {
                Logger2.info(TAG, "onFailure : " + message + "  " + code);
                locker.reject(new Exception("未获取到余额"));
            }
        }, instance.version.incrementAndGet());
    }

    /**
     * Asks the server to spend a gift amount and updates the local balance from the reply. Taking
     * a new version makes any pending balance reply stale, and this reply is itself ignored if
     * something newer has taken a version since. Failures are only logged.
     */
    public static void requestConsume(String userKey, String anchorKey, String amounts) {
        Logger2.info(TAG, "requestConsume : " + userKey + "  " + anchorKey + "   " + amounts);
        instance.consumeHandle = LiveApi.consumeGiftRequest(userKey, anchorKey, amounts);
        instance.consumeHandle.sendWithId(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int id, HttpResponse response, RequestParams params) {

                Logger2.info(TAG, "id : " + id + "  balanceVersion: " + instance.version.get());
                Logger2.info(TAG, "requestConsume success: " + response.success);
                if (id != instance.version.get()) {
                    Logger2.info(TAG, "当前响应失效...");
                    return;
                }
                if (response.success && response.data != null) {
                    String amountStr = response.data.getString("amount");
                    Logger2.info(TAG, "amountStr : " + amountStr);
                    if (!TextUtils.isEmpty(amountStr) && TextUtils.isDigitsOnly(amountStr)) {
                        long amount = Long.parseLong(amountStr);
                        LiveChatUser chatUser = LiveChatKit.getInstance().getLiveChatUser();
                        if (chatUser != null) {
                            chatUser.setAmount(amount);
                        }
                    }
                }

            }

            @Override
            public void onFailure(int reason, String message, int code, RequestParams params) {
                Logger2.info(TAG, "onFailure : " + message + "  " + code);
            }
        }, instance.version.incrementAndGet());
    }


    /**
     * Deducts locally and returns what is left; a negative result means the amount cannot be paid
     * and nothing is stored. Example: balance 100, amount 30 returns 70, stores it and moves
     * version so that older replies are ignored. With no chat user it returns 0 and stores
     * nothing.
     */
    public static long decrementBalance(long amount) {
        Logger2.info(TAG, "balanceDecrement : " + amount);
        LiveChatUser chatUser = LiveChatKit.getInstance().getLiveChatUser();
        long canPay = remainingBalance(amount);
        if (chatUser != null && canPay >= 0) {
            instance.version.incrementAndGet();
            chatUser.setAmount(canPay);
        }
        return canPay;
    }

       /**
        * True when the balance covers the amount; with no chat user remainingBalance returns 0, so
        * this is true.
        */
       public static boolean canAfford(long amount) {
        return remainingBalance(amount) >= 0;
    }

    private static long remainingBalance(long amount) {
        MagicLog.debug(TAG, "isAblePay : " + amount);
        LiveChatUser chatUser = LiveChatKit.getInstance().getLiveChatUser();
        return chatUser == null ? 0 : chatUser.getAmount() - amount;
    }


    /**
     * Cancels both requests and rejects the pending round so the factory stops requesting, then
     * drops the singleton.
     */
    public static void release() {

        if (instance.requestHandle != null) {
            instance.requestHandle.cancel();
            instance.requestHandle = null;
        }

        if(instance.updateDeferred != null) {
            instance.updateDeferred.reject(new InterruptedException("终止"));
            instance.updateDeferred = null;
        }

        if (instance.consumeHandle != null) {
            instance.consumeHandle.cancel();
            instance.consumeHandle = null;
        }

        instance = null;
    }
}
