/*
 * Four quarter-turn rotations; getRotatedTexture switches on them to pick a texture coordinate
 * table.
 */
package unnamed;

public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;
}
