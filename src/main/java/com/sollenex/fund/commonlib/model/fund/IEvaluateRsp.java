/*
 * Declares three accessors: a codes parameter, a type name and a color flag.
 */
package com.sollenex.fund.commonlib.model.fund;

public interface IEvaluateRsp {
    String getCodesParam();

    String getTypeName();

    boolean isNeedColor();

}
