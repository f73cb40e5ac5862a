// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.wrapper.wrap_callback;

import com.tencent.soter.core.model.SoterPubKeyModel;

public class SoterProcessKeyPreparationResult extends SoterProcessResultBase<SoterPubKeyModel> {
    public SoterProcessKeyPreparationResult(int errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
