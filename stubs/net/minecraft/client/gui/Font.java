// Stand-in for Minecraft's Font: text width as the text length times a settable glyph width.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private int glyphWidth = 6;

    public void setGlyphWidth(int glyphWidth) {
        this.glyphWidth = glyphWidth;
    }

    public int m_92852_(Component text) {
        return text.getString().length() * glyphWidth;
    }
}
