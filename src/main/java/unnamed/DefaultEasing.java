package unnamed;

/**
 * Cubic ease-out: fast at the start, slowing to a stop.
 */
public class DefaultEasing implements Easing {
    @Override
    public double ease(double t, double b, double c, double d) {
        // x runs from -1 to 0; halfway in time gives b + 0.875c.
        double x = t / d - 1;
        return c * (x * x * x + 1) + b;
    }
}
