// Stand-in for Minecraft's client singleton: the player, level, options, screen, font, renderers and window the
// mod reads, all settable by tests.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Options f_91066_ = new Options();
    public Screen f_91080_;
    public Font f_91062_ = new Font();
    public GameRenderer f_91063_ = new GameRenderer();
    private RenderBuffers renderBuffers = new RenderBuffers();
    private Window window = new Window(427, 240);
    /**
     * Nothing here sets frameTime or paused, so the two getters below always give 0 and false; in
     * Minecraft both change as the game runs.
     */
    private float frameTime;
    private boolean paused;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public Window m_91268_() {
        return window;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public float m_91296_() {
        return frameTime;
    }

    public boolean m_91104_() {
        return paused;
    }
}
