/*
 * Kinds of background, used to group catalog entries.
 */
package unnamed;

public enum BackgroundKind {
    COLOR,
    IMAGE,
    TILE,
    MAGBG,
    TEXTURE,
    WATERCOLOR,
    HALLOWEEN,
    LOVE,
    KIMO,
    RUSH,
    TRIANGLE,
    MOUTH
}
