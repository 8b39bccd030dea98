/*
 * Shows a progress dialog whose message comes from the "text" argument, with no background dim
 * where supported and no dismissal by a touch outside it.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments with a "text" entry must be set before the dialog is shown; without arguments,
		// getArguments returns null and this line throws.
		String msg = getArguments().getString("text");
		ProgressDialog dialog = new ProgressDialog(getActivity());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { dialog.getWindow().setDimAmount(0.0F); }
		
        dialog.setMessage(msg);

        dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

}
