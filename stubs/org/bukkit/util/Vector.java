// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.util;

/** A mutable 3D vector: the arithmetic methods change this vector and return it. */
public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public Vector normalize() {
        return multiply(1 / Math.sqrt(lengthSquared()));
    }

    public Vector crossProduct(Vector o) {
        double cx = y * o.z - z * o.y, cy = z * o.x - x * o.z, cz = x * o.y - y * o.x;
        x = cx;
        y = cy;
        z = cz;
        return this;
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
