// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

public class TextDisplay extends Display {
    private Component text = Component.empty();
    private int lineWidth;
    private boolean defaultBackground, shadowed;
    private Color backgroundColor;

    public Component text() { return text; }
    public void text(Component text) { this.text = text; }
    public void setLineWidth(int width) { lineWidth = width; }
    public void setDefaultBackground(boolean on) { defaultBackground = on; }
    public void setBackgroundColor(Color color) { backgroundColor = color; }
    public void setShadowed(boolean on) { shadowed = on; }
}
