package com.sollenex.fund.commonlib.model;

/**
 * The funds a holding can be transformed into, one item each. An item also carries the volume
 * (shares) of the holding it would transform, which caps the amount a transform may take.
 */
public class TransformTypeRsp {

    public static class ItemsBean {
        private double volume;

        public double getVolume() {
            return volume;
        }
    }
}
