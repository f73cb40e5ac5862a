/*
 * Display-side holder for business rows taken from FinanceBean: one currency, one classStandard, a
 * list of titles, and a map from a String key to lists of FinanceBean.BusinessListItem. It carries
 * no Gson annotations and no logic, and every field stays null until its setter is called.
 */
package com.sollenex.android.stockmodule.model.finance;

import java.util.List;
import java.util.Map;

public class FinanceMainBusinessUIBean {
    //货币单位
    private String currency;
    //分类标准
    private int classStandard;
    //所有期
    private List<String> titles;
    //每一期所有披露项目
    private Map<String, List<FinanceBean.BusinessListItem>> businessMap;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getClassStandard() {
        return classStandard;
    }

    public void setClassStandard(int classStandard) {
        this.classStandard = classStandard;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * Returns the stored map itself, so any change a caller makes through it is seen by every
     * other holder of this bean.
     */
    public Map<String, List<FinanceBean.BusinessListItem>> getBusinessMap() {
        return businessMap;
    }

    public void setBusinessMap(Map<String, List<FinanceBean.BusinessListItem>> businessMap) {
        this.businessMap = businessMap;
    }
}
