/*
 * Models a strategy-picker configuration as three parallel StrateGyData sections under the JSON
 * keys cn, hk and us. Each StrateGyData holds a list of ListBean groups, and each group has a
 * title and a list of OptionsBean entries. An OptionsBean mixes fields that describe an option
 * (units, regular, title, requestKey, subOptionsType, canEditSubOptions and two
 * StrategyRequestData lists) with fields holding what was picked or typed for it. The accessors
 * are plain: no setter replaces null, so absent JSON objects and lists stay null.
 */
package com.sollenex.android.stockmodule.model.stockselector;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.stockmodule.model.StrategyRequestData;

import java.io.Serializable;
import java.util.List;

/**
 * 选股——接口对应数据结构
 *
 */
public class CreateStrategyData implements Serializable {


    @SerializedName("cn")
    @Expose
    private StrateGyData cn;

    /**
     * Any of the three sections may be null when its key is absent from the JSON, so a caller
     * reading hk must check it before calling getList.
     */
    @SerializedName("hk")
    @Expose
    private StrateGyData hk;

    @SerializedName("us")
    @Expose
    private StrateGyData us;

    public StrateGyData getCn() {
        return cn;
    }

    public void setCn(StrateGyData cn) {
        this.cn = cn;
    }

    public StrateGyData getHk() {
        return hk;
    }

    public void setHk(StrateGyData hk) {
        this.hk = hk;
    }

    public StrateGyData getUs() {
        return us;
    }

    public void setUs(StrateGyData us) {
        this.us = us;
    }

    /**
     * Declared static, so Gson and Java serialization can create it without an enclosing
     * CreateStrategyData instance.
     */
    public static class StrateGyData implements Serializable {

        /**
         * The list keeps JSON order. An absent key or a JSON null leaves this field null rather
         * than empty.
         */
        @SerializedName("list")
        @Expose
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One titled group of options; the group title is separate from each OptionsBean title.
         */
        public static class ListBean implements Serializable {

            @SerializedName("title")
            @Expose
            private String title;
            @SerializedName("options")
            @Expose
            private List<OptionsBean> options;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            /**
             * An instance carries both the option's definition and its current choice, so
             * serializing it keeps the picks alongside the choices offered.
             */
            public static class OptionsBean implements Serializable {


                /**
                 * units : 倍
                 * regular : 0.1~999
                 * title : 本日委比
                 * subOptionDesc : 不限
                 * requestKey :
                 * subOptionsType : 1
                 * canEditSubOptions : true
                 * subOptionsLevel1 : [{"name":"0.1","value":"fb0_0_1"},{"name":"10","value":"fb0_0_2"},{"name":"20","value":"fb0_0_3"},{"name":"50","value":"fb0_0_4"},{"name":"70","value":"fb0_0_5"},{"name":"80","value":"fb0_0_6"},{"name":"100","value":"fb0_0_7"}]
                 * subOptionsLevel2 : [{"name":"不限","value":"fb1_0_1"},{"name":"<0","value":"fb1_0_2"},{"name":"<0.1","value":"fb1_0_3"},{"name":"<10","value":"fb1_0_4"},{"name":"<50","value":"fb1_0_5"},{"name":"<100","value":"fb1_0_6"},{"name":">100","value":"fb1_0_7"}]
                 * hasSelected : true
                 */
                @SerializedName("units")
                @Expose
                private String units;
                @SerializedName("regular")
                @Expose
                private String regular;

                @SerializedName("title")
                @Expose
                private String title;
                @SerializedName("subOptionDesc")
                @Expose
                private String subOptionDesc;

                @SerializedName("requestKey")
                @Expose
                private String requestKey;

                /**
                 * Being an int, this reads 0 when the key is missing or JSON null, because Gson
                 * does not assign null to a primitive field. The same holds for pickerSelectedRow1
                 * and pickerSelectedRow2, while the booleans fall back to false.
                 */
                @SerializedName("subOptionsType")
                @Expose
                private int subOptionsType;


                /**
                 * 是否有下拉框
                 */
                @SerializedName("canEditSubOptions")
                @Expose
                private boolean canEditSubOptions;

                /**
                 * name : 0.1
                 * value : fb0_0_1
                 */
                @SerializedName("subOptionsLevel1")
                @Expose
                private List<StrategyRequestData> subOptionsLevel1;
                /**
                 * name : 不限
                 * value : fb1_0_1
                 */
                @SerializedName("subOptionsLevel2")
                @Expose
                private List<StrategyRequestData> subOptionsLevel2;
                /**
                 * This field and the ones after it hold the current choice. They share their names
                 * with the fields of CacheStrategyData.SelectedOptionsBean, so values can be
                 * copied between the two by name.
                 */
                @SerializedName("hasSelected")
                @Expose
                private boolean hasSelected;

                /**
                 * Stored as given, so a list absent from the JSON stays null here, whereas the
                 * CacheStrategyData counterpart's setter turns null into an empty list.
                 */
                @SerializedName("industriesArray")
                @Expose
                private List<Contact> industriesArray;

                @SerializedName("requestString")
                @Expose
                private String requestString;

                /**
                 * The custom bounds are kept as strings, so text carrying a sign, such as <0.2,
                 * passes through unparsed.
                 */
                @SerializedName("minCustomValue")
                @Expose
                private String minCustomValue;

                @SerializedName("maxCustomValue")
                @Expose
                private String maxCustomValue;

                /**
                 * No range check is applied; any int, including a negative one, is stored and
                 * serialized as is.
                 */
                @SerializedName("pickerSelectedRow1")
                @Expose
                private int pickerSelectedRow1;

                @SerializedName("pickerSelectedRow2")
                @Expose
                private int pickerSelectedRow2;

                @SerializedName("hasEditedSubOption")
                @Expose
                private boolean hasEditedSubOption;


                /**
                 * The transient firstChar and isCheck of each RegionCityBean are dropped when this
                 * list goes through Java serialization or a default Gson.
                 */
                @SerializedName("areaArray")
                @Expose
                private List<RegionCityBean> areaArray;


                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getSubOptionDesc() {
                    return subOptionDesc;
                }

                /**
                 * Unlike the CacheStrategyData counterpart, null is stored as is; the same holds
                 * for every setter in this class.
                 */
                public void setSubOptionDesc(String subOptionDesc) {
                    this.subOptionDesc = subOptionDesc;
                }

                public String getRequestKey() {
                    return requestKey;
                }

                public void setRequestKey(String requestKey) {
                    this.requestKey = requestKey;
                }

                public boolean isCanEditSubOptions() {
                    return canEditSubOptions;
                }

                public void setCanEditSubOptions(boolean canEditSubOptions) {
                    this.canEditSubOptions = canEditSubOptions;
                }

                public String getUnits() {
                    return units;
                }

                public void setUnits(String units) {
                    this.units = units;
                }

                public String getRegular() {
                    return regular;
                }

                public void setRegular(String regular) {
                    this.regular = regular;
                }

                public int getSubOptionsType() {
                    return subOptionsType;
                }

                public void setSubOptionsType(int subOptionsType) {
                    this.subOptionsType = subOptionsType;
                }

                /**
                 * Returns the live list reference, so editing it changes this option.
                 */
                public List<StrategyRequestData> getSubOptionsLevel1() {
                    return subOptionsLevel1;
                }

                public void setSubOptionsLevel1(List<StrategyRequestData> subOptionsLevel1) {
                    this.subOptionsLevel1 = subOptionsLevel1;
                }

                public List<StrategyRequestData> getSubOptionsLevel2() {
                    return subOptionsLevel2;
                }

                public void setSubOptionsLevel2(List<StrategyRequestData> subOptionsLevel2) {
                    this.subOptionsLevel2 = subOptionsLevel2;
                }

                public boolean isHasSelected() {
                    return hasSelected;
                }

                public void setHasSelected(boolean hasSelected) {
                    this.hasSelected = hasSelected;
                }

                public List<Contact> getIndustriesArray() {
                    return industriesArray;
                }

                public void setIndustriesArray(List<Contact> industriesArray) {
                    this.industriesArray = industriesArray;
                }

                public String getRequestString() {
                    return requestString;
                }

                public void setRequestString(String requestString) {
                    this.requestString = requestString;
                }

                public String getMaxCustomValue() {
                    return maxCustomValue;
                }

                public void setMaxCustomValue(String maxCustomValue) {
                    this.maxCustomValue = maxCustomValue;
                }

                public String getMinCustomValue() {
                    return minCustomValue;
                }

                public void setMinCustomValue(String minCustomValue) {
                    this.minCustomValue = minCustomValue;
                }

                public int getPickerSelectedRow1() {
                    return pickerSelectedRow1;
                }

                public void setPickerSelectedRow1(int pickerSelectedRow1) {
                    this.pickerSelectedRow1 = pickerSelectedRow1;
                }

                public int getPickerSelectedRow2() {
                    return pickerSelectedRow2;
                }

                public void setPickerSelectedRow2(int pickerSelectedRow2) {
                    this.pickerSelectedRow2 = pickerSelectedRow2;
                }

                public boolean isHasEditedSubOption() {
                    return hasEditedSubOption;
                }

                public void setHasEditedSubOption(boolean hasEditedSubOption) {
                    this.hasEditedSubOption = hasEditedSubOption;
                }

                public List<RegionCityBean> getAreaArray() {
                    return areaArray;
                }

                public void setAreaArray(List<RegionCityBean> areaArray) {
                    this.areaArray = areaArray;
                }
            }
        }
    }
}
