// Stand-in for Minecraft 1.21.1's Tag, plus a holder for plain values.
package net.minecraft.nbt;

public interface Tag extends java.io.Serializable {
    byte TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11;

    byte getId();

    Tag copy();

    record Value(byte getId, Object data) implements Tag {
        public Tag copy() { return data instanceof int[] ints ? new Value(getId, ints.clone()) : this; }
    }
}
