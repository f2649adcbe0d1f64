// Stand-in for Minecraft 1.21.1's CompoundTag.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return TAG_COMPOUND; }
    public CompoundTag copy() { CompoundTag copy = new CompoundTag(); tags.forEach((key, tag) -> copy.tags.put(key, tag.copy())); return copy; }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public void remove(String key) { tags.remove(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean contains(String key, int type) { return contains(key) && tags.get(key).getId() == type; }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    /**
     * Only an exact type match gives the stored value, so getInt on a key saved by putLong, or
     * contains(key, 99), falls back; Minecraft's CompoundTag reads any numeric tag in these
     * getters and treats type 99 as any number.
     */
    private Object value(String key, byte type, Object fallback) { return contains(key, type) ? ((Value) tags.get(key)).data() : fallback; }
    private void putValue(String key, byte type, Object value) { tags.put(key, new Value(type, value)); }
    public void putBoolean(String key, boolean value) { putValue(key, TAG_BYTE, (byte) (value ? 1 : 0)); }
    public boolean getBoolean(String key) { return (byte) value(key, TAG_BYTE, (byte) 0) != 0; }
    public void putInt(String key, int value) { putValue(key, TAG_INT, value); }
    public int getInt(String key) { return (int) value(key, TAG_INT, 0); }
    public void putLong(String key, long value) { putValue(key, TAG_LONG, value); }
    public long getLong(String key) { return (long) value(key, TAG_LONG, 0L); }
    public void putDouble(String key, double value) { putValue(key, TAG_DOUBLE, value); }
    public double getDouble(String key) { return (double) value(key, TAG_DOUBLE, 0.0D); }
    public void putString(String key, String value) { putValue(key, TAG_STRING, value); }
    public String getString(String key) { return (String) value(key, TAG_STRING, ""); }
    public CompoundTag getCompound(String key) { return contains(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag(); }
    public ListTag getList(String key, int type) { return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type) ? list : new ListTag(); }

    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        putValue(key, TAG_INT_ARRAY, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public boolean hasUUID(String key) { return ((int[]) value(key, TAG_INT_ARRAY, new int[0])).length == 4; }

    public UUID getUUID(String key) {
        int[] ints = (int[]) value(key, TAG_INT_ARRAY, null);
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
