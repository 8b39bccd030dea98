/*
 * Stand-in for an ad service, which this build does not include: it loads and shows nothing.
 */
package unnamed;

/** Banner sizes; the standard banner is g. */
public class AdSize {
    public static final AdSize g = new AdSize();
}
