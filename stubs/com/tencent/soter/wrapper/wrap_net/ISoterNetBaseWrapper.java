// Stand-in for the Tencent Soter SDK (com.tencent.soter:soter-wrapper), which no registry serves.
// This device has no Soter support: every call ends with the "not supported" result.
package com.tencent.soter.wrapper.wrap_net;

/** A network call of the app that Soter runs: it is given a request, runs, and reports back. */
public interface ISoterNetBaseWrapper<Req, Res> {
    void setRequest(Req request);

    void execute();

    void setCallback(ISoterNetCallback<Res> callback);
}
