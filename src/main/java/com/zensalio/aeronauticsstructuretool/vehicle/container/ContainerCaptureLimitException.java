/*
 * A checked exception that carries both the vehicle's block count and the configured maximum, so
 * the player message can show the two numbers.
 */
package com.zensalio.aeronauticsstructuretool.vehicle.container;

public final class ContainerCaptureLimitException extends Exception {
    private final long blocks;
    private final int maximum;

    public ContainerCaptureLimitException(long blocks, int maximum) {
        super("Vehicle has " + blocks + " blocks; container capture limit is " + maximum);
        this.blocks = blocks;
        this.maximum = maximum;
    }

    public long blocks() {
        return blocks;
    }

    public int maximum() {
        return maximum;
    }
}
