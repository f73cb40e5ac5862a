/*
 * Holds a list of SelectedOptionsBean records, read from or written to JSON under the key
 * selectedOptions. Their field names match the per-option choice fields of
 * CreateStrategyData.OptionsBean. Each SelectedOptionsBean carries one option's title, selection
 * flags, picker rows, custom bounds, request string, and industry and area lists. Most setters
 * turn null into an empty value, so callers that go through them get "" or an empty ArrayList
 * instead of null.
 */
package com.sollenex.android.stockmodule.model.stockselector;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选股——接口对应数据结构
 *
 */
public class CacheStrategyData implements Serializable {


    /**
     * The list itself has no null guard and stays null until it is set or filled from JSON.
     */
    @SerializedName("selectedOptions")
    @Expose
    private List<SelectedOptionsBean> selectedOptions;

    public List<SelectedOptionsBean> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(List<SelectedOptionsBean> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public static class SelectedOptionsBean implements Serializable {

        /**
         * subOptionDesc : 北京
         * maxCustomValue : <0.2
         * minCustomValue : 0.1
         * pickerSelectedRow1 : 0
         * pickerSelectedRow2 : 1
         * requestString : fb0_0_1
         * industriesArray : [{"id":1,"value":"银行"}]
         * title :市盈(动)
         * hasSelected : true
         * hasEditedSubOption : true
         */

        private String subOptionDesc;
        /**
         * Gson writes fields directly and skips setters, so a value read from JSON can still be
         * null even though the setters below avoid storing null.
         */
        private String maxCustomValue;
        private String minCustomValue;
        private int pickerSelectedRow1;
        private int pickerSelectedRow2;
        private String requestString;
        private List<Contact> industriesArray;
        private String title;
        private boolean hasSelected;
        private boolean hasEditedSubOption;
        private List<RegionCityBean> areaArray;

        public String getSubOptionDesc() {
            return subOptionDesc;
        }

        /**
         * Null becomes an empty string, so getSubOptionDesc returns non-null after this call; the
         * max, min and request string setters follow the same rule.
         */
        public void setSubOptionDesc(String subOptionDesc) {
            if (subOptionDesc == null) {
                this.subOptionDesc = "";
            } else {
                this.subOptionDesc = subOptionDesc;
            }
        }

        public String getMaxCustomValue() {
            return maxCustomValue;
        }

        public void setMaxCustomValue(String maxCustomValue) {
            if (maxCustomValue == null) {
                this.maxCustomValue = "";
            } else {
                this.maxCustomValue = maxCustomValue;
            }
        }

        public String getTitle() {
            return title;
        }

        /**
         * Unlike the other String setters here, this one stores null as given.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public String getMinCustomValue() {
            return minCustomValue;
        }

        public void setMinCustomValue(String minCustomValue) {
            if (minCustomValue == null) {
                this.minCustomValue = "";
            } else {
                this.minCustomValue = minCustomValue;
            }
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

        public String getRequestString() {
            return requestString;
        }

        public void setRequestString(String requestString) {
            if (requestString == null) {
                this.requestString = "";
            } else {
                this.requestString = requestString;
            }
        }

        public List<Contact> getIndustriesArray() {
            return industriesArray;
        }

        /**
         * A null list is replaced by a new empty ArrayList. A non-null list is stored by
         * reference, so later changes made by the caller show through getIndustriesArray;
         * setAreaArray works the same way.
         */
        public void setIndustriesArray(List<Contact> industriesArray) {
            if (industriesArray == null) {
                this.industriesArray = new ArrayList<>();
            } else {
                this.industriesArray = industriesArray;
            }
        }

        public List<RegionCityBean> getAreaArray() {
            return areaArray;
        }

        public void setAreaArray(List<RegionCityBean> areaArray) {
            if (areaArray == null) {
                this.areaArray = new ArrayList<>();
            } else {
                this.areaArray = areaArray;
            }
        }

        public boolean isHasSelected() {
            return hasSelected;
        }

        public void setHasSelected(boolean hasSelected) {
            this.hasSelected = hasSelected;
        }

        public boolean isHasEditedSubOption() {
            return hasEditedSubOption;
        }

        public void setHasEditedSubOption(boolean hasEditedSubOption) {
            this.hasEditedSubOption = hasEditedSubOption;
        }
    }
}
