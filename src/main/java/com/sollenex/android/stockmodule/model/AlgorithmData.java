package com.sollenex.android.stockmodule.model;

import com.rensara.framework.base.GsonHolder;

import java.util.List;

/**
 * The settings of one chart indicator as the indicator upload sends them: its type, the time of
 * the change and its parameters.
 */
public class AlgorithmData {

    private String type;
    private long update_time;
    private List<SettingsBean> settings;

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setSettings(List<SettingsBean> settings) {
        this.settings = settings;
    }

    /** the JSON text of the entry; a list of entries prints as a JSON array */
    @Override
    public String toString() {
        return GsonHolder.getGson().toJson(this);
    }

    /** one parameter of the indicator: its name, its value and whether it is shown */
    public static class SettingsBean {
        private String name;
        private int value;
        private int on_off;

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setOn_off(int on_off) {
            this.on_off = on_off;
        }
    }
}
