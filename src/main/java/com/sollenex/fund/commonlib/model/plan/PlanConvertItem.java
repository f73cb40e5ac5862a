/*
 * Holds a plan's code, name, yield and yield label, tips, sales and status as Optional values,
 * each starting as Optional.absent() rather than null.
 */
package com.sollenex.fund.commonlib.model.plan;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class PlanConvertItem {

    public Optional<String> planCode = Optional.absent();
    public Optional<String> planName = Optional.absent();
    public Optional<Float> yield = Optional.absent();
    public Optional<String> yieldName = Optional.absent();
    public Optional<String> tips = Optional.absent();
    public Optional<Float> sales = Optional.<Float>absent();
    public Optional<Integer> status = Optional.absent();
}
