/*
 * Finishes a voice package. On view creation a background task converts the .pcm files in the
 * destination folder to ogg with native code, packs the files into navigation.pak and deletes the
 * packed inputs. When the task completes, the view switches, a dialog asks for a pack name that is
 * written into a copied info2.ini, and the remaining source files are copied in. The copy button
 * then moves the destination folder into a sibling of the source folder named after the pack and
 * deletes the temporary folder. A back press finishes the whole activity.
 */
package com.cyvavia.voice.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cyvavia.voice.R;
import com.cyvavia.voice.databinding.FragmentFinishBinding;
import com.cyvavia.voice.helpers.FileHelper;
import com.cyvavia.voice.helpers.FormatHelper;
import com.cyvavia.voice.helpers.NativeWrapper;
import com.cyvavia.voice.interfaces.OnBackPressManagerInterface;
import com.cyvavia.voice.interfaces.OnBackPressedListener;
import com.cyvavia.voice.interfaces.OnTaskCompleted;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinishFragment extends AbstractFragment implements OnBackPressedListener, OnTaskCompleted
{
	public static final String ARG_DESTINATION = "dest";
	public static final String ARG_SOURCE = "src";
	public static final String VOICE_PREFIX = "=Sygic Voice - ";
	private PackFilesTask mPackTask;
	private ViewSwitcher mSwitcher;
	private String mStrDest;
	private String mStrSrc;
	/**
	 * Used as the target folder name; it stays "default" until a name is accepted in the dialog.
	 */
	private String mVoiceName = "default";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((OnBackPressManagerInterface)getActivity()).registerOnBackPressListener(this);
		setHasOptionsMenu(false);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		FragmentFinishBinding binding = FragmentFinishBinding.inflate(inflater, container, false);

		Toolbar toolbar  = binding.appBar.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.copyBtn);

		Bundle args = getArguments();
		mStrDest = args.getString(ARG_DESTINATION);
		mStrSrc = args.getString(ARG_SOURCE);

		mSwitcher = binding.viewswitcher;
		// Starts packing as soon as the view exists; cancelled in onDestroyView.
		mPackTask = new PackFilesTask(mStrDest, this);
		mPackTask.execute();

		Button copyButton = binding.copyBtn;
		TextView settingsInfo = binding.settingsInfo;

		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File src = new File(mStrSrc);
				try {
					// The new folder sits next to the source folder, in the source's parent
					// directory.
					String finalPath = src.getParent() + File.separator + mVoiceName;
					File target = new File(finalPath);
					target.mkdir();
					FileHelper.moveDir(new File(mStrDest), target);
					// Only after a whole move, so a failed one keeps the files and the button.
					cleanTempFolder();
					copyButton.setVisibility(View.GONE);
					settingsInfo.setVisibility(View.VISIBLE);
				}
				catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.fileCopyError, Toast.LENGTH_LONG).show();
				}
			}
		});

		return binding.getRoot();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((OnBackPressManagerInterface)getActivity()).unregisterOnBackPressListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancel(true) also means onPostExecute is not delivered, so onTaskCompleted does not run
		// against a destroyed view.
		if (mPackTask != null)
			mPackTask.cancel(true);
	}

	private void showNameDialog() {

		final Context ctx = getActivity();
		final EditText nameInput = new EditText(ctx);
		final AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle(R.string.selectName)
				.setMessage(R.string.selectNameMsg)
				.setView(nameInput)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.show();
		// Set on the shown button, which then does not dismiss the dialog by itself: an invalid
		// name keeps it open with the error.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String name = nameInput.getText().toString();
						if (!isValidName(name)) {
							nameInput.setError(getString(R.string.invalidPackname));
						}
						else {
							copyIniFile(name);
							mVoiceName = name;
							dialog.dismiss();

							InputMethodManager imm = (InputMethodManager)ctx.
									getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
						}
					}

				});

		// Focuses the input and forces the soft keyboard open; the OK handler hides it again.
		nameInput.requestFocus();
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Reads info2.ini from the source folder line by line and writes an edited copy to the
	 * destination. Any failure is reported by a toast, and the destination copy may then be
	 * missing.
	 */
	protected void copyIniFile(String name) {

		File file = new File(mStrSrc, "info2.ini");
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			String fileContent = "";
			while ((line = br.readLine()) != null)   {
				fileContent += line + '\n';
			}

			// The first Name= value up to the line end becomes the new name. Existing VOICE_PREFIX
			// text is reduced to "=" so it is not doubled, then the first "=" after Language
			// becomes VOICE_PREFIX. The name is used as a replacement string; isValidName allows
			// no $ or backslash, so it is inserted literally.
			fileContent = fileContent.replaceFirst("(?<=Name=).*", name)
									 .replace(VOICE_PREFIX, "=")
									 .replaceFirst("(?<=Language)=", VOICE_PREFIX);

			try (FileOutputStream out = new FileOutputStream(new File(mStrDest, "info2.ini"))) {
				out.write(fileContent.getBytes());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.fileIniError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Skips navigation.pak, which the task builds in the destination, info2.ini, which copyIniFile
	 * writes, and test.wav. A failed copy shows a toast and the loop continues.
	 */
	private void copyOtherFiles() {

		List<File> files = FileHelper.getListFiles(mStrSrc);
		for(File f : files) {
			String name = f.getName();
			// leave pak & test files
			if(!TextUtils.equals(name, "navigation.pak") &&
			   !TextUtils.equals(name, "test.wav") && !TextUtils.equals(name, "info2.ini")) {
				try {
					FileHelper.copyFile(f, new File(mStrDest, name));
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.fileError, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Static so that the static PackFilesTask can call it; runs only after nativePackFiles reports
	 * success.
	 */
	private static void cleanUp(String folder) {
		List<File> files = FileHelper.getListFilesToPack(folder);
		for (File f : files)
			f.delete();
	}

	/**
	 * Deletes only the files directly inside the folder, then the folder itself, which File.delete
	 * removes only when it is empty.
	 */
	private void cleanTempFolder() {
		File folder = new File(mStrDest);
		File[] files = folder.listFiles();
		for (File f : files)
			f.delete();
		folder.delete();
	}

	private static class PackFilesTask extends AsyncTask<Void, Integer, Void>
	{
		private String mDestPath;
		private OnTaskCompleted mCompletedListener;

		public PackFilesTask(String destPath, OnTaskCompleted completedListener) {
			mDestPath = destPath;
			mCompletedListener = completedListener;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Checked only once before the work starts; a cancel that arrives later does not stop
			// the conversion or the packing.
			if (isCancelled())
				return null;

			//convert pcm to ogg
			convertFiles();

			List<File> filesToPack = FileHelper.getListFilesToPack(mDestPath);
			File[] arrFiles = new File[filesToPack.size()];
			filesToPack.toArray(arrFiles);

			// The packed inputs are deleted only when packing succeeds; otherwise they stay in the
			// destination.
			if(NativeWrapper.nativePackFiles(mDestPath + "/navigation.pak", arrFiles))
				cleanUp(mDestPath);

			return null;
		}

		private void convertFiles() {

			// Each .pcm file is converted to a file with the same path minus its last extension,
			// and the .pcm is deleted after the call.
			List<File> files = FileHelper.getListFiles(mDestPath, ".pcm");

			for(File f : files) {
				String path = f.getAbsolutePath();

				NativeWrapper.nativeConvertToOgg(path, FormatHelper.removeLastExt(path));
				f.delete();
			}
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			mCompletedListener.onTaskCompleted();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	/**
	 * Runs on the UI thread after the task. Because copyOtherFiles is called right after the
	 * dialog is shown, it runs before a name is entered.
	 */
	@Override
	public void onTaskCompleted() {
		if (mSwitcher != null)
			mSwitcher.showNext();

		showNameDialog();

		copyOtherFiles();
	}

	private boolean isValidName(String text) {
		// Accepts one or more ASCII letters, digits or underscores over the whole string:
		// "my_voice1" passes, while "my voice" and the empty string fail.
		String expression = "[_A-Za-z0-9]+";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}

	@Override
	public boolean onBackPressed() {
		// Closes the activity instead of returning to the previous fragment, and returns true so
		// the back press counts as handled.
		getActivity().finish();
		return true;
	}
}
