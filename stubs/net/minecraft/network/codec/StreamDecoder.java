// Stand-in for Minecraft 1.21.1's StreamDecoder.
package net.minecraft.network.codec;

public interface StreamDecoder<B, V> {
    V decode(B buffer);
}
