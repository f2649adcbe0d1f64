// Stand-in for Minecraft 1.21.1's ListTag.
package net.minecraft.nbt;

public class ListTag extends java.util.ArrayList<Tag> implements Tag {
    public byte getId() { return TAG_LIST; }
    public ListTag copy() { ListTag copy = new ListTag(); forEach(tag -> copy.add(tag.copy())); return copy; }
    public byte getElementType() { return isEmpty() ? 0 : get(0).getId(); }
    /**
     * Throws on a bad index or a non-compound element, where Minecraft gives an empty CompoundTag.
     */
    public CompoundTag getCompound(int index) { return (CompoundTag) get(index); }
}
