/*
 * Shows four summary cells, each with a title, an available balance and a colored fund inflow.
 * createView inflates the layout. setup then requests getNorthSouthConnects from the module's
 * basic API. setup needs contentView to exist, because the callback looks up the cells inside it.
 * The response's "list" entries are sorted by their numeric "type" into four slots, and
 * bindSummaryRows places each slot in a fixed cell through bindRow. Request errors go to
 * ErrorNotifier, while exceptions during parsing or binding leave the cells as they were.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.gear.util.TextFormatter
import com.sollenex.util.PrivilegeConfig

class QuoteCenterHGTInfoView(context: Context) : QuoteCenterModuleBaseView(context) {
    override fun createView(themeInflater: LayoutInflater, context: Context) {
        contentView = themeInflater.inflate(R.layout.quote_center_hgt_info_view, null)
    }

    override fun setup() {
        StockModuleManager.getInstance()
            .basicApi
            .getNorthSouthConnects(object : ResponseListener<JsonObject> {
                override fun onResponse(jsonResponse: JsonObject?) {
                    onListLoaded(jsonResponse)
                }

                override fun onErrorResponse(exeption: SNBFClientException) {
                    ErrorNotifier.showError(exeption)
                }

                // Returns without binding when the body is null, has no "list", or has an empty
                // list, so the cells keep whatever they showed before.
                private fun onListLoaded(jsonObject: JsonObject?) {
                    if (jsonObject == null || JsonFieldReader.isAbsent(jsonObject, "list")
                        || jsonObject.getAsJsonArray("list").size() == 0
                    ) {
                        return
                    }
                    // bindSummaryRows also runs inside this try, so a failure there, such as a
                    // missing cell id, is caught too. A list element that is not an object stops
                    // the loop, and then nothing is bound.
                    try {
                        var ggtHu: JsonObject? = null
                        var hgt: JsonObject? = null
                        var ggtSh: JsonObject? = null
                        var sgt: JsonObject? = null
                        val jsonArray = jsonObject.getAsJsonArray("list")
                        val count = jsonArray.size()
                        // Types 1 to 4 fill ggtHu, hgt, ggtSh and sgt, and any other type is
                        // skipped. When a type repeats, the last entry wins. A type that is
                        // missing from the list leaves its slot null when it reaches bindRow.
                        for (i in 0..<count) {
                            val ele = jsonArray.get(i)
                            val entry = ele.getAsJsonObject()
                            if (JsonFieldReader.getInt(entry, "type") == 1) {
                                ggtHu = entry
                            } else if (JsonFieldReader.getInt(entry, "type") == 2) {
                                hgt = entry
                            } else if (JsonFieldReader.getInt(entry, "type") == 3) {
                                ggtSh = entry
                            } else if (JsonFieldReader.getInt(entry, "type") == 4) {
                                sgt = entry
                            }
                        }
                        bindSummaryRows(ggtHu, hgt, ggtSh, sgt)
                    } catch (ignore: Exception) {
                    }
                }
            })
    }

    private fun bindSummaryRows(ggtHu: JsonObject?, hgt: JsonObject?, ggtSh: JsonObject?, sgt: JsonObject?) {
        // Fixed placement: row 1 holds hgt then sgt, and row 2 holds ggtHu then ggtSh. Each cell
        // takes its title from a string resource.
        var column: View = contentView.findViewById<View>(R.id.row_1_column_1)!!
        bindRow(column, hgt, contentView.getContext().getString(R.string.tong_hgt))
        column = contentView.findViewById<View>(R.id.row_1_column_2)!!
        bindRow(column, sgt, contentView.getContext().getString(R.string.tong_sgt))
        column = contentView.findViewById<View>(R.id.row_2_column_1)!!
        bindRow(column, ggtHu, contentView.getContext().getString(R.string.tong_ggt_hu))
        column = contentView.findViewById<View>(R.id.row_2_column_2)!!
        bindRow(column, ggtSh, contentView.getContext().getString(R.string.tong_ggt_sh))
    }

    private fun bindRow(view: View, json: JsonObject?, name: String) {
        val available = JsonFieldReader.getDouble(json, "day_unused")
        // Each figure shows "- -" when its field is absent from the entry; otherwise it shows the
        // formatted large-number text of the value.
        val availableStr = if (JsonFieldReader.isAbsent(json, "day_unused")) "- -"
        else
            TextFormatter.formatLargeNumber(available)
        val inflow = JsonFieldReader.getDouble(json, "capflow_in_amt")
        val inflowStr = if (JsonFieldReader.isAbsent(json, "capflow_in_amt")) "- -"
        else
            TextFormatter.formatLargeNumber(inflow)
        (view.findViewById<View>(R.id.title) as TextView).setText(name)
        (view.findViewById<View>(R.id.available_balance) as TextView).setText(availableStr)
        val fundInflow = view.findViewById<View>(R.id.fund_inflow) as TextView
        fundInflow.setText(inflowStr)
        // The inflow color comes from resolveCode on the value read above, and it is applied even
        // when the inflow text shows "- -".
        val ssColorCode = PrivilegeConfig.instance().resolveCode(inflow)
        fundInflow.setTextColor(ssColorCode)
    }

}
