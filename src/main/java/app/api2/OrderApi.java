/*
 * Wraps the server's order endpoints in static methods. Each one builds a single SignedRequest
 * from its arguments, posts it (getLocaleCurrencies uses a GET), and turns the JSON reply into a
 * model object for the caller's ResultCallback. Transport failures are forwarded unchanged. When
 * the reply lacks "data", most methods report code -2 with a null message, the list methods give
 * an empty list, and checkRefund gives null. The purchase calls chain through shared objects:
 * createPlatformOrder and getOrderDetails return a PurchaseInfo with its Order attached, which
 * completePlatformOrder later reads, and completeOrder and checkCompleteOrder post a store
 * purchase to a path built from the review manager's platform name.
 */
package app.api2;

import app.GameSdk;
import app.api.JsonCallback;
import app.api.ResultCallback;
import app.api.SignedRequest;
import app.device.DeviceInfo;
import app.store.BasePurchase;
import app.store.StatusFlags;
import app.tracking.Order;
import app.tracking.OrderRecord;
import app.tracking.PurchaseInfo;
import app.tracking.RefundInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

    /**
     * Sends the caller's login together with the device id. The account type travels as its
     * decimal text, so type 3 is sent as "3".
     */
    public static void checkRefund(int accountType, String uid, String username, String token, ResultCallback callback){
        new SignedRequest.Builder("/order/refund").addParam("uid", uid)
                .addParam("token", token)
                .addParam("username", username)
                .addParam("accountType", String.valueOf(accountType))
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .build().post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A reply without a "data" object still counts as success, so the callback
                        // receives null instead of a RefundInfo and callers must check for it.
                        JSONObject data = response.optJSONObject("data");
                        RefundInfo info = null;
                        if(data != null) {
                            info = new RefundInfo();
                            // optDouble gives NaN when "money" is missing or not numeric, and
                            // optString gives "" for a missing "msg".
                            info.setAmount(data.optDouble("money"));
                            info.setMessage(data.optString("msg"));
                        }
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        callback.onFailed(code, message);
                    }
        });
    }

    /**
     * channelID is always the fixed string "0" here, while RoleApi and UserApi read it from
     * SdkSettings. Numeric PurchaseInfo fields are turned to text with String.valueOf, and the
     * rest are passed as the getters return them.
     */
    public static void createOrder(PurchaseInfo purchaseInfo, String uid, ResultCallback callback) {
        new SignedRequest.Builder("/order/create")
                .addParam("uid", uid)
                .addParam("channelID", "0")
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .addParam("payType", String.valueOf(purchaseInfo.getPayType()))
                .addParam("orderType", String.valueOf(purchaseInfo.getOrderType()))
                .addParam("cpOrderID", purchaseInfo.getCpOrderId())
                .addParam("extra", purchaseInfo.getExtra())
                .addParam("payNotifyUrl", purchaseInfo.getPayNotifyUrl())
                .addParam("price", String.valueOf(purchaseInfo.getPrice()))
                .addParam("currency", purchaseInfo.getCurrency())
                .addParam("productID", purchaseInfo.getProductId())
                .addParam("productName", purchaseInfo.getProductName())
                .addParam("productDesc", purchaseInfo.getProductDesc())
                .addParam("serverID", purchaseInfo.getServerId())
                .addParam("serverName", purchaseInfo.getServerName())
                .addParam("roleID", purchaseInfo.getRoleId())
                .addParam("roleName", purchaseInfo.getRoleName())
                .addParam("roleLevel", purchaseInfo.getRoleLevel())
                .addParam("vip", purchaseInfo.getVip())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataObject = response.optJSONObject("data");
                // A success reply with no "data" object is reported as failure code -2 with no
                // message, so the caller never receives an empty Order.
                if (dataObject == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                Order order = new Order();
                // orderType falls back to 1 when it is absent or not an int. Every string field
                // falls back to "" through optString, so a missing orderID yields an Order whose
                // id is "".
                order.setOrderType(dataObject.optInt("orderType", 1));
                order.setOrderId(dataObject.optString("orderID"));
                order.setProductId(dataObject.optString("productID"));
                order.setRealProductId(dataObject.optString("realProductID"));
                order.setOrderResult(dataObject.optString("orderResult"));

                callback.onSuccess(order);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Sends back the platform price and currency stored on an existing Order, keyed by its order
     * id. The reply body is ignored and success carries null.
     */
    public static void updateOrder(Order order, ResultCallback callback) {
        new SignedRequest.Builder("/order/update")
                .addParam("orderID", order.getOrderId())
                .addParam("platformPrice", order.getPlatformPrice())
                .addParam("platformCurrency", order.getPlatformCurrency())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Despite the /order/products path, the result is a List<String> holding the elements of the
     * reply's "data" array, in order.
     */
    public static void getLocaleCurrencies(ResultCallback callback) {
        new SignedRequest.Builder("/order/products")
                .build().get(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONArray array = response.optJSONArray("data");
                // Only a missing array is a failure. An empty array still succeeds, with an empty
                // list.
                if(array == null){
                    callback.onFailed(-2,null);
                    return ;
                }
                List<String> list = new ArrayList<>(array.length());
                for(int i=0; i<array.length(); i++){
                    // getString can throw JSONException, which is why this onSuccess declares that
                    // exception.
                    list.add(array.getString(i));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * purchaseInfo.getOrder() must already be set, as createPlatformOrder and getOrderDetails do.
     * A null Order makes this throw before any request is built.
     */
    public static void completePlatformOrder(String uid, PurchaseInfo purchaseInfo, ResultCallback callback) {
        new SignedRequest.Builder("/order/completePlatform")
                .addParam("uid", uid)
                .addParam("orderID", purchaseInfo.getOrder().getOrderId())
                .addParam("cpOrderID", purchaseInfo.getCpOrderId())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataObject = response.optJSONObject("data");
                if (dataObject == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                // checkState and isSandbox become the StatusFlags code and flag as ints, and
                // optInt turns a missing key into 0. completeOrder and checkCompleteOrder parse
                // their replies the same way.
                StatusFlags statusFlags = new StatusFlags();
                statusFlags.setCode(dataObject.optInt("checkState"));
                statusFlags.setFlag(dataObject.optInt("isSandbox"));
                callback.onSuccess(statusFlags);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Content never makes this fail: a missing or empty "data" array yields an empty list. Each
     * element, as returned by optJSONObject (null for an element that is not an object), goes
     * straight to the OrderRecord constructor.
     */
    public static void getCompleteOrders(String uid, ResultCallback callback) {
        new SignedRequest.Builder("/order/completeOrderList")
                .addParam("uid", uid)
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray dataArray = response.optJSONArray("data");
                List<OrderRecord> orderRecords = new ArrayList<OrderRecord>();
                if(dataArray != null && dataArray.length() > 0) {
                    for(int i = 0; i < dataArray.length(); i++){
                        orderRecords.add(new OrderRecord(dataArray.optJSONObject(i)));
                    }
                }

                callback.onSuccess(orderRecords);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * The last path segment is the review manager's platform name in lower case, so a name "Store"
     * posts to /order/complete/store.
     */
    public static void completeOrder(String uid, String orderId, BasePurchase purchase, ResultCallback callback) {
        String path = String.format("/order/complete/%s", GameSdk.getInstance().getReviewManager().getPlatformName().toLowerCase());
        new SignedRequest.Builder(path)
                .addParam("uid", uid)
                .addParam("orderID", orderId)
                .addParam("realProductID", purchase.getProductId())
                .addParam("purchaseToken", purchase.getPurchaseToken())
                .addParam("platformOrderID", purchase.getOrderId())
                .addParam("purchaseOrder", purchase.toJsonString())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataObject = response.optJSONObject("data");
                if (dataObject == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                StatusFlags statusFlags = new StatusFlags();
                statusFlags.setCode(dataObject.optInt("checkState"));
                statusFlags.setFlag(dataObject.optInt("isSandbox"));
                callback.onSuccess(statusFlags);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Sends only uid, the fixed channel "0", the device id and the product id. The server's reply
     * then supplies the full purchase description.
     */
    public static void createPlatformOrder(String uid, String productId, ResultCallback callback) {
        new SignedRequest.Builder("/order/createPlatform")
                .addParam("uid", uid)
                .addParam("channelID", "0")
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .addParam("productID", productId)
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataObject = response.optJSONObject("data");
                if (dataObject == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                // The PurchaseInfo and the Order are both built from the same data object. The
                // PurchaseInfo's realProductId is then overwritten with the Order's, and the Order
                // is attached so completePlatformOrder can read it through getOrder().
                PurchaseInfo purchaseInfo = new PurchaseInfo(dataObject);
                Order order = new Order();
                order.setOrderType(dataObject.optInt("orderType", 1));
                order.setOrderId(dataObject.optString("orderID"));
                order.setProductId(dataObject.optString("productID"));
                order.setRealProductId(dataObject.optString("realProductID"));
                order.setOrderResult(dataObject.optString("orderResult"));
                // These three platform fields are read here but not in createOrder. updateOrder
                // sends platformPrice and platformCurrency back to the server.
                order.setPlatformPrice(dataObject.optString("platformPrice"));
                order.setPlatformCurrency(dataObject.optString("platformCurrency"));
                order.setPlatformOrderId(dataObject.optString("platformOrderID"));

                purchaseInfo.setRealProductId(order.getRealProductId());
                purchaseInfo.setOrder(order);

                callback.onSuccess(purchaseInfo);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Parsed exactly like getCompleteOrders, giving an empty list, never null, when "data" is
     * missing.
     */
    public static void getRefundOrders(String uid, ResultCallback callback) {
        new SignedRequest.Builder("/order/refundOrderList")
                .addParam("uid", uid)
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray dataArray = response.optJSONArray("data");
                List<OrderRecord> orderRecords = new ArrayList<OrderRecord>();
                if(dataArray != null && dataArray.length() > 0) {
                    for(int i = 0; i < dataArray.length(); i++){
                        orderRecords.add(new OrderRecord(dataArray.optJSONObject(i)));
                    }
                }

                callback.onSuccess(orderRecords);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Takes the same parameters and parses the reply the same way as completeOrder, but posts to
     * that path with "/check" appended, for example /order/complete/store/check.
     */
    public static void checkCompleteOrder(String uid, String orderId, BasePurchase purchase, ResultCallback callback) {
        String path = String.format("/order/complete/%s/check", GameSdk.getInstance().getReviewManager().getPlatformName().toLowerCase());
        new SignedRequest.Builder(path)
                .addParam("uid", uid)
                .addParam("orderID", orderId)
                .addParam("realProductID", purchase.getProductId())
                .addParam("purchaseToken", purchase.getPurchaseToken())
                .addParam("platformOrderID", purchase.getOrderId())
                .addParam("purchaseOrder", purchase.toJsonString())
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataObject = response.optJSONObject("data");
                if (dataObject == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                StatusFlags statusFlags = new StatusFlags();
                statusFlags.setCode(dataObject.optInt("checkState"));
                statusFlags.setFlag(dataObject.optInt("isSandbox"));
                callback.onSuccess(statusFlags);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Looks up one order by id and parses the reply exactly as createPlatformOrder does, returning
     * a PurchaseInfo with its Order attached.
     */
    public static void getOrderDetails(String uid, String orderId, ResultCallback callback) {
        new SignedRequest.Builder("/order/details")
                .addParam("uid", uid)
                .addParam("orderID", orderId)
                .build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataObject = response.optJSONObject("data");
                if (dataObject == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                PurchaseInfo purchaseInfo = new PurchaseInfo(dataObject);
                Order order = new Order();
                order.setOrderType(dataObject.optInt("orderType", 1));
                order.setOrderId(dataObject.optString("orderID"));
                order.setProductId(dataObject.optString("productID"));
                order.setRealProductId(dataObject.optString("realProductID"));
                order.setOrderResult(dataObject.optString("orderResult"));
                order.setPlatformPrice(dataObject.optString("platformPrice"));
                order.setPlatformCurrency(dataObject.optString("platformCurrency"));
                order.setPlatformOrderId(dataObject.optString("platformOrderID"));

                purchaseInfo.setRealProductId(order.getRealProductId());
                purchaseInfo.setOrder(order);

                callback.onSuccess(purchaseInfo);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
