// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit;

public record Color(int alpha, int red, int green, int blue) {
    public static final Color RED = new Color(255, 255, 0, 0), YELLOW = new Color(255, 255, 255, 0),
            LIME = new Color(255, 0, 255, 0), AQUA = new Color(255, 0, 255, 255),
            FUCHSIA = new Color(255, 255, 0, 255), ORANGE = new Color(255, 255, 165, 0);

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }
}
