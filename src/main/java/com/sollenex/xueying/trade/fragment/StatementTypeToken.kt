/*
 * Captures the generic type ArrayList<Statement> so that Gson can deserialize the statement list.
 */
package com.sollenex.xueying.trade.fragment

import com.google.gson.reflect.TypeToken
import com.sollenex.xueying.trade.model.Statement

import java.util.ArrayList

internal class StatementTypeToken : TypeToken<ArrayList<Statement>>()
