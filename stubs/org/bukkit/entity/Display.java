// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.entity;

import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Displays are drawn by the game client: the stand-in keeps what they are set to. */
public class Display extends Entity {
    public enum Billboard { FIXED, CENTER }

    public record Brightness(int blockLight, int skyLight) { }

    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    private int teleportDuration;
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(),
            new Vector3f(1), new Quaternionf());

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    public void setTeleportDuration(int ticks) { teleportDuration = ticks; }
    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
}
