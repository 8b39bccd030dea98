/*
 * Draws the host's text one character at a time at positions taken from the host's per-character
 * layout rects. Each glyph can first be stroked with the outline paint, and each line can be
 * underlined in the host's line style. Glyph ink offsets from charRects are subtracted so that
 * each character lands in its layout rect. Text containing newlines takes a separate path that
 * drops the newline characters and tracks where each non-empty line starts and ends, so underlines
 * run per line.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import click.collagephotomaker.R;

import java.util.ArrayList;
import java.util.List;

public class TextRenderer {

    /**
     * Dash length and gap, in pixels, read once from dimension resources for the DASHED style.
     */
    private int dashWidth;
    private int spaceWidth;

    private StyledTextLayout state;

    public TextRenderer(StyledTextLayout styledTextLayout) {

        state = styledTextLayout;

        dashWidth = (int) state.getContext().getResources().
                getDimension(R.dimen.underlines_dashed_w);

        spaceWidth = (int) state.getContext().getResources().
                getDimension(R.dimen.underlines_space_w);

    }

    private void drawUnderline(Canvas canvas, int x, int y, int width) {

        Paint paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);

        // Stroke scales with text size. 50px text gives 3.125px lines, or 2px for DOUBLE, whose
        // second line sits two stroke widths (4px) lower.
        paint.setStrokeWidth(state.getTextSize() / 16.0F);

        paint.setColor(state.getTextPaint().getColor());

        paint.setShader(state.getTextPaint().getShader());

        paint.setAlpha(state.getTextPaint().getAlpha());

        switch (state.getLineStyle()) {
            case NONE:

                break;
            case SINGLE:

                canvas.drawLine(x, y, x + width, y, paint);

                break;
            case DOUBLE:

                paint.setStrokeWidth(state.getTextSize() / 25.0F);

                canvas.drawLine(x, y, x + width, y, paint);

                canvas.drawLine(x, y + paint.getStrokeWidth() * 2, x + width, y + paint.getStrokeWidth() * 2, paint);

                break;
            case DASHED:

                int tempW = dashWidth;

                int current = x;

                // Dashes repeat every dashWidth+spaceWidth, and the last one is clipped at the
                // end. Example: x 0, width 22, dash 10 and space 5 draw 0-10 and 15-22.
                while (current < x + width) {

                    if (current + tempW > x + width) {
                        tempW = x + width - current;
                    }

                    canvas.drawLine(current, y, current + tempW, y, paint);

                    current += dashWidth + spaceWidth;
                }
                break;
        }
    }

    private void drawCharacter(Canvas canvas, String s, int x, int y) {

        // Uses the outline paint; draw calls this before the fill so the fill sits on top.
        canvas.drawText(s, x, y, state.getOutlinePaint());
    }

    public void draw(Canvas canvas, int left, int top) {
        int x, y;

        // charRects and layoutRects need one entry per drawn character, newlines excluded.
        // Subtracting charRects[i].left removes the glyph's own bearing so its ink starts at
        // layoutRects[i].left.
        Rect[] layoutRects = state.getLayoutRects();

        Rect[] charRects = state.getCharRects();

        String textStr = state.getText();

        if (textStr.contains("\n")) {
            String[] textArray = textStr.split("\n");
            List<Character> characters = new ArrayList<>();
            List<Integer> lineIndices = new ArrayList<>();
            // lineIndices gets a first and last character index for each non-empty line, counted
            // without newlines; empty lines add none. Example: lines ab, empty and cde give
            // characters a to e and indices [0,1,2,4].
            int end = 0;
            for (String s : textArray) {
                char[] line = s.toCharArray();
                for (char c : line) {
                    characters.add(c);
                }
                if (s.length() == 0) {
                    continue;
                }
                lineIndices.add(end);
                end += s.length();
                lineIndices.add(end - 1);
            }

            int pos = 0;
            for (int i = 0; i < characters.size(); i++) {

                x = left - charRects[i].left + layoutRects[i].left;

                y = top - charRects[i].top + layoutRects[i].top;

                String s = "" + characters.get(i);

                // When i reaches the current line's first index, one underline runs from that
                // character's left edge to the right edge of the line's last character, and pos
                // then moves to the next pair.
                if (state.getLineStyle() != StyledTextLayout.LineStyle.NONE &&
                        pos < lineIndices.size() - 1 && i == lineIndices.get(pos)) {

                    drawUnderline(canvas,
                            x + charRects[i].left,
                            y + (int) state.getTextPaint().getTextSize() / 10,
                            layoutRects[lineIndices.get(pos + 1)].right - layoutRects[i].left
                    );

                    pos += 2;
                }
                if (state.isHighlighted()) {
                    drawCharacter(canvas, s, x, y);
                }

                canvas.drawText(s, x, y, state.getTextPaint());
            }

        } else {


            char[] text = textStr.toCharArray();

            if (layoutRects.length != 0) {
                if (state.getLineStyle() != StyledTextLayout.LineStyle.NONE) {

                    int underlineX = left;

                    // The (int) cast binds before the division, so 45.5px text puts the underline
                    // 45/10 = 4px below the baseline.
                    int underlineY = top - charRects[0].top + layoutRects[0].top +
                            (int) state.getTextPaint().getTextSize() / 10;

                    // The length is the last character's right edge in layout coordinates,
                    // measured from left.
                    int underlineLength = layoutRects[text.length - 1].right;

                    drawUnderline(canvas, underlineX, underlineY, underlineLength);
                }
            }

            for (int i = 0; i < text.length; i++) {

                x = left - charRects[i].left + layoutRects[i].left;

                y = top - charRects[i].top + layoutRects[i].top;

                final String s = "" + text[i];

                if (state.isHighlighted()) {
                    drawCharacter(canvas, s, x, y);
                }

                canvas.drawText(s, x, y, state.getTextPaint());
            }

        }
    }

}
