/*
 * Pairs a nullable updateDate with the list of GGTTurnoverVolume rows read from the turnovers key;
 * either is null when its key is absent.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GGTTurnoverVolumePack {
    @Expose
    @SerializedName("updateDate")
    public Long updateDate;
    @Expose
    public List<GGTTurnoverVolume> turnovers;


}
