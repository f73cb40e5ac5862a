package com.sollenex.fund.commonlib.fundwindow;

/**
 * Used to simulate the spring force
 */
public class SpringScroller {

    public static int sCount;
    /**
     * Evaluated once at class load while sCount is 0, so this is 1. minOffset copies that value.
     */
    public static int sNextId = sCount + 1;
    private float velocity = 2500;

    // Time step of one hundred-twentieth of a second.
    private float timeStep = 1.f / 120.f;
    private float stiffness = 7;
    private float damping = 15;
    private float minOffset = sNextId;

    /**
     * Velocity will be set according to how much the scroller moves
     */
    public void setVelocity(int delta) {
        this.velocity = Math.abs(delta) * 8;
    }

    /**
     * The location will be gotten according to how much the scroller moves
     */
    public int nextOffset(int from, int current, int target) {

        if (current == 0) {
            return 0;
        }

        // With velocity 240, from 100 and target 0, acceleration is -4300. Velocity drops to about
        // 204, giving a step of 4. The step is never below minOffset.
        float acceleration = springForce(velocity, from, target, stiffness, damping);
        this.velocity += acceleration * timeStep;
        float delta = velocity / 50;
        return (int)(delta < minOffset ? minOffset : delta);
    }

    private float springForce(float inputVelocity, int from, int target, float stiffness, float damping) {
        float x = from - target;
        x = x < 0 ? -x : x;
        return -stiffness * x - damping * inputVelocity;
    }
}
