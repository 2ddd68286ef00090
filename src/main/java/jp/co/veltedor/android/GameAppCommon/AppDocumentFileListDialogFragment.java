/*
 * Builds a dialog that lists the plain files directly inside one folder, sorted by path, and
 * reports the choice through the listener. newInstance only stores the title, the folder and the
 * listener. onCreateDialog reads the folder each time the dialog is built, so files added
 * meanwhile appear the next time it opens. Each answer goes through sendEvent, which reports the
 * answer and then dismisses the dialog.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.veltedor.android.common.AppR;

/**
 * Lists the documents of a folder. A tap answers CLICK_OK with the file's path, "new" answers
 * CLICK_OK with an empty path, and "close" answers CLICK_CANCEL.
 */
public class AppDocumentFileListDialogFragment extends AppDialogFragment {
	protected String mTitle = null;
	protected File mDirectory = null;

	public static AppDocumentFileListDialogFragment newInstance(String title, String dirPath, AppDialogFragmentListener listener) {
		AppDocumentFileListDialogFragment dialogFragment = new AppDocumentFileListDialogFragment();
		dialogFragment.mTitle = title;
		dialogFragment.mDirectory = new File(dirPath);
		dialogFragment.mListener = listener;
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		View view = getActivity().getLayoutInflater().inflate(AppR.layout.file_dialog_fragment_layout, null);

		// Keeps only plain files, so subfolders are not listed.
		File[] files = mDirectory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile();
			}
		});
		// listFiles gives null when the path is not a readable folder; an empty array turns that
		// into an empty list instead of a crash.
		if (files == null) {
			files = new File[0];
		}
		// File compares by path, and all entries share one folder, so this sorts by name; for
		// example, a.txt comes before b.txt.
		Arrays.sort(files);
		// The click listener captures this list, so a row position maps to the same name that was
		// shown.
		final ArrayList<String> fileNames = new ArrayList<String>();
		for (File file : files) {
			fileNames.add(file.getName());
		}

		ListView listView = view.findViewById(AppR.id.list1);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), AppR.layout.file_dialog_row, AppR.id.file_name, fileNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Rebuilds the absolute path from the folder and the tapped name.
				sendEvent(EventParam.CLICK_OK, new File(mDirectory, fileNames.get(position)).getAbsolutePath());
			}
		});

		view.findViewById(AppR.id.button_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty string, not null, marks "new", so a caller can tell it from a chosen
				// file by its length.
				sendEvent(EventParam.CLICK_OK, "");
			}
		});
		view.findViewById(AppR.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(EventParam.CLICK_CANCEL, null);
			}
		});

		dialog.setTitle(mTitle);
		dialog.setContentView(view);
		return dialog;
	}
}
