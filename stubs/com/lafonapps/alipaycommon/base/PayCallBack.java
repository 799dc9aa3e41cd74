// Stand-in for the lafonapps AliPayCommon library, which is not served here: the result of a
// purchase started with AliPayCommonConfig.pay.
package com.lafonapps.alipaycommon.base;

public interface PayCallBack {

    void paySuccess();

    void payFailure(String errorCode);
}
