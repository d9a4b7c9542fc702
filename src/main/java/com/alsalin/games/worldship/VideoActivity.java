/*
 * Plays a video full screen from the url extra, with a scaled skip image in the top-right corner.
 * The video ending or a tap on that image finishes the activity. The static instance field points
 * at the live activity and is cleared in finish, which also stops playback and drops the
 * VideoView.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.oasgames.android.mcobru.R;

public class VideoActivity extends Activity implements OnCompletionListener {
	public static VideoActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// The window feature and flags are set before setContentView, which requestWindowFeature
		// requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		view = new VideoView(this);

		view.setOnCompletionListener(this);

		// The intent must carry extras with a url string; without extras this throws.
		String path = getIntent().getExtras().getString("url");
		view.setVideoURI(Uri.parse(path));

		getIntent().getExtras().getString("skip");

		view.start();

		RelativeLayout layout = new RelativeLayout(getBaseContext());

		// 设置布局
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// 添加跳过按钮
		ImageView iv = new ImageView(getBaseContext());
		iv.setImageDrawable(getResources().getDrawable(R.raw.skip_btn));
		iv.setClickable(true);

		// 事件处理函数
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the static instance, which finish clears, so a second tap does
				// nothing.
				if (instance != null) {
					instance.finish();
				}
			}
		});
		iv.setScaleX(0.6f);
		iv.setScaleY(0.6f);
		// Set before layout, when the view's left and top are still 0, these act as a 10-pixel
		// shift up and left from the right-aligned slot.
		iv.setX(-10.0f);
		iv.setY(-10.0f);

		layout.addView(view);
		layout.addView(iv, param);

		setContentView(layout);
	}

	private VideoView view = null;

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void finish() {
		instance = null;
		// Playback is stopped and the VideoView released before the base finish runs.
		view.stopPlayback();
		view.clearFocus();
		view = null;
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
