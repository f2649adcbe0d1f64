// Stand-in for Minecraft 1.21.1's Component.
package net.minecraft.network.chat;

public record Component(String getString, Object... args) {
    /**
     * getString returns the key itself, while Minecraft returns the translated text.
     */
    public static Component translatable(String key, Object... args) { return new Component(key, args); }
    public static Component empty() { return new Component(""); }
    public String toString() { return getString + (args.length == 0 ? "" : java.util.Arrays.toString(args)); }
}
