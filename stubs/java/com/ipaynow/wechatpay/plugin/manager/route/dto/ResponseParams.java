/* Stand-in for the iPayNow WeChat pay plug-in's result (com.ipaynow), not the real library. */
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode = "";
    public String errorCode = "";
    public String respMsg = "";
}
