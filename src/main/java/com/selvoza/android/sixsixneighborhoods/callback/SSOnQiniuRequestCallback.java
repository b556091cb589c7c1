/*
 * Reports a token request's outcome: onSuccess with the NetQiniuToken, or onFailure with no
 * details.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetQiniuToken;

public interface SSOnQiniuRequestCallback {

    void onSuccess(NetQiniuToken netQiniuToken);

    void onFailure();
}
