/*
 * Turns an SVG path string into an android Path by walking the text once with a shared cursor.
 * parse either reads a command letter or reuses the last command for a repeated set of
 * coordinates, and number and skipSeparators move pos past each coordinate. The current point, the
 * start of the subpath and the last control point carry over between commands. That is how
 * relative coordinates, Z and the smooth S and T forms are worked out. parse resets data and pos
 * on entry, so one instance runs one parse at a time.
 */
package unnamed;

import android.graphics.Path;

import java.text.ParseException;

/**
 * Reads SVG path data (the d attribute: M, L, H, V, C, S, Q, T and Z, absolute and relative) into
 * a Path.
 */
public class SvgPathParser {
    private String data;
    private int pos;

    public Path parse(String d) throws ParseException {
        data = d;
        pos = 0;
        Path path = new Path();
        // x,y is the current point and startX,startY the start of the current subpath, which Z
        // restores. ctrlX,ctrlY is the last control point, which S and T reflect.
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char command = 0;
        char previous = 0;
        // Skipping leading commas and whitespace first lets the first character examined be the
        // opening command.
        skipSeparators();
        while (pos < data.length()) {
            char c = data.charAt(pos);
            // A letter starts a new command; anything else is taken as the next coordinate set for
            // the command already in force.
            if (Character.isLetter(c)) {
                command = c;
                pos++;
            } else if (command == 0) {
                throw new ParseException("Path data must start with a command", pos);
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            }
            boolean relative = Character.isLowerCase(command);
            // Relative commands offset from the current point and absolute ones from zero; with
            // the pen at (10,10), "l 5 -2" ends at (15,8).
            float ox = relative ? x : 0, oy = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = ox + number(); y = oy + number();
                    path.moveTo(x, y);
                    startX = x; startY = y;
                    break;
                case 'L':
                    x = ox + number(); y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + number();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'C': {
                    float x1 = ox + number(), y1 = oy + number();
                    ctrlX = ox + number(); ctrlY = oy + number();
                    x = ox + number(); y = oy + number();
                    path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'S': {
                    // The first control point mirrors the previous curve's second one through the
                    // current point, but only right after a C or S; otherwise it sits on the
                    // current point. With the pen at (10,10) and last control (6,4), it becomes
                    // (14,16).
                    boolean smooth = "CcSs".indexOf(previous) >= 0;
                    float x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
                    ctrlX = ox + number(); ctrlY = oy + number();
                    x = ox + number(); y = oy + number();
                    path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'Q':
                    ctrlX = ox + number(); ctrlY = oy + number();
                    x = ox + number(); y = oy + number();
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                case 'T': {
                    // Same mirroring for quadratics, only right after a Q or T. The result is
                    // stored back into ctrlX,ctrlY, so a chain of T commands keeps reflecting the
                    // latest control point.
                    boolean smooth = "QqTt".indexOf(previous) >= 0;
                    ctrlX = smooth ? 2 * x - ctrlX : x;
                    ctrlY = smooth ? 2 * y - ctrlY : y;
                    x = ox + number(); y = oy + number();
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                }
                case 'Z':
                    path.close();
                    // Returning the pen to the subpath start makes later relative coordinates
                    // measure from there.
                    x = startX; y = startY;
                    break;
                // Any letter not handled above ends the parse with its position.
                default:
                    throw new ParseException("Unknown path command " + command, pos);
            }
            previous = command;
            skipSeparators();
        }
        return path;
    }

    /**
     * Reads one coordinate: an optional sign, digits with at most one dot, and an exponent that
     * may carry its own sign. It stops at the first other character, so "1.5.5" gives 1.5 then .5,
     * and "3-4" gives 3 then -4.
     */
    private float number() throws ParseException {
        skipSeparators();
        int start = pos;
        if (pos < data.length() && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
            pos++;
        }
        boolean dot = false;
        while (pos < data.length()) {
            char c = data.charAt(pos);
            if (c == '.' && !dot) {
                dot = true;
            } else if (c == 'e' || c == 'E') {
                pos++;
                if (pos < data.length() && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
                    pos++;
                }
                continue;
            } else if (!Character.isDigit(c)) {
                break;
            }
            pos++;
        }
        // A slice with no digits, such as a lone sign or running out of data mid-command, makes
        // parseFloat throw; this is reported as a ParseException at the slice start.
        try {
            return Float.parseFloat(data.substring(start, pos));
        } catch (NumberFormatException e) {
            throw new ParseException("Expected a number", start);
        }
    }

    private void skipSeparators() {
        // Commas and whitespace count alike as separators; this runs before every number and after
        // every command.
        while (pos < data.length() && (Character.isWhitespace(data.charAt(pos)) || data.charAt(pos) == ',')) {
            pos++;
        }
    }
}
