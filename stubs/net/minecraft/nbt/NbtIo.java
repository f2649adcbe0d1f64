// Stand-in for Minecraft 1.21.1's NbtIo: writes gzip-compressed binary NBT of the tag kinds the stand-in holds.
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(stream))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(tag, out);
        }
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag compound) {
            for (var entry : compound.tags.entrySet()) {
                out.writeByte(entry.getValue().getId());
                out.writeUTF(entry.getKey());
                write(entry.getValue(), out);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Tag element : list) {
                write(element, out);
            }
        } else if (((Tag.Value) tag).data() instanceof int[] ints) {
            out.writeInt(ints.length);
            for (int value : ints) {
                out.writeInt(value);
            }
        } else {
            Object data = ((Tag.Value) tag).data();
            switch (tag.getId()) {
                case Tag.TAG_BYTE -> out.writeByte((byte) data);
                case Tag.TAG_INT -> out.writeInt((int) data);
                case Tag.TAG_LONG -> out.writeLong((long) data);
                case Tag.TAG_DOUBLE -> out.writeDouble((double) data);
                default -> out.writeUTF((String) data);
            }
        }
    }
}
