/*
 * Mutable 2-D double vector used for the panel's angle math. subtract changes this vector in place
 * and returns it, so calls can be chained.
 */
package unnamed;

import java.io.Serializable;

public class Vector2D implements Serializable {

    protected double x;
    protected double y;

    public Vector2D() {
        this(0d, 0d);
    }

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;

    }


    public double getX() {
        return x;
    }

    public double angleBetween(Vector2D that) {
        // This vector's angle minus that one's, in radians, not wrapped, so the result can fall
        // anywhere in (−2π, 2π). For example, this (0, 1) and that (1, 0) give π/2.
        return Math.atan2(this.y, this.x) - Math.atan2(that.y, that.x);
    }

    public Vector2D subtract(Vector2D rhs) {
        x = x - rhs.getX();
        y = y - rhs.getY();
        return this;
    }

    public double getY() {
        return y;
    }

    @Override
    public Object clone() {
        return new Vector2D(x, y);
    }

    @Override
    public boolean equals( Object obj ) {
        boolean result = false;
        if (obj instanceof Vector2D) {
            Vector2D rhs = (Vector2D) obj;
            // Exact comparison, so values that differ only by rounding are not equal.
            if ((rhs.x == this.x) && (rhs.y == this.y)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Truncated sum of the coordinates: equal vectors get equal hashes, and vectors such as
        // (1, 2) and (2, 1) collide.
        return (int) (this.x + this.y);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer( "[Vector2D x:" );
        sb.append( x ).append( " y:" ).append( y ).append( "]" );
        return sb.toString();
    }
}
