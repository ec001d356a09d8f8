/*
 * A fragment holding a VideoView with playback controls, covered by an image view of the same
 * size. setPath() loads the cover image and starts the video. When the player is prepared, the
 * cover is hidden and the video shows through.
 */
package com.zenrovel.view;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenrovel.base.ImageLoaderUtil;

/**
 * 播放视频，开播前显示封面图
 */
public class VideoFragment extends Fragment {

	private VideoView videoView;
	private ImageView cover;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		videoView = new VideoView(getActivity());
		videoView.setMediaController(new MediaController(getActivity()));
		layout.addView(videoView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Added after the video view, so it is drawn on top until hidden.
		cover = new ImageView(getActivity());
		layout.addView(cover, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	/**
	 * Must be called after onCreateView, since it uses the views created there.
	 */
	public void setPath(String path, String img) {
		ImageLoaderUtil.imageLoader.displayImage(img, cover);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Until preparation finishes the cover stays visible, so a video that fails to
				// load leaves the image showing.
				cover.setVisibility(View.GONE);
			}
		});
		videoView.setVideoPath(path);
		videoView.start();
	}
}
