// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.wrapper.wrap_net;

public interface IWrapUploadKeyNet extends ISoterNetBaseWrapper<IWrapUploadKeyNet.UploadRequest, IWrapUploadKeyNet.UploadResult> {

    class UploadRequest {
        public String mKeyJson;
        public String mKeyJsonSignature;

        public UploadRequest(String keyJson, String keyJsonSignature) {
            mKeyJson = keyJson;
            mKeyJsonSignature = keyJsonSignature;
        }
    }

    class UploadResult {
        public final boolean mIsUploadAndVerified;

        public UploadResult(boolean uploadedAndVerified) {
            mIsUploadAndVerified = uploadedAndVerified;
        }
    }
}
