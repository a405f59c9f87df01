// Stand-in for Minecraft's CompoundTag: a working NBT map, only the getters/setters this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private static final int BYTE = 1, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, STRING = 8, LIST = 9,
            COMPOUND = 10, ANY_NUMERIC = 99;
    /**
     * Keeps keys in insertion order; Minecraft's CompoundTag holds them in a HashMap, so its key
     * order is not insertion order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private record Value(int type, Object data) implements Tag {
        @Override
        public Tag m_6426_() {
            return this;
        }
    }

    static int typeOf(Tag tag) {
        if (tag instanceof CompoundTag) return COMPOUND;
        if (tag instanceof ListTag) return LIST;
        return ((Value) tag).type();
    }

    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        int actual = typeOf(tag);
        return actual == type || type == ANY_NUMERIC && actual >= BYTE && actual <= DOUBLE;
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new Value(BYTE, (byte) (value ? 1 : 0)));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new Value(INT, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new Value(LONG, value));
    }

    public void m_128350_(String key, float value) {
        tags.put(key, new Value(FLOAT, value));
    }

    /**
     * A null string is stored here and read back as null; Minecraft's putString fails on null.
     */
    public void m_128359_(String key, String value) {
        tags.put(key, new Value(STRING, value));
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public String m_128461_(String key) {
        return m_128425_(key, STRING) ? (String) ((Value) tags.get(key)).data() : "";
    }

    public CompoundTag m_128469_(String key) {
        return m_128425_(key, COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (!m_128425_(key, LIST)) return new ListTag();
        ListTag list = (ListTag) tags.get(key);
        return list.isEmpty() || list.elementType() == elementType ? list : new ListTag();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    private Number number(String key) {
        return m_128425_(key, ANY_NUMERIC) ? (Number) ((Value) tags.get(key)).data() : 0;
    }
}
