package unnamed;

/**
 * A tween: the value at time t of a change from b by c over duration d.
 */
public interface Easing {
    /**
     * t runs from 0 to d, giving b at the start and b + c at the end.
     */
    double ease(double t, double b, double c, double d);
}
