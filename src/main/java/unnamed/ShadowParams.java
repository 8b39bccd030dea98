package unnamed;

/**
 * The offsets, alphas and blurs of the key and ambient shadows that a ShadowRenderer draws.
 */
public class ShadowParams {
    /**
     * Plain fields with no checks; each is zero until set.
     */
    public int keyOffsetY;
    public int ambientOffsetY;
    public int keyAlpha;
    public int ambientAlpha;
    public float keyBlur;
    public float ambientBlur;
}
