/*
 * Callback that receives a clicked item's index and its view.
 */
package unnamed;

import android.view.View;

public interface OnItemClickListener {
    void onItemClicked(int index, View view);
}
