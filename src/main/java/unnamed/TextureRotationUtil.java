/*
 * Holds texture coordinate tables for the four quarter-turn rotations, each with four (s, t)
 * pairs, one per quad corner in a fixed order. getRotatedTexture picks a table by Rotation and can
 * return a mirrored copy.
 */
package unnamed;

public class TextureRotationUtil {
    public static final float TEXTURE_NO_ROTATION[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public static final float TEXTURE_ROTATED_90[] = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    public static final float TEXTURE_ROTATED_180[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    public static final float TEXTURE_ROTATED_270[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * Maps 0 to 1 and any other value to 0, which mirrors correctly because every table holds only
     * 0 and 1.
     */
    private static float flip(final float i) {
        if (i == 0.0f) {
            return 1.0f;
        }
        return 0.0f;
    }

    /**
     * With no flip requested, it returns the shared static array itself, so callers must not
     * modify the result; each flip builds a new array. A horizontal flip changes s at the even
     * indices and a vertical flip changes t at the odd ones. Example: NORMAL with a horizontal
     * flip turns {0,1, 1,1, 0,0, 1,0} into {1,1, 0,1, 1,0, 0,0}. A null rotation throws
     * NullPointerException at the switch.
     */
    public static float[] getRotatedTexture(final Rotation rotation,
                                                   final boolean flipHorizontal, final boolean flipVertical) {
        float[] rotatedTex;
        switch (rotation) {
            case NORMAL:
                rotatedTex = TEXTURE_NO_ROTATION;
                break;
            case ROTATION_90:
                rotatedTex = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotatedTex = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotatedTex = TEXTURE_ROTATED_270;
                break;
            default:
                rotatedTex = TEXTURE_NO_ROTATION;
                break;
        }
        if (flipHorizontal) {
            rotatedTex = new float[] {
                    flip(rotatedTex[0]), rotatedTex[1],
                    flip(rotatedTex[2]), rotatedTex[3],
                    flip(rotatedTex[4]), rotatedTex[5],
                    flip(rotatedTex[6]), rotatedTex[7],
            };
        }
        if (flipVertical) {
            rotatedTex = new float[] {
                    rotatedTex[0], flip(rotatedTex[1]),
                    rotatedTex[2], flip(rotatedTex[3]),
                    rotatedTex[4], flip(rotatedTex[5]),
                    rotatedTex[6], flip(rotatedTex[7]),
            };
        }
        return rotatedTex;
    }
}
