// Stand-in for Minecraft 1.21.1's NbtIo: the tag tree, gzip-compressed, in Java serialization, not NBT bytes.
package net.minecraft.nbt;

import java.io.*;

public final class NbtIo {
    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new java.util.zip.GZIPOutputStream(stream))) {
            out.writeObject(tag);
        }
    }
}
