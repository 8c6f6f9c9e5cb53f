/*
 * A serializable record of one payment order: its source, payment mode, channel, amount, state,
 * recharge target and order text. It has enums for the target and channel and int code tables for
 * order states, and getPayTypeCode maps a channel to its string code.
 */
package com.telralor.price.pay;

import java.io.Serializable;

public class PayInfo implements Serializable
{
    // 充值来源
    public int sourceType = 1;
    // 支付方式
    public int payMode = PayResult.RESULT_NONE;
    // 支付类型
    public PayType payType = PayType.EnPay_None;
    // 金额
    public int amount = 0;
    // 充值状态
    public int state = statusPending;
    // 充值对象
    public RechargeTarget rechargeTarget = RechargeTarget.ENRechargeTarget_None;
    // 订单编号
    public String orderNo = "";
    // 订单名
    public String orderName = "";
    // 描述
    public String orderDesc = "";
    // 价格
    public float price = 0.0f;
    // 下单时的备注信息
    public String remark = "";

    /**
     * Charge and purchase codes; sourceType defaults to 1, the charge value.
     */
    public final static int TYPE_CHARGE = 1;
    public final static int TYPE_PURCHASE = 2;


    public enum RechargeTarget
    {
        ENRechargeTarget_None,
        ENRechargeTarget_Balance,
        ENRechargeTarget_CommodityDeposit,
    }
    
    public enum PayType
    {
        EnPay_None,
        EnPay_UnionPay,
        EnPay_AliPay,
        EnPay_BalancePay,
        EnPay_WxPay, // 微信支付
        EnPay_DepositPay, // 商品预付款
    }
    
    /**
     * A three-step state set kept apart from the longer status list below.
     */
    public final static int STATUS_IDLE = 0;
    public final static int STATUS_PENDING_PAY = 1;
    public final static int STATUS_DONE = 2;


    /**
     * Order status codes, held as mutable statics; state starts at statusPending (1).
     */
    public static int statusNone = 0;
    public static int statusPending = 1;
    public static int statusPaid = 2;
    public static int statusRefunded = 3;
    public static int statusClosed = 4;
    
    public static int statusCancelled = 5;
    public static int statusExpired = 6;
    public static int statusFailed = 7;
    public static int statusRefused = 8;
    
    public static int statusPartial = 9;	// 部分付款
    public static int statusReversed = 10;	// 自动撤单	

    /**
     * EnPay_None gives an empty string; a null payType throws when switched on.
     */
    public static String getPayTypeCode(PayType payType) {
        String strPayType = "";
        switch (payType) {
            case EnPay_UnionPay : {
                strPayType = "upay";
                break;
            }
            case EnPay_AliPay : {
                strPayType = "alipay";
                break;
            }
            case EnPay_BalancePay : {
                strPayType = "balancepay";
                break;
            }
            case EnPay_WxPay : {
                strPayType = "wxpay";
                break;
            }
            case EnPay_DepositPay: {
                strPayType = "depositpay";
                break;
            }
        }

        return strPayType;
    }
}
