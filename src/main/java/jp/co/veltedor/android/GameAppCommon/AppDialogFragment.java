package jp.co.veltedor.android.GameAppCommon;

import android.app.DialogFragment;
import android.content.DialogInterface;

/**
 * Base of the app's dialogs: each answer goes to the listener as an EventParam ordinal, while the
 * dialog is still showing, and the dialog then closes.
 */
public class AppDialogFragment extends DialogFragment {
	public enum EventParam {
		CLICK_OK,
		CLICK_CANCEL,
		CLICK_NO,
	}

	public interface AppDialogFragmentListener {
		public void onDialogFragmentEvent(DialogFragment dialog, int eventType, Object param);
	}

	protected AppDialogFragmentListener mListener = null;

	protected void sendEvent(EventParam eventParam, Object param) {
		if (mListener != null) {
			mListener.onDialogFragmentEvent(this, eventParam.ordinal(), param);
		}
		dismiss();
	}

	// 戻るキーなどで閉じられた
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onDialogFragmentEvent(this, EventParam.CLICK_CANCEL.ordinal(), null);
		}
	}
}
