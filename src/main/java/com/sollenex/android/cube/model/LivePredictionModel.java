package com.sollenex.android.cube.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The live search answer: the shows still to come (future) and the past ones (history).
 */
public class LivePredictionModel {

    @Expose
    private List<FutureData> future;
    @Expose
    private ArrayList<LiveSearchModel> history;

    public List<FutureData> getFuture() {
        return future;
    }

    public ArrayList<LiveSearchModel> getHistory() {
        return history;
    }

    /** A show to come: its title, start time (ms) and guests. */
    public static class FutureData {
        @Expose
        private String title;
        @Expose
        private long start;
        @Expose
        private List<GuestsBean> guests;

        public String getTitle() {
            return title;
        }

        public long getStart() {
            return start;
        }

        public List<GuestsBean> getGuests() {
            return guests;
        }

        public static class GuestsBean {
            @Expose
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
