// Stand-in for com.tencent.tauth.IUiListener (Tencent QQ open SDK, not served by any registry):
// the outcome of a QQ sign-in or API call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
