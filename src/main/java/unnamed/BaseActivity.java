/*
 * Shared base for the app's fragment activities. It records each live instance in a static map
 * keyed by class name and makes every window untitled and fullscreen. It also offers a progress
 * dialog, shown and hidden through the support fragment manager, and a helper for immersive mode.
 * Subclasses must call through super in onCreate and onDestroy to keep the map in step.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import click.collagephotomaker.R;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity {
    /**
     * Keyed by class name, so a second live instance of the same class replaces the first entry,
     * and onDestroy of either instance removes the key.
     */
    private static HashMap<String, Activity> activeActivities = new HashMap<>();

    protected ProgressDialogFragment processDialog;

    /**
     * Any dialog still held is removed first, so only one process dialog is tracked at a time.
     * Exceptions from the transaction or from show are swallowed, which leaves the dialog unshown.
     */
    protected void showProcessDialog() {
        try {
            if (processDialog != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(processDialog);
                ft.addToBackStack(null);
                ft.commit();
                processDialog = null;
            }

            if (processDialog == null) {
                processDialog = new ProgressDialogFragment();
                Bundle b = new Bundle();
                // The dialog reads its text from its arguments under the key "text".
                b.putString("text", getResources().getString(R.string.dlg_processing));
                processDialog.setArguments(b);
            }

            processDialog.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
        }
    }

    protected void hideProcessDialog() {
        try {
            // dismissAllowingStateLoss runs before the remove transaction, so the dialog closes
            // even if the commit then throws; in that case the field keeps its reference.
            if (processDialog != null) {
                processDialog.dismissAllowingStateLoss();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(processDialog);
                ft.addToBackStack(null);
                ft.commit();
                processDialog = null;
            }
        } catch (Exception e) {
        }
    }

    protected void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // The immersive-sticky flags exist only from KitKat on; older versions keep the fullscreen
        // window set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeActivities.put(getClass().getName(), this);

        // requestWindowFeature must run before any content view is set, so subclasses have to call
        // super.onCreate before their own setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        activeActivities.remove(this.getClass().getName());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK is handled, and it finishes the activity; every key returns false, so the
        // event is never reported as consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }

        return false;
    }
}
