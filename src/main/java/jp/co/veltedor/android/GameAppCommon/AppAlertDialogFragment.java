/*
 * Builds a message dialog from the vertical alert layout. newInstance stores the type, message,
 * icon, optional custom view and listener, and setTitleAndButtonLabels may override the title and
 * labels. All of these must be set before the dialog is shown, because onCreateDialog reads them
 * only when it builds the dialog. The type decides only which buttons stay visible. Every tap goes
 * through sendEvent, which reports the EventParam ordinal to the listener and then dismisses.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.veltedor.android.common.AppR;

/**
 * Message dialog with an icon, an optional custom view and one (OK), two (OK, Cancel) or three
 * (OK, No, Cancel) buttons.
 */
public class AppAlertDialogFragment extends AppDialogFragment {
	/**
	 * alertOk shows OK alone, alertOkCancel adds Cancel, and alertOkNoCancel shows OK, No and
	 * Cancel.
	 */
	public enum AlertDialogType {
		alertOk,
		alertOkCancel,
		alertOkNoCancel,
	}

	protected AlertDialogType mAlertDialogType = AlertDialogType.alertOk;
	protected String mTitle = null;
	protected String mMessage = null;
	/**
	 * Drawn as the message's left compound drawable, so 0 means no icon.
	 */
	protected int mIconResId = 0;
	protected View mCustomView = null;
	/**
	 * A null label keeps the button's string resource, chosen in setupButton.
	 */
	protected String mOkLabel = null;
	protected String mCancelLabel = null;
	protected String mNoLabel = null;

	/**
	 * Leaves the title and the labels null, so the dialog shows no title of its own and the
	 * standard labels unless setTitleAndButtonLabels is called afterwards.
	 */
	public static AppAlertDialogFragment newInstance(AlertDialogType alertDialogType, String message, int iconResId, View customView, AppDialogFragmentListener listener) {
		AppAlertDialogFragment dialogFragment = new AppAlertDialogFragment();
		dialogFragment.mAlertDialogType = alertDialogType;
		dialogFragment.mMessage = message;
		dialogFragment.mIconResId = iconResId;
		dialogFragment.mCustomView = customView;
		dialogFragment.mListener = listener;
		return dialogFragment;
	}

	// タイトルとボタン表記の変更(nullは標準の表記)
	public void setTitleAndButtonLabels(String title, String okLabel, String cancelLabel, String noLabel) {
		mTitle = title;
		mOkLabel = okLabel;
		mCancelLabel = cancelLabel;
		mNoLabel = noLabel;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(AppR.layout.alert_dialog_fragment_layout_vertical, null);

		TextView message = view.findViewById(AppR.id.message);
		message.setText(mMessage);
		message.setCompoundDrawablesWithIntrinsicBounds(mIconResId, 0, 0, 0);

		// addView throws for a view that already has a parent, so the custom view must be a fresh
		// one that is not attached anywhere else.
		if (mCustomView != null) {
			((ViewGroup) view.findViewById(AppR.id.custom_layout)).addView(mCustomView);
		}

		// OK is always shown, Cancel is hidden only for alertOk, and No is shown only for
		// alertOkNoCancel; for example, alertOkCancel shows OK and Cancel and sets No to GONE.
		setupButton(view, AppR.id.button_ok, mOkLabel, AppR.string.label_ok, EventParam.CLICK_OK, true);
		setupButton(view, AppR.id.button_cancel, mCancelLabel, AppR.string.label_cancel, EventParam.CLICK_CANCEL, mAlertDialogType != AlertDialogType.alertOk);
		setupButton(view, AppR.id.button_no, mNoLabel, AppR.string.label_no, EventParam.CLICK_NO, mAlertDialogType == AlertDialogType.alertOkNoCancel);

		if (mTitle != null) {
			dialog.setTitle(mTitle);
		}
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Uses the given label, or the resource text when the label is null, and uses GONE so a hidden
	 * button takes no space. The click listener is set even on a hidden button.
	 */
	protected void setupButton(View view, int buttonId, String label, int defaultLabelId, final EventParam eventParam, boolean visible) {
		Button button = view.findViewById(buttonId);
		button.setText(label != null ? label : getString(defaultLabelId));
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(eventParam, null);
			}
		});
	}
}
