// Stand-in for NeoForge 21.1's ModConfigSpec: defaults until set; no file is read.
package net.neoforged.neoforge.common;

import java.util.*;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values = new HashMap<>();

    /** Stand-in only: sets a value by its key, as an edited config file would. */
    @SuppressWarnings("unchecked")
    public <T> void set(String key, T value) { ((ConfigValue<T>) values.get(key)).value = value; }
    /** Stand-in only: every value back to its default. */
    public void reset() { values.values().forEach(value -> value.reset()); }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();

        /**
         * Sections are ignored, so a key reused in another section overwrites the first.
         */
        public Builder push(String section) { return this; }
        public Builder pop() { return this; }
        public Builder comment(String comment) { return this; }
        public BooleanValue define(String key, boolean value) { return add(key, new BooleanValue(value)); }
        /**
         * Bounds are ignored; NeoForge checks values against min and max.
         */
        public IntValue defineInRange(String key, int value, int min, int max) { return add(key, new IntValue(value)); }
        public DoubleValue defineInRange(String key, double value, double min, double max) { return add(key, new DoubleValue(value)); }
        public ModConfigSpec build() { return spec; }
        private <V extends ConfigValue<?>> V add(String key, V value) { spec.values.put(key, value); return value; }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final T defaultValue;
        private T value;

        ConfigValue(T value) { this.defaultValue = value; this.value = value; }
        /**
         * Works before any load; NeoForge throws until the config is loaded.
         */
        public T get() { return value; }
        void reset() { value = defaultValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements java.util.function.BooleanSupplier {
        BooleanValue(boolean value) { super(value); }
        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int value) { super(value); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double value) { super(value); }
    }
}
