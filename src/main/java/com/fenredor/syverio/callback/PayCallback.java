/*
 * Receives the platform payment result for one order created in SYVERIOImpl.pay and keeps the
 * server order in step with it. Success updates the order, -18004 cancels it, and each code maps
 * to exactly one game pay callback.
 */
package com.fenredor.syverio.callback;

import com.fenredor.powerking.sdkclient.PayService;
import com.fenredor.powerking.sdkclient.ProductConfig;
import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

public class PayCallback implements OnPayProcessListener {
    /**
     * Order id returned by PayService.createOrderInThread; it identifies the order to update or
     * cancel.
     */
    private String orderId;

    public PayCallback(String orderId){
        this.orderId = orderId;
    }

    @Override
    public void finishPayProcess(int code) {
        SYVERIOLog.logD("pay callback,code:" + code);
        String syverioAppId = ProductConfig.getXgAppId();
        String syverioAppKey = ProductConfig.getXgAppKey();
        String channelId = ProductConfig.getChannelId();
        switch (code) {
            case 0:
                // success
                try {
                    // Only the credentials, channel id and order id are sent; every other field is
                    // null.
                    PayService.updateOrderInThread(syverioAppId, syverioAppKey,
                            channelId, orderId, null,
                            null, null, null, null, null, null, null, null, null, null);
                } catch (Exception e) {
                    // An update failure is only logged, and the game still receives the success
                    // callback below.
                    SYVERIOLog.logE("pay success, exception is :" + e.getMessage(), e);
                }
                Callback.doPaySuccessCallback("购买成功");
                break;

            case -18004:
                try {
                    // A failed cancel is likewise only logged before the cancel callback is sent.
                    PayService.cancelOrderInThread(syverioAppId, syverioAppKey, orderId);
                } catch (Exception e) {
                    SYVERIOLog.logE("pay cancel,exception is :" + e.getMessage(), e);
                }
                Callback.doPayCancelCallback("取消购买,错误码:" + code);
                break;
            case -18005: // 已经购买过商品，无需再次购买
                Callback.doPayFailCallback("已购买过,无需购买,可直接使用,错误码:" + code);
                break;
            case -18006: // 处理中
                Callback.doPayonProcessCallback("操作正在进行中,错误码:" + code);
                break;
            default:
                // failed
                Callback.doPayFailCallback("支付失败,错误码:" + code);
                break;
        }
    }

}
