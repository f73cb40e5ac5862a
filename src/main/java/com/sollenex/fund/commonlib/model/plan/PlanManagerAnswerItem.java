/*
 * Gson bean for one manager answer entry: each field binds to the JSON key in its annotation, so
 * profile_photo, plan_name and plan_code fill camel-case fields, and renaming a field leaves its
 * wire name unchanged.
 */
package com.sollenex.fund.commonlib.model.plan;

import com.google.gson.annotations.SerializedName;

public class PlanManagerAnswerItem {
    @SerializedName("type")
    public int type;

    @SerializedName("status")
    public int status;

    @SerializedName("profile_photo")
    public String profilePhoto;

    @SerializedName("question")
    public String question;

    @SerializedName("plan_name")
    public String planName;

    @SerializedName("plan_code")
    public String planCode;

    @SerializedName("answer")
    public String answer;
}
