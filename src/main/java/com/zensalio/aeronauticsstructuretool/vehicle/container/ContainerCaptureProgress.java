package com.zensalio.aeronauticsstructuretool.vehicle.container;

/**
 * Ticks of progress: 1 a tick standing, 2 sneaking, less 10 per block a tick of horizontal movement.
 */
public final class ContainerCaptureProgress {
    private static final double MOVEMENT_PENALTY = 10.0D;
    private double completed;

    public double completed() {
        return completed;
    }

    public double advance(boolean sneaking, double movementSpeed, int total) {
        double rate = (sneaking ? 2.0D : 1.0D) - movementSpeed * MOVEMENT_PENALTY;
        completed = Math.max(0.0D, Math.min(total, completed + rate));
        return rate;
    }
}
