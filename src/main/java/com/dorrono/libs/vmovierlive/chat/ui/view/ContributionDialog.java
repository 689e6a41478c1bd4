/*
 * Builds a full-screen dialog with two ranked user lists, one fetched by room id and one by user
 * id. Both requests start in the constructor, so loading is already under way before show() is
 * called. The two tabs, a shared empty view, a progress view and a retry view are all switched by
 * visibility inside one stacked layout, and currentTab decides which list a finished load may
 * reveal. Clicking a user passes its id to selectListener and closes the dialog. Dismissing clears
 * selectListener and dialogView, and each network callback checks dialogView so it drops responses
 * that arrive after dismissal.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalneno.magicbox.live.R;
import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.RequestParams;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatUser;
import com.dorrono.libs.vmovierlive.chat.view.adapter.ConsumerItemDecoration;
import com.dorrono.libs.vmovierlive.chat.view.adapter.TopConsumerAdapter;
import com.dorrono.libs.vmovierlive.network.LiveApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContributionDialog implements View.OnClickListener, TopConsumerAdapter.OnConsumerClickListener {
    public static final String TAG = ContributionDialog.class.getSimpleName();
    private Dialog dialog;
    private View dialogView;
    private View emptyView;
    private TextView liveTabView;
    private TextView broadcasterTabView;
    private RecyclerView liveList;
    private RecyclerView broadcasterList;
    private View progressView;
    private View retryView;
    private String roomId;
    private String userId;
    private TopConsumerAdapter liveAdapter;
    private TopConsumerAdapter broadcasterAdapter;
    /**
     * Filled in place by the load callbacks, which clear and then addAll, each followed by
     * notifyDataSetChanged on the matching adapter. The tab click handler reads their sizes to
     * choose between the list and the empty view.
     */
    private ArrayList<LiveChatUser> liveConsumers = new ArrayList<>();
    private ArrayList<LiveChatUser> broadcasterConsumers = new ArrayList<>();
    /**
     * Only read when deciding which list to reveal. A list whose response arrives while the other
     * tab is shown is filled but stays hidden until its tab is clicked.
     */
    private int currentTab = 0;//0 => Live, 1 => Broadcaster


    private ContributionDialog(@NonNull Fragment owner, @NonNull String roomId, @NonNull String userId) {
        this.roomId = roomId;
        this.userId = userId;
        // The layout managers and item decorations get the application context. The dialog and its
        // inflated view use the fragment's own context.
        Context appContext = owner.getContext().getApplicationContext();
        //setup dialog
        this.dialog = new Dialog(owner.getContext(),R.style.livechat_contribution_dialog);
        this.dialogView = View.inflate(owner.getContext(), R.layout.vmlivelib_contributiondialog, null);
        this.emptyView = this.dialogView.findViewById(R.id.contributionEmpty);//给主播列表和直播列表都适应的View，因为是堆叠的View。
        View closeButton = this.dialogView.findViewById(R.id.contributionDialogClose);
        closeButton.setOnClickListener(this);
        this.progressView = dialogView.findViewById(R.id.contributionProgressBar);
        this.retryView = dialogView.findViewById(R.id.contributionRetry);
        this.retryView.setOnClickListener(this);
        this.liveTabView = (TextView) this.dialogView.findViewById(R.id.topConsumerByLive);
        this.liveTabView.setOnClickListener(this);
        // Marks the live tab as selected at start, matching currentTab's initial value of 0.
        this.liveTabView.setSelected(true);
        this.broadcasterTabView = (TextView) this.dialogView.findViewById(R.id.topConsumerByBroadcaster);
        this.broadcasterTabView.setOnClickListener(this);
        //UI列表
        this.liveList = (RecyclerView) this.dialogView.findViewById(R.id.liveRecyclerView);
        this.liveAdapter = new TopConsumerAdapter(owner);
        this.liveAdapter.setItems(liveConsumers);
        this.liveAdapter.setOnConsumerClickListener(this);
        this.liveList.setLayoutManager(new LinearLayoutManager(appContext));
        this.liveList.setAdapter(this.liveAdapter);
        this.liveList.addItemDecoration(new ConsumerItemDecoration(appContext));
        //Tab1
        this.broadcasterList = (RecyclerView) this.dialogView.findViewById(R.id.broadcasterRecyclerView);
        this.broadcasterAdapter = new TopConsumerAdapter(owner);
        this.broadcasterAdapter.setItems(broadcasterConsumers);
        this.broadcasterAdapter.setOnConsumerClickListener(this);
        this.broadcasterList.setLayoutManager(new LinearLayoutManager(appContext));
        this.broadcasterList.setAdapter(this.broadcasterAdapter);
        this.broadcasterList.addItemDecoration(new ConsumerItemDecoration(appContext));
        //setup dialog
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(this.dialogView);
        this.dialog.setOnDismissListener(this.dismissListener);
        Window window = this.dialog.getWindow();
        if (window != null) {
            // Stretches the dialog window to fill the screen. If getWindow() returns null, the
            // default size is kept.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // This must stay last, because loadConsumers changes the visibility of progressView,
        // retryView, emptyView and both lists, and all of them are assigned above.
        loadConsumers();

    }

    /**
     * The constructor inflates views and starts requests that update them, so it is annotated for
     * the main thread.
     */
    @MainThread
    public static ContributionDialog newInstance(@NonNull Fragment owner, @NonNull String roomId, @NonNull String userId) {
        return new ContributionDialog(owner, roomId, userId);
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contributionDialogClose) {
            dismiss();
        } else if (v.getId() == R.id.topConsumerByLive) {
            currentTab = 0;
            liveTabView.setSelected(true);
            liveTabView.setTextColor(Color.WHITE);
            broadcasterTabView.setSelected(false);
            broadcasterTabView.setTextColor(Color.parseColor("#626262"));

            // While the retry view is showing, a tab click only restyles the tabs and updates
            // currentTab. The lists stay hidden until a retry load succeeds.
            if(retryView.getVisibility() != View.VISIBLE) {
                if (liveConsumers.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    liveList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                    liveList.setVisibility(View.VISIBLE);
                }
                // Hides the other tab's list. Both lists sit in the same space, so leaving it
                // visible would overlap the one just shown.
                broadcasterList.setVisibility(View.GONE);

            }
        } else if (v.getId() == R.id.topConsumerByBroadcaster) {
            currentTab = 1;
            broadcasterTabView.setSelected(true);
            broadcasterTabView.setTextColor(Color.WHITE);
            liveTabView.setSelected(false);
            liveTabView.setTextColor(Color.parseColor("#626262"));

            if(retryView.getVisibility() != View.VISIBLE) {
                if (broadcasterConsumers.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    broadcasterList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                    broadcasterList.setVisibility(View.VISIBLE);
                }
                liveList.setVisibility(View.GONE);
            }
        }else if(v.getId() == R.id.contributionRetry){
            MagicLog.debug(TAG,"CLick retry.");
            // Starts both requests again. loadConsumers first hides the retry view, so the success
            // callbacks can reveal the lists again.
            loadConsumers();
        }
    }

    Dialog.OnDismissListener dismissListener = new Dialog.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // After dismissal, onConsumerClick does nothing because the listener is gone. The null
            // dialogView makes the pending request callbacks return early instead of changing
            // views of a closed dialog.
            ContributionDialog.this.selectListener = null;
            ContributionDialog.this.dialogView = null;
        }
    };
    /**
     * 解析大神列表
     *
     * @param justArray justArray
     * @return ArrayList
     */
    private ArrayList<LiveChatUser> parseConsumers(@NonNull JsonArrayWrapper justArray) {
        // Each element must contain a "user" object. Null elements are skipped, and getJSONObject
        // throws JSONException when "user" is missing or is not an object, which the catch below
        // turns into a skip. The result keeps the server's order.
        ArrayList<LiveChatUser> resultArray = new ArrayList<>();
        for (int i = 0; i < justArray.length(); i++) {
            JSONObject singleConsumerJson = justArray.getJsonObject(i);
            if (singleConsumerJson == null)
                continue;
            try {
                JSONObject jsonObject = singleConsumerJson.getJSONObject("user");
                if (jsonObject != null) {
                    //avatar
                    Uri avatarUri = Uri.parse(jsonObject.optString("avatar"));
                    LiveChatUser user = new LiveChatUser(jsonObject.optString("uid"),
                            jsonObject.optString("username"), avatarUri);
                    String consumeAmountStr = singleConsumerJson.optString("consume_amount");
                    // Only a non-empty all-digit string is applied. For example "1200" sets 1200,
                    // while "12.5", "-3" or a missing field leave the user's consume amount
                    // unchanged.
                    if(!TextUtils.isEmpty(consumeAmountStr) && TextUtils.isDigitsOnly(consumeAmountStr)){//长度不为Null & 只包含数字
                        user.setConsumeAmount(Long.parseLong(consumeAmountStr));
                    }

                    MagicLog.debug(TAG,"livechatUser is "+user.toString());
                    resultArray.add(user);
                } else {
                    break;
                }
            } catch (JSONException e) {
                // 跳过解析失败的条目
            }
        }
        return resultArray;
    }

    @Override
    public void onConsumerClick(String id) {
        // With no listener set, the click is ignored and the dialog stays open.
        if (selectListener != null) {
            this.selectListener.onConsumerClick(id);
            dismiss();
        }
    }

    private TopConsumerAdapter.OnConsumerClickListener selectListener;

    public void setSelectListener(TopConsumerAdapter.OnConsumerClickListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Resets the views to a loading state, then sends both requests. Their callbacks run
     * independently and in either order. The first success hides the progress view even if the
     * other request is still pending. A failure or unsuccessful response from either one shows the
     * retry view, and a later success from the other then fills its list without revealing it. For
     * example, if the live list arrives while currentTab is 0, that list is shown; if the
     * broadcaster request then fails, the retry view covers everything.
     */
    private void loadConsumers() {
        progressView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        broadcasterList.setVisibility(View.INVISIBLE);
        liveList.setVisibility(View.INVISIBLE);
        LiveApi.getTopConsumerByLiveRequest(this.roomId).send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int code, HttpResponse response, RequestParams requestParams) {
                if (dialogView == null) {
                    MagicLog.debug(TAG, "Dialog is null.");
                    return;
                }
                //only reload ""currentTabIndex"" status.
                if (response.success && response.dataArray != null) {
                    if (response.dataArray != null) {
                        ArrayList<LiveChatUser> consumers = parseConsumers(response.dataArray);
                        liveConsumers.clear();
                        liveConsumers.addAll(consumers);
                        liveAdapter.notifyDataSetChanged();
                        //refresh UI
                        // A failure from the other request keeps retry in front until a reload.
                        if (retryView.getVisibility() != View.VISIBLE) {
                            // Only the active tab's list is revealed here. The other tab's list
                            // keeps the INVISIBLE state set by loadConsumers until its tab is
                            // clicked.
                            if(currentTab == 0) {
                                if (liveConsumers.size() == 0)
                                    emptyView.setVisibility(View.VISIBLE);
                                else {
                                    emptyView.setVisibility(View.INVISIBLE);
                                    liveList.setVisibility(View.VISIBLE);
                                }
                            }
                            progressView.setVisibility(View.INVISIBLE);
                            retryView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    progressView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                    retryView.setVisibility(View.VISIBLE);
                    // All views share one stacked layout, so bringToFront raises the retry view
                    // above the lists and the empty view to make it the one that receives touches.
                    retryView.bringToFront();
                }
            }

            @Override
            public void onFailure(int statusCode, String message, int errno, RequestParams requestParams) {
                MagicLog.debug(TAG, "getTopConsumerByLive# onFailure");
                if (dialogView == null) {
                    MagicLog.debug(TAG, "Dialog is null.");
                    return;
                }
                progressView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.VISIBLE);
                retryView.bringToFront();
            }
        });

        LiveApi.getTopConsumerByBroadcasterRequest(this.userId).send(new ApiRequest.ResponseListener<HttpResponse>() {
            @Override
            public void onSuccess(int code, HttpResponse response, RequestParams requestParams) {
                if (dialogView == null) {
                    MagicLog.debug(TAG, "Dialog is null.");
                    return;
                } else if (response.success && response.dataArray != null) {
                    if (response.dataArray != null) {
                        ArrayList<LiveChatUser> consumers = parseConsumers(response.dataArray);
                        broadcasterConsumers.clear();
                        broadcasterConsumers.addAll(consumers);
                        broadcasterAdapter.notifyDataSetChanged();
                        //refresh UI
                        if (retryView.getVisibility() != View.VISIBLE) {
                            // Mirrors the live callback, for tab 1.
                            if(currentTab == 1) {
                                if (broadcasterConsumers.size() == 0)
                                    emptyView.setVisibility(View.VISIBLE);
                                else {
                                    emptyView.setVisibility(View.INVISIBLE);
                                    broadcasterList.setVisibility(View.VISIBLE);
                                }
                            }
                            progressView.setVisibility(View.INVISIBLE);
                            retryView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    progressView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.INVISIBLE);
                    retryView.setVisibility(View.VISIBLE);
                    retryView.bringToFront();
                }
            }

            @Override
            public void onFailure(int statusCode, String message, int errno, RequestParams requestParams) {
                MagicLog.debug(TAG, "getTopConsumerByBroadcaster# onFailure");
                if (dialogView == null) {
                    MagicLog.debug(TAG, "Dialog is null.");
                    return;
                }
                progressView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.VISIBLE);
                retryView.bringToFront();
            }
        });
    }

}
