package com.zensalio.aeronauticsstructuretool.vehicle.container;

/**
 * Packing progress in ticks. Standing still adds 1 a tick and sneaking 2. Horizontal movement takes off 10
 * per block a tick, so slow movement slows packing and walking pace undoes it.
 */
public final class ContainerCaptureProgress {
    private static final double MOVEMENT_PENALTY = 10.0D;
    private double completed;

    public double completed() {
        return completed;
    }

    /**
     * Moves progress by this tick's rate, keeping it within 0 and total, and returns the rate.
     */
    public double advance(boolean sneaking, double movementSpeed, int total) {
        double rate = (sneaking ? 2.0D : 1.0D) - movementSpeed * MOVEMENT_PENALTY;
        completed = Math.max(0.0D, Math.min(total, completed + rate));
        return rate;
    }
}
