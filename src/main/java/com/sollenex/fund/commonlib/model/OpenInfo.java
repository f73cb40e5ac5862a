package com.sollenex.fund.commonlib.model;

/**
 * A message shown to the user on opening the app: title, text and the link of its button.
 */
public class OpenInfo {
    public Data data;

    public static class Data {
        public String title;
        public String text;
        public String action;
    }
}
