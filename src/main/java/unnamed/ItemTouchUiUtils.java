/*
 * Three ways to draw items that ItemTouchHelper is moving in a RecyclerView. VisibilityUiUtil
 * hides the real view while it is selected and paints it onto the canvas at the offset, drawing
 * above the other children only while dragging. TranslationUiUtil moves the view itself by
 * translation and resets it when cleared. ElevationUiUtil adds to this by raising the active view
 * above its tallest sibling, keeping the original elevation in a view tag.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchUIUtil;
import android.view.View;

public class ItemTouchUiUtils {

    public static class VisibilityUiUtil implements ItemTouchUIUtil {

        /**
         * The canvas offset is wrapped in save and restore, so later drawing is not shifted.
         */
        private void drawChild(Canvas c, RecyclerView recyclerView, View view, float dX, float dY) {
            c.save();
            c.translate(dX, dY);
            recyclerView.drawChild(c, view, 0);
            c.restore();
        }

        @Override
        public void clearView(View view) {
            // Undoes the INVISIBLE set in onSelected.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Swipes are painted in onDraw, beneath the other children; drags go to onDrawOver so
            // the dragged item appears above the rest.
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
                drawChild(c, recyclerView, view, dX, dY);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                drawChild(c, recyclerView, view, dX, dY);
            }
        }

        @Override
        public void onSelected(View view) {
            // INVISIBLE keeps the view's place in the layout while it is hidden.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Default UI implementation that clears the transformations.
     */
    public static class TranslationUiUtil implements ItemTouchUIUtil {

        @Override
        public void clearView(View view) {
            ViewCompat.setTranslationX(view, 0f);
            ViewCompat.setTranslationY(view, 0f);
        }

        /**
         * Nothing to prepare; the translation is applied in onDraw.
         */
        @Override
        public void onSelected(View view) {

        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The view itself moves, and clearView sets both translations back to 0.
            ViewCompat.setTranslationX(view, dX);
            ViewCompat.setTranslationY(view, dY);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {}
    }

    /**
     * Elevates the View during drag and sets it's elevation to the maximum neighbor's elevation +1.
     */
    public static class ElevationUiUtil extends TranslationUiUtil {

        /**
         * Highest elevation among the other children, or 0 when there are none. For example,
         * siblings at 2 and 4 give 4, so the dragged item is raised to 5.
         */
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        @Override
        public void clearView(View view) {
            // Elevation is restored only when a Float was stored, but the tag is cleared in every
            // case, so the next drag records a fresh original.
            final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Raised only while the user is actively moving the item, and only once per drag: the
            // stored tag stops later frames from raising it again.
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);
                    final float newElevation = 1f + findMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
