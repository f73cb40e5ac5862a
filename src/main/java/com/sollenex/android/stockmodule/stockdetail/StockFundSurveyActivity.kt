/*
 * Shows a fund survey model handed over through intent extras. start stores the model and the
 * display name under two keys, and onCreate reads them back to set the title and fill the survey
 * view. If the model extra is absent, the activity finishes right after creating its layout.
 */
package com.sollenex.android.stockmodule.stockdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.stockmodule.R
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.model.F10fundSurveyModel
import com.sollenex.android.stockmodule.stockdetail.view.F10FundSurveyView

class StockFundSurveyActivity : StockModuleBaseActivity() {
    private val survey by bindView<F10FundSurveyView>(R.id.survey)
    private var surveyModel: F10fundSurveyModel? = null

    companion object {
        /**
         * Both extra keys must stay identical to the ones onCreate reads.
         */
        fun start(context: Context, name: String, data: F10fundSurveyModel) {
            val intent = Intent(context, StockFundSurveyActivity::class.java)
            intent.putExtra("Survey_data", data)
            intent.putExtra("sysbol_name", name)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        beforeSetContentView()
        setContentView(R.layout.activity_stockfund_survey)

        val name: String? = intent.getStringExtra("sysbol_name")
        title = "$name-基金概况"

        surveyModel = intent.getParcelableExtra("Survey_data")
        // The view is filled only when the model is present; otherwise the activity closes instead
        // of showing an empty survey.
        surveyModel?.let { survey.setData(it) } ?: finish()
    }
}
