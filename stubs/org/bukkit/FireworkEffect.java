// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public record FireworkEffect(Type type, List<Color> colors, boolean flicker, boolean trail) {
    public enum Type { BALL_LARGE }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Type type;
        private final List<Color> colors = new ArrayList<>();
        private boolean flicker, trail;

        public Builder with(Type type) { this.type = type; return this; }
        public Builder withColor(Color color) { colors.add(color); return this; }
        public Builder flicker(boolean flicker) { this.flicker = flicker; return this; }
        public Builder trail(boolean trail) { this.trail = trail; return this; }

        /**
         * Unlike Bukkit, which throws without a colour, this builds even with none.
         */
        public FireworkEffect build() {
            return new FireworkEffect(type, List.copyOf(colors), flicker, trail);
        }
    }
}
