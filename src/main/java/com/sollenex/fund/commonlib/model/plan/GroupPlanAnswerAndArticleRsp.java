/*
 * Carries a plan's question-and-answer entry and its homepage article as two nested objects, which
 * Gson fills from the "question" and "plan_homepage_article" keys. Either part stays null when its
 * key is missing, since nothing here creates them.
 */
package com.sollenex.fund.commonlib.model.plan;

import com.google.gson.annotations.SerializedName;

/**
 * 组合答疑
 */

public class GroupPlanAnswerAndArticleRsp {

    @SerializedName("question")
    public Question question;
    @SerializedName("plan_homepage_article")
    public PlanHomepageArticle planHomepageArticle;

    /**
     * One Q&A entry. The sample shows answer as an empty string, so an entry that is present can
     * still lack answer text; type and status are plain ints and default to 0 when absent.
     */
    public static class Question {
        /**
         * question : 基金是什么？
         * answer : ""
         * plan_code : SMN061
         * type : 2
         * status : 0
         * tag : 答疑
         */

        @SerializedName("question")
        public String question;
        @SerializedName("answer")
        public String answer;
        @SerializedName("question_url")
        public String questionUrl;
        @SerializedName("plan_code")
        public String planCode;
        @SerializedName("plan_name")
        public String planName;
        @SerializedName("type")
        public int type;
        @SerializedName("status")
        public int status;
        @SerializedName("tag")
        public String tag;
        @SerializedName("profile_photo")
        public String profilePhoto;
    }

    /**
     * The article id is a String although the sample gives a number; Gson's string reading accepts
     * a JSON number for it. isXqArticle is an int flag, which is 0 in the sample.
     */
    public static class PlanHomepageArticle {
        /**
         * is_xq_article : 0
         * article_xq_id : 2765479
         * tag : 文章
         * article_title : 文章标题
         * plan_code : SMN061
         * status : 0
         */

        @SerializedName("is_xq_article")
        public int isXqArticle;
        @SerializedName("plan_name")
        public String planName;
        @SerializedName("article_xq_id")
        public String articleXqId;
        @SerializedName("article_url")
        public String articleUrl;
        @SerializedName("tag")
        public String tag;
        @SerializedName("article_title")
        public String articleTitle;
        @SerializedName("plan_code")
        public String planCode;
        @SerializedName("status")
        public int status;
    }
}
