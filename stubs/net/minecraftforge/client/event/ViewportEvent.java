// Stand-in for Forge's ViewportEvent: ComputeFogColor lets listeners change the fog colour.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
    public static class ComputeFogColor extends ViewportEvent {
        /**
         * Colours start at 0 here; Forge starts them at the computed fog colour.
         */
        private float red;
        private float green;
        private float blue;

        public float getRed() {
            return red;
        }

        public void setRed(float red) {
            this.red = red;
        }

        public float getGreen() {
            return green;
        }

        public void setGreen(float green) {
            this.green = green;
        }

        public float getBlue() {
            return blue;
        }

        public void setBlue(float blue) {
            this.blue = blue;
        }
    }
}
