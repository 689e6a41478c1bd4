/*
 * Starts a Pingpp payment for an order and reports its outcome to a PayResultListener.
 * startPayment takes orderNo from the order JSON, keeps the listener through a weak reference and
 * launches the payment. The outcome comes either from handleActivityResult, which reads the
 * payment activity's result extras, or from checkResultOnResume. After a delay,
 * checkResultOnResume asks the order server for the status through checkPayResult and
 * fetchOrderStatus on a worker thread. Both paths share orderNo, resultCallbackRef and
 * resultChecked: the path that gets past its guards first sets resultChecked so the other returns
 * early, and each report clears resultCallbackRef.
 */
package com.dorrono.android.lib.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.pingplusplus.android.Pingpp;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

	private static final int CONNECT_TIMEOUT_MS = 10000;  // 10s
	private static final int READ_TIMEOUT_MS = 15000;  // 15s
	private static final int CHECK_DELAY_MS = 2000;

	/**
	 * Status codes read from data.status in the server reply; checkPayResult maps code 1 to
	 * onPaySuccess and each other code to onPayFail with the paired string.
	 */
	private static final String STATUS_INITIALIZED = "initialized";
	private static final int STATUS_CODE_INITIALIZED = 0;
	private static final int STATUS_CODE_SUCCESS = 1;
	private static final String STATUS_FAILED = "failed";
	private static final int STATUS_CODE_FAILED = 2;
	private static final String STATUS_REFUNDED = "refunded";
	private static final int STATUS_CODE_REFUNDED = 3;
	private static final String STATUS_PARTIAL_REFUNDED = "partialrefunded";
	private static final int STATUS_CODE_PARTIAL_REFUNDED = 4;
	private static final String STATUS_TIMEOUT = "timeout";
	private static final int STATUS_CODE_TIMEOUT = 5;
	private static final String STATUS_REFUNDING = "refunding";
	private static final int STATUS_CODE_REFUNDING= 6;

	public static final String TAG = "PayHelper";
	/**
	 * Values passed as errorCode to PayResultListener.onError.
	 */
	public static final int ERROR_CHECK_FAILED = -1001;
	public static final int ERROR_PREPARE_FAILED = -1002;
	public static final int ERROR_INVALID_ORDER = -1003;
	public static final int ERROR_CANCELLED = -1004;
	public static final int ERROR_NOT_STARTED = -1005;
	public static final int ERROR_PAY_FAILED = -1006;

	public static final String PREPARE_FAIL_MESSAGE = "prepare_fail";
	public static final String INVALID_FAIL_MESSAGE = "invalid_fail";
	public static final String CANCEL_FAIL_MESSAGE = "cancel_fail";

	/**
	 * Intent extra keys and result values that handleActivityResult reads from the payment
	 * activity's result.
	 */
	private static final String EXTRA_PAY_RESULT = "pay_result";
	private static final String RESULT_SUCCESS = "success";
	private static final String RESULT_FAIL = "fail";
	private static final String RESULT_CANCEL = "cancel";
	private static final String RESULT_INVALID = "invalid";
	private static final String EXTRA_ERROR_MSG = "error_msg";
	private static final String EXTRA_EXTRA_MSG = "extra_msg";

	private static final String JSON_KEY_ORDER_NO = "orderNo";
	/**
	 * Appended as deviceVersion=1 to every status query URL.
	 */
	private static final int DEVICE_VERSION_VALUE = 1;
	private static final String PARAM_DEVICE_VERSION = "deviceVersion";

	private static final String TEST_BASE_URL = "http://pay-test.example/api/order/find/";
	private static final String BASE_URL = "https://pay.example/api/order/find/";
	/**
	 * log writes only while this is true; nothing in this class changes it.
	 */
	private static boolean DEBUG_LOG = true;

	/**
	 * handleActivityResult acts only on results that carry this request code.
	 */
	public static final int REQUEST_CODE = Pingpp.REQUEST_CODE_PAYMENT;

	/**
	 * Set only by startPayment with a non-null listener; each report sets it to null, after which
	 * both result paths return early.
	 */
	private WeakReference<PayResultListener> resultCallbackRef;
	private boolean useTestServer = false;
	/**
	 * Filled by startPayment; while it is empty, checkResultOnResume and checkPayResult return
	 * without querying.
	 */
	private String orderNo = "";
	/**
	 * Set by whichever result path claims the outcome first, so the other path returns early.
	 */
	private boolean resultChecked = false;
	/**
	 * Built with no Looper argument, so it posts to the looper of the constructing thread, which
	 * the MainThread annotation expects to be the main one.
	 */
	private final Handler mainHandler = new Handler();

	@MainThread
	public PayHelper() {

	}

	/**
	 * Parses orderInfo as JSON to take orderNo. If parsing fails or orderNo is empty, the listener
	 * gets ERROR_PREPARE_FAILED through the main handler and no payment starts. Otherwise the
	 * listener is kept weakly and the whole orderInfo string goes to Pingpp.createPayment. For
	 * example, {"orderNo":"A1"} sets orderNo to A1.
	 */
	@MainThread
	public void startPayment(@NonNull Activity activity, @NonNull String orderInfo, @Nullable final PayResultListener callBack) {
		// 解析订单号后通过 Ping++ 发起支付
		log("start CreatePayment");

		try {
			final JSONObject orderJson = new JSONObject(orderInfo);
			// optString gives an empty string for a missing key, so a missing orderNo falls into
			// the empty check below.
			orderNo = orderJson.optString(JSON_KEY_ORDER_NO);
			if (TextUtils.isEmpty(orderNo)) {
				log("Order Id is null");
				if (callBack != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onError(ERROR_PREPARE_FAILED, PREPARE_FAIL_MESSAGE);
						}
					});

				}
				return;
			} else {
				log("Order Id is " + orderNo);
			}
		} catch (JSONException e) {
			if (callBack != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onError(ERROR_PREPARE_FAILED, PREPARE_FAIL_MESSAGE);
					}
				});
			}
			return;
		}

		if (callBack != null) {
			resultCallbackRef = new WeakReference<>(callBack);
			log("start CreatePayment# callBack != null");
		}
		Pingpp.createPayment(activity, orderInfo);
	}

	/**
	 * Posts a check that runs CHECK_DELAY_MS later on the main handler. The check does nothing if
	 * there is no order, no listener reference, or the result was already claimed. Otherwise it
	 * queries the server and reports the status. A failed query gives ERROR_CHECK_FAILED with the
	 * server's code.
	 */
	public void checkResultOnResume() {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				log("onResume# start chec");
				if (TextUtils.isEmpty(orderNo)) {
					log("onResume# OrderId is null.");
					return;
				}

				if (resultCallbackRef == null) {
					log("onResume# PayResultWeakReference is null.");
					return;
				}

				if (resultChecked) {
					log("onResume# the result has been checked.");
					return;
				}

				// Claimed before the query starts, so a later handleActivityResult or a repeated
				// call cannot start another report.
				resultChecked = true;
				checkPayResult(new CheckCallback() {
					@Override
					public void onChecked() {
						log("onResume# onChecked");
					}

					@Override
					public void onCheckFail(String code) {
						log("onResume# onCheckFail");
						// These callbacks run on the checkPayResult worker thread, so the listener
						// is called from that thread.
						if (resultCallbackRef != null) {
							PayResultListener callback = resultCallbackRef.get();
							if (callback != null) {
								callback.onError(ERROR_CHECK_FAILED, code);
							}
							resultCallbackRef = null;
						}
					}

					@Override
					public void onPaySuccess() {
						log("onResume# onPaySuccess");
						if (resultCallbackRef != null) {
							PayResultListener callback = resultCallbackRef.get();
							if (callback != null) {
								callback.onSuccess();
							}
							resultCallbackRef = null;
						}
					}

					@Override
					public void onPayFail(String status) {
						log("onResume# onPayFail");
						if (resultCallbackRef != null) {
							PayResultListener callback = resultCallbackRef.get();
							if (callback != null) {
								// An initialized status gets ERROR_NOT_STARTED; any other status
								// passed to onPayFail, such as refunded or timeout, gets
								// ERROR_PAY_FAILED, with the status name as message.
								if (!TextUtils.isEmpty(status) && status.equals(STATUS_INITIALIZED)) {
									callback.onError(ERROR_NOT_STARTED, status);
								} else {
									callback.onError(ERROR_PAY_FAILED, status);
								}


							}
							resultCallbackRef = null;
						}
					}
				});
			}
		}, CHECK_DELAY_MS);

	}

	/**
	 * Acts only when data is present, a listener reference exists, the result is unclaimed,
	 * requestCode matches and resultCode is RESULT_OK. The result extra decides the report:
	 * success gives onSuccess, cancel gives ERROR_CANCELLED and invalid gives ERROR_INVALID_ORDER.
	 * For fail, the server is queried before the report is made.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult");
		if (data == null) {
			log("onActivityResult# data is null.");
			return;
		}

		if (resultCallbackRef == null) {
			log("onActivityResult# PayResultWeakReference is null.");
			return;
		}

		if (resultChecked) {
			log("onActivityResult# the result has been checked.");
			return;
		}

		if (requestCode == REQUEST_CODE) {
			log("requestCode == PAY_REQUESTCODE");
			if (resultCode == Activity.RESULT_OK) {
				log("resultCode == Activity.RESULT_OK");
				String result = data.getExtras().getString(EXTRA_PAY_RESULT, "");
				log("result is " + result);
				String errorMsg = data.getExtras().getString(EXTRA_ERROR_MSG);
				String extraMsg = data.getExtras().getString(EXTRA_EXTRA_MSG);
				// Joins the optional extras, each led by a newline; errorMsg "x" and extraMsg "y"
				// give "\nx\ny", and with neither the text stays empty.
				String error = "";
				if (!TextUtils.isEmpty(errorMsg)) {
					error = "\n" + errorMsg;
				}
				if (!TextUtils.isEmpty(extraMsg)) {
					error = error + "\n" + extraMsg;
				}
				log("error is " + error);
				if (resultCallbackRef != null) {
					final PayResultListener callback = resultCallbackRef.get();
					// An empty result leaves resultChecked false, so checkResultOnResume can still
					// query; any non-empty result claims it, and an unknown value then reports
					// nothing.
					if (callback != null && !TextUtils.isEmpty(result)) {
						resultChecked = true;
						if (result.equals(RESULT_SUCCESS)) {
							callback.onSuccess();
							resultCallbackRef = null;
						} else if (result.equals(RESULT_FAIL)) {
							final String finalError = error;
							// The report is ERROR_CHECK_FAILED with the extras text whatever the
							// server answers; onPaySuccess and onPayFail are empty, so the order
							// status does not change it.
							checkPayResult(new CheckCallback() {
								@Override
								public void onChecked() {
									callback.onError(ERROR_CHECK_FAILED, finalError);
									resultCallbackRef = null;
								}

								@Override
								public void onCheckFail(String code) {
									callback.onError(ERROR_CHECK_FAILED, finalError);
									resultCallbackRef = null;
								}

								@Override
								public void onPaySuccess() {

								}

								@Override
								public void onPayFail(String status) {

								}
							});
						} else if (result.equals(RESULT_CANCEL)) {
							callback.onError(ERROR_CANCELLED, CANCEL_FAIL_MESSAGE);
							resultCallbackRef = null;
						} else if (result.equals(RESULT_INVALID)) {
							callback.onError(ERROR_INVALID_ORDER, INVALID_FAIL_MESSAGE);
							resultCallbackRef = null;
						}
					}
				}
			}
		}
	}

	/**
	 * Queries the order status on a new thread and calls back on that thread. onChecked runs as
	 * soon as the HTTP call returns. onPaySuccess or onPayFail follows by data.status when the
	 * body's success flag is true. onCheckFail receives the body's code when success is false, the
	 * body is empty, or the request or parsing throws. A missing data object or a status outside 0
	 * to 6 gives no call after onChecked.
	 */
	private void checkPayResult(final CheckCallback callback) {
		if (TextUtils.isEmpty(orderNo)) {
			log("checkFailedResult# cant check because Orderid is null.");
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean checkSuccess = false;
				String code = "";
				try {
					String resultJsonStr = fetchOrderStatus();
					if (callback != null) {
						callback.onChecked();
					}
					log(resultJsonStr);
					if (!TextUtils.isEmpty(resultJsonStr)) {
						JSONObject resultJson = new JSONObject(resultJsonStr);
						// optBoolean is false for a missing key, so a body without success counts
						// as a failed check.
						checkSuccess = resultJson.optBoolean("success");
						code = resultJson.optString("code");
						log("checkFailedResult# checkSuccess is " + checkSuccess);
						if (checkSuccess) {
							JSONObject dataJson = resultJson.optJSONObject("data");
							if (dataJson != null) {
								log("checkFailedResult# data is not null");
								// optInt returns 0 for a missing status, which maps to
								// initialized.
								int status = dataJson.optInt("status");
								log("checkFailedResult# status is " + status);
								if (callback != null) {
									switch (status) {
										case STATUS_CODE_INITIALIZED:
											callback.onPayFail(STATUS_INITIALIZED);
											break;
										case STATUS_CODE_SUCCESS:
											callback.onPaySuccess();
											break;
										case STATUS_CODE_FAILED:
											callback.onPayFail(STATUS_FAILED);
											break;
										case STATUS_CODE_REFUNDED:
											callback.onPayFail(STATUS_REFUNDED);
											break;
										case STATUS_CODE_PARTIAL_REFUNDED:
											callback.onPayFail(STATUS_PARTIAL_REFUNDED);
											break;
										case STATUS_CODE_TIMEOUT:
											callback.onPayFail(STATUS_TIMEOUT);
											break;
										case STATUS_CODE_REFUNDING:
											callback.onPayFail(STATUS_REFUNDING);
											break;
									}
								}
							}
						}
					}
				} catch (IOException e) {
					log("IOException");
				} catch (JSONException e) {
					log("JSONException");
				}

				if (!checkSuccess) {
					if (callback != null) {
						callback.onCheckFail(code);
					}
				}
			}
		}).start();
	}

	/**
	 * Blocking GET of base URL + orderNo + "?deviceVersion=1", for example order A1 gives
	 * .../A1?deviceVersion=1. Each call builds a fresh OkHttpClient with the 10 s connect and 15 s
	 * read timeouts. Returns the body text only for HTTP 200 and an empty string for any other
	 * code.
	 */
	@WorkerThread
	private String fetchOrderStatus() throws IOException {
		String baseUrl = useTestServer ? TEST_BASE_URL : BASE_URL;
		String completeUrl = baseUrl + orderNo + "?" + PARAM_DEVICE_VERSION + "=" + DEVICE_VERSION_VALUE;
		log(completeUrl);
		String result = "";
		Request request = new Request.Builder()
				.url(completeUrl)
				.get()
				.build();
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
				.readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
				.build();
		Response response = okHttpClient.newCall(request).execute();
		if (response != null) {
			int responseCode = response.code();
			log(responseCode + "");
			ResponseBody body = response.body();
			if (body != null) {
				// The finally block closes the body in every case, including non-200 codes and a
				// failed read.
				try {
					if (responseCode == 200) {
						result = body.string();
					}
				} catch (Throwable e) {
					throw e;
				} finally {
					closeBody(body);
				}

			}
		}
		return result;
	}

	/**
	 * Picks the test base URL for later status queries; returns this so calls can be chained.
	 */
	public PayHelper setTestMode(boolean isTestMode) {
		this.useTestServer = isTestMode;
		return this;
	}

	private void closeBody(ResponseBody body) throws IOException {
		if (body != null) {
			body.close();
		}
	}

	/**
	 * Null messages are dropped.
	 */
	private void log(String msg) {
		if (msg != null && DEBUG_LOG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Receives onSuccess, or onError with one of the ERROR_ codes and a message that is a fixed
	 * string, the server's code, a status name or the extras text.
	 */
	public interface PayResultListener {

		void onSuccess();

		void onError(int errorCode, String errMsg);
	}

	/**
	 * Steps of one status query; checkPayResult invokes all four methods on its worker thread.
	 */
	interface CheckCallback {
		void onChecked();

		void onCheckFail(String code);

		void onPaySuccess();

		void onPayFail(String status);
	}
}
