package pl.weldevo.guitarstuner;

/**
 * This class represents a two-dimensional vector of {@code double} values.
 */
public class Vector2 {
    /**
     * Component x of the {@code Vector2}.
     */
    public double x;
    /**
     * Component y of the {@code Vector2}.
     */
    public double y;

    private Vector2(){}

    /**
     * This method creates a {@code Vector2}, according
     * to the given parameters.
     * @param x The [double] value for setting the x component of the {@code Vector2}.
     * @param y The [double] value for setting the y component of the {@code Vector2}.
     * @return A {@code Vector2}.
     */
    static Vector2 create(double x, double y) {
        return new Vector2(x, y);
    }

    /**
     * This method rotates a {@code Vector2} around an anchor point with the given angle value.
     * @param angle The value which defines the rotation angle in radians.
     * @param rotAnchor The anchor point the {@code Vector2} should be rotated around to.
     * @param distanceToAnchor The distance between anchor point and the beginning of the {@code Vector2}.
     * @return The rotated {@code Vector2}.
     */
    static Vector2 rotate(double angle, Vector2 rotAnchor, double distanceToAnchor) {
        // The result depends only on the anchor, angle and distance. Angle 0 places the point to
        // the left of the anchor, and a positive angle lowers y. With anchor (10,10) and distance
        // 5, angle 0 gives (5,10) and π/2 gives (10,5).
        Vector2 rotatedVector = new Vector2();
        rotatedVector.x = rotAnchor.x - (Math.cos(-angle) * distanceToAnchor);
        rotatedVector.y = rotAnchor.y + (distanceToAnchor * Math.sin(-angle));
        return rotatedVector;
    }

    private Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
