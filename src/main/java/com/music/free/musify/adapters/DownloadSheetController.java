/*
 * Drives a bottom sheet that offers an audio or video download for one chosen media file. The
 * constructor hides the sheet and wires both option views. show stores the file and opens the
 * sheet. A tap on an option collapses the sheet and passes the stored file to the listener method
 * that matches it.
 */
package com.music.free.musify.adapters;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

import com.music.free.musify.R;
import com.music.free.musify.models.MediaFile;

public class DownloadSheetController implements View.OnClickListener {
	private View root;
	private BottomSheetBehavior sheetBehavior;
	private DownloadActionListener listener;
	private MediaFile selectedFile;

	public interface DownloadActionListener {
		void onVideoDownload(MediaFile selectedFile);

		void onAudioDownload(MediaFile selectedFile);
	}

	public DownloadSheetController(View root, DownloadActionListener listener) {
		this.root = root;
		this.listener = listener;
		setUp();
	}

	public void setUp() {
		sheetBehavior = BottomSheetBehavior.from(root);
		// With a peek height of 0, the collapsed state shows none of the sheet, so collapse hides
		// it from view much like hide does.
		sheetBehavior.setPeekHeight(0);
		sheetBehavior.setHideable(true);
		hide();
		bindClick(R.id.textview_download_mp3);
		bindClick(R.id.textview_download_video);
	}

	public void hide() {
		if (sheetBehavior != null) {
			sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		}
	}

	private void expand() {
		if (sheetBehavior != null) {
			sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	public void collapse() {
		if (sheetBehavior != null) {
			sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		}
	}

	public void show(MediaFile selectedFile) {
		this.selectedFile = selectedFile;
		if (isExpanded()) {
			// An already open sheet is collapsed first and expanded again once it has collapsed
			sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onSlide(View v, float progress) {
				}

				@Override
				public void onStateChanged(View v, int state) {
					if (state == BottomSheetBehavior.STATE_COLLAPSED) {
						expand();
					} else if (state == BottomSheetBehavior.STATE_EXPANDED) {
						// The callback is removed once the sheet is expanded, so later collapses
						// by the user do not reopen it.
						sheetBehavior.setBottomSheetCallback(null);
					}
				}
			});
			collapse();
		} else {
			expand();
		}
	}

	public boolean isExpanded() {
		return sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
	}

	private void bindClick(int id) {
		// The root must contain both option views, or findViewById returns null and the
		// constructor throws.
		root.findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The sheet collapses on any click. If no file was ever shown, no listener method is
		// called.
		collapse();
		switch (v.getId()) {
			case R.id.textview_download_mp3:
				if (selectedFile != null) {
					listener.onAudioDownload(selectedFile);
				}
				break;
			case R.id.textview_download_video:
				if (selectedFile != null) {
					listener.onVideoDownload(selectedFile);
				}
				break;
		}
	}
}
