/*
 * Callbacks for order view loading start and finish, and for API errors with a show flag.
 */
package com.sollenex.xueying.trade;

import com.sollenex.android.foundation.error.SNBFApiError;

public interface OrderViewListener {
    void onError(SNBFApiError error, boolean showError);
    void onLoading();
    void onLoaded();
}
