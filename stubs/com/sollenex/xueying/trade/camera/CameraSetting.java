package com.sollenex.xueying.trade.camera;

import java.io.Serializable;

/**
 * Stand-in for the trade module's card camera (its own camera screen, with a frame for the card
 * type and a tip): what a shot is for and where the photo goes.
 */
public class CameraSetting implements Serializable {
    private String cameraType;
    private String tips;
    private String outputPath;

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
