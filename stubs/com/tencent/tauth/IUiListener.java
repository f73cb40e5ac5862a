// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. QQ is not on this
// device: every call that would go to QQ reports an error.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
