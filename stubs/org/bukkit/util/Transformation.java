// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale,
        Quaternionf rightRotation) {
}
