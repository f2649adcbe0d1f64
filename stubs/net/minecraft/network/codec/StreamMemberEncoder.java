// Stand-in for Minecraft 1.21.1's StreamMemberEncoder.
package net.minecraft.network.codec;

public interface StreamMemberEncoder<B, V> {
    void encode(V value, B buffer);
}
