/*
 * Shows a full-screen dialog that lists coin top-up options read from an integer array resource,
 * along with the user's balance, and starts a purchase through a caller-supplied PaymentProcessor
 * when an option is chosen. The constructor builds and wires every view, then fetches the balance
 * asynchronously. A list-row click and a click on a row's price text both lead to startPurchase.
 * startPurchase shows the loading overlay and calls pay; on success it refreshes the balance
 * before hiding the overlay, and on failure it hides the overlay at once. Opening through
 * showFromSource and choosing an option each record an analytics event.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.magicbox.res.R;
import com.dorrono.libs.stats.StatisticsUtil;
import com.dorrono.libs.vmovierlive.balance.BalanceManager;
import com.dorrono.libs.vmovierlive.network.Logger2;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = PaymentDialog.class.getSimpleName();
    public static final String MAGIC_COIN_LABEL = "我的魔力币";

    public static final String INSUFFICIENT_BALANCE_SOURCE = "直播余额不足";

    public static final String LIVE_RECHARGE_SOURCE = "直播直接充值";


    private class PaymentItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coinOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return coinOptions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a layout is inflated only when there is no view to reuse. The
            // texts and the click listener are set again on every call, so a reused row never
            // keeps an earlier option.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.vmlivelib_item_listview_payment, null);
            }

            TextView tvjifen = (TextView) convertView.findViewById(R.id.vmlivelib_payment_item_molibi);
            TextView tvRmb = (TextView) convertView.findViewById(R.id.vmlivelib_payment_item_CNY);

            final int coins = coinOptions[position];
            tvjifen.setText(coins + "魔力币");
            // Integer division truncates, so 60 coins shows "¥ 6" and 65 coins also shows "¥ 6".
            tvRmb.setText("¥ " + coins / COINS_PER_YUAN);
            // The price text has its own listener, so tapping it starts the purchase directly
            // instead of going through onItemClick; both paths pass the same coin count to
            // startPurchase.
            tvRmb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.info(TAG, "选择魔力币数量 :" + coins);
                    startPurchase(coins);
                }
            });

            return convertView;
        }
    }

    /**
     * Coins per yuan; it is used for the displayed price and, as text, for the price argument of
     * pay.
     */
    private static final int COINS_PER_YUAN = 10;
    /**
     * Fixed order fields, from here through PAY_TYPE, passed unchanged to every pay call.
     */
    private static final String RECHARGE_SUBJECT = "充值";
    private static final String ORDER_EXTRA = "0";
    private static final String ORDER_CHANNEL = "8";
    private static final String PRODUCT_ID = "10001-001-8";
    private static final String PAY_TYPE = "8";
    private ListView itemList;
    private View closeButton;
    private View loadingView;
    private int[] coinOptions;

    /**
     * May be null; then choosing an option only logs the analytics event and starts no payment.
     */
    private PaymentProcessor paymentProcessor;
    private TextView balanceText;

    public PaymentDialog(Context context, PaymentProcessor paymentProcessor) {
        this(context, R.style.payment_dialog, paymentProcessor);
    }

    public PaymentDialog(Context context, int themeResId, PaymentProcessor paymentProcessor) {
        super(context, themeResId);
        this.paymentProcessor = paymentProcessor;
        initViews();
    }

    /**
     * Shows the dialog first, then logs an open event tagged with the given source. A
     * JSONException while building the parameters is only printed, so the dialog stays open either
     * way.
     */
    public void showFromSource(String source) {
        super.show();
        JSONObject object = new JSONObject();
        try {
            object.put("来源", source);
            StatisticsUtil.getInstance().logEventWithParams("打开充值页面", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the constructor. setContentView must come before the window lookups, otherwise the
     * findViewById calls find no views.
     */
    private void initViews() {
        setContentView(R.layout.vmlivelib_dialog_payment);

        Window dialogWindow = getWindow();
        itemList = (ListView) dialogWindow.findViewById(R.id.vmlivelib_listview);
        closeButton = dialogWindow.findViewById(R.id.vmlivelib_payment_close);
        loadingView = dialogWindow.findViewById(R.id.vmlivelib_payment_loading);
        balanceText = (TextView) dialogWindow.findViewById(R.id.vmlivelib_payment_balance);

        Resources resources = getContext().getResources();
        // The count and order of the options come from R.array.vmlivelib_payment_items, and each
        // value is a coin amount.
        coinOptions = resources.getIntArray(R.array.vmlivelib_payment_items);

        loadingView.setVisibility(View.GONE);

        PaymentItemAdapter adapter = new PaymentItemAdapter();
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(this);


        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);

        closeButton.setOnClickListener(this);

        // The text is filled in whenever the promise resolves, which may be after the dialog is
        // showing. No reject handler is attached, so a failed fetch leaves the text as laid out.
        BalanceManager.getBalance().then(new SimpleResolver<Long, Object>() {
            @Override
            public Object resolve(Long aLong) {
                balanceText.setText(String.valueOf(aLong));
                return null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startPurchase(coinOptions[position]);
    }

    private void startPurchase(final int coins) {
        // With no processor nothing is paid and the overlay stays hidden, but the selection is
        // still logged below.
        if (paymentProcessor != null) {
            loadingView.setVisibility(View.VISIBLE);
            // The price argument is always "10" (COINS_PER_YUAN as text) whatever option is
            // chosen, and the amount travels in coinsQty; choosing 300 coins passes "10" and 300.
            final Promise<Void> purchaseResult = paymentProcessor.pay(
                    PRODUCT_ID,
                    PAY_TYPE,
                    RECHARGE_SUBJECT,
                    String.valueOf(COINS_PER_YUAN),
                    ORDER_EXTRA,
                    ORDER_CHANNEL,
                    coins
            );

            // The completion resolver is attached only when pay returned a real promise.
            if (purchaseResult != null) {
                purchaseResult.then(createPurchaseResolver());
            }
        }

        JSONObject object = new JSONObject();
        try {
            object.put("魔力币", coins);
            StatisticsUtil.getInstance().logEventWithParams("选择充值魔力币", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success refreshes the balance, and refreshBalance hides the overlay once the new value
     * arrives. Rejection hides the overlay immediately and leaves the balance text unchanged.
     */
    private DirectResolver<Void, Void> createPurchaseResolver() {
        return new DirectResolver<Void, Void>() {
            @Override
            public Void resolve(Void aVoid) {
                Logger2.info(TAG, "支付 resolve");
                refreshBalance();
                return null;
            }

            @Override
            public Void reject(Exception e) {
                Logger2.info(TAG, "支付 reject");
                loadingView.setVisibility(View.GONE);
                return null;
            }
        };
    }

    /**
     * Uses updateBalance, whereas the first display uses getBalance. It writes the new value and
     * hides the overlay in the same callback.
     */
    private void refreshBalance() {
        BalanceManager.updateBalance().then(new SimpleResolver<Long, Object>() {
            @Override
            public Object resolve(Long newValue) {
                Logger2.info(TAG, "newValue : " + newValue);
                balanceText.setText(newValue + "");
                loadingView.setVisibility(View.GONE);
                return null;
            }
        });
    }

    /**
     * Implemented by the host. pay receives the fixed order fields plus the coin quantity and
     * returns a promise whose outcome drives the overlay and the balance refresh.
     */
    public interface PaymentProcessor {
        Promise<Void> pay(
                @NonNull String productId,
                @NonNull String payType,
                @NonNull String subject,
                @NonNull String price,
                @NonNull String extra,
                @NonNull String progressTag,
                int coinsQty
        );
    }
}
