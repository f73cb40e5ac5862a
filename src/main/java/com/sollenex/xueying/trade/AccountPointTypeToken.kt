/*
 * Declares the Gson list type used to parse account chart points.
 */
package com.sollenex.xueying.trade

import com.google.gson.reflect.TypeToken
import com.sollenex.xueying.trade.model.PointInfo
import java.util.ArrayList

class AccountPointTypeToken : TypeToken<ArrayList<PointInfo>>() {
}
