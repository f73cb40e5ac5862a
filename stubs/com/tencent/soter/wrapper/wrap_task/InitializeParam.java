// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.wrapper.wrap_task;

/** What Soter's init needs: the scenes, a salt that tells users apart, the support-check call. */
public class InitializeParam {
    int[] scenes;
    String distinguishSalt;
    Object getSupportNetWrapper;

    public static class InitializeParamBuilder {
        private final InitializeParam param = new InitializeParam();

        public InitializeParamBuilder setScenes(int... scenes) {
            param.scenes = scenes;
            return this;
        }

        public InitializeParamBuilder setDistinguishSalt(String salt) {
            param.distinguishSalt = salt;
            return this;
        }

        public InitializeParamBuilder setGetSupportNetWrapper(Object wrapper) {
            param.getSupportNetWrapper = wrapper;
            return this;
        }

        public InitializeParam build() {
            return param;
        }
    }
}
