// Stand-in for Minecraft's ListTag: an NBT list whose elements all share one tag type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * set is left to AbstractList and throws UnsupportedOperationException, unlike Minecraft's
 * ListTag, which replaces the element after checking its type.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        if (tag == null) throw new NullPointerException("tag");
        if (!list.isEmpty() && CompoundTag.typeOf(tag) != elementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + CompoundTag.typeOf(tag)
                    + " to list of " + elementType());
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    int elementType() {
        return list.isEmpty() ? 0 : CompoundTag.typeOf(list.get(0));
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.list.add(tag.m_6426_());
        return copy;
    }
}
