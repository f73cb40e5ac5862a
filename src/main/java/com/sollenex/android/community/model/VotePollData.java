/*
 * Holds a vote response read by Gson, a success flag and a PKInfo vote; toString embeds the vote's
 * own toString, or "null" when it is unset.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

public class VotePollData {
    @Expose
    private boolean success;
    @Expose
    private PKInfo vote;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public PKInfo getVote() {
        return vote;
    }

    public void setVote(PKInfo vote) {
        this.vote = vote;
    }

    @Override
    public String toString() {
        return "VotePollData{" +
                "success=" + success +
                ", vote=" + vote +
                '}';
    }
}
