/*
 * Shows the image for one generation ID, taken either from the history database or from a bound
 * generation service. onCreate shows a spinner and picks a path from an intent flag. On the
 * service path it registers a delegate and also fetches any stored result, so a result finished
 * before binding is still handled. On success it looks up the saved entry on a background
 * executor, decodes its content URI and posts the bitmap to the ImageView. The service is unbound
 * in onStop and bound again in onStart unless the screen came from history.
 */
package com.ai.images.generation.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ai.images.generation.R;
import com.ai.images.generation.db.DB;
import com.ai.images.generation.db.DBDao;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.prefs.Constants;
import com.ai.images.generation.service.AIIGService;
import com.ai.images.generation.utils.AsyncExecutorUtil;
import com.ai.images.generation.utils.BitmapUtils;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class GenerateResultActivity extends AppCompatActivity {
	private static final String TAG = "GenerateResultA";
	private CircularProgressBar circularProgressBar;
	/**
	 * Stays empty when the intent has no ID extra.
	 */
	private String generateID = "";
	private AIIGService aiigService = null;
	/**
	 * Set from bindService's return value, so it means a bind was requested, which can be before
	 * onServiceConnected has run.
	 */
	private boolean isAIIGServiceBound = false;
	private final ServiceConnection aiigServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
		                               IBinder service) {
			AIIGService.AIIGServiceBinder binder = (AIIGService.AIIGServiceBinder) service;
			aiigService = binder.getService();
			isAIIGServiceBound = true;
			aiigService.setDelegate(new AIIGService.AIIGEvents() {
				@Override
                public void onResult(AIIGService.AIIGResult aiigResult) {
					processAIIGResult(aiigResult);
				}
			});
			// Checked after the delegate is set, so a result produced while unbound, for example
			// while the activity was stopped, is not missed.
			AIIGService.AIIGResult aiigResult = aiigService.getGenerationResult(generateID);
			if (aiigResult != null) {
				processAIIGResult(aiigResult);
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			isAIIGServiceBound = false;
			aiigService.setDelegate(null);
			aiigService = null;
		}
	};
	
	/**
	 * Does nothing once the activity is finishing; otherwise it also hides the spinner so the
	 * error is not shown under a running spinner.
	 */
	private void showToast(String text) {
		if (isFinishing()) {
			return;
		}
		stopAnimation();
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Posts to the UI thread so it can be called from the executor thread in loadHistory.
	 */
	private void showRegularError(final String errorMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(errorMessage);
			}
		});
	}
	
	protected void processAIIGResult(AIIGService.AIIGResult aiigResult) {
		// Results for any other generation ID are dropped and left in the service.
		if(!TextUtils.equals(aiigResult.generateID,generateID)){
			return;
		}
		// RESULT_ERROR carries an exception. Any code other than it and RESULT_SUCCESS is ignored
		// and stays stored in the service.
		if (aiigResult.resultCode == AIIGService.RESULT_ERROR) {
			runOnUiThread(() -> showRegularError(aiigResult.e.getMessage()));
			// Runs on the calling thread right away, while the posted toast may run later.
			aiigService.clearGenerateResult(aiigResult.generateID);
		} else if(aiigResult.resultCode == AIIGService.RESULT_SUCCESS){
			runOnUiThread(() -> loadHistory(aiigResult.generateID));
			aiigService.clearGenerateResult(aiigResult.generateID);
		}
	}
	
	protected void bindAIIGService() {
		isAIIGServiceBound = bindService(new Intent(GenerateResultActivity.this, AIIGService.class), aiigServiceConnection,
		            Context.BIND_AUTO_CREATE);
	}


	protected void unbindAIIGService() {
		// A bind whose connection has not arrived yet is released too.
		if (isAIIGServiceBound) {
			if (aiigService != null) {
				aiigService.setDelegate(null);
			}
			unbindService(aiigServiceConnection);
			// onServiceDisconnected is not called after an explicit unbind
			isAIIGServiceBound = false;
			aiigService = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop unbound the service, so a generation still shown is bound again on return.
		if (!isAIIGServiceBound && !getIntent().getBooleanExtra(Constants.KEY_FROM_HISTORY, false)) {
			bindAIIGService();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unbindAIIGService();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generate_result);
		circularProgressBar = findViewById(R.id.circularProgressBar);
		// Indeterminate mode spins without a progress value; the bar stays hidden until
		// startAnimation.
		circularProgressBar.setIndeterminateMode(true);
		circularProgressBar.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		if(intent.hasExtra(Constants.KEY_GENERATE_ID)) {
			generateID = intent.getStringExtra(Constants.KEY_GENERATE_ID);
		}
		
		boolean fromHistory = false;
		if(intent.hasExtra(Constants.KEY_FROM_HISTORY)) {
			fromHistory = intent.getBooleanExtra(Constants.KEY_FROM_HISTORY, false);
		}
		
		startAnimation();
		
		if (fromHistory) {
			// Reads the saved image directly without binding the service.
			loadHistory(generateID);
		} else {
			// The image appears later, through the delegate or the stored result fetched in
			// onServiceConnected.
			bindAIIGService();
		}
	}
	
	private void startAnimation() {
		circularProgressBar.setVisibility(View.VISIBLE);
		circularProgressBar.bringToFront();
	}
	
	private void stopAnimation() {
		// Hides the bar only while it is visible, so repeated calls are harmless.
		if(isAnimationVisible()) {
			circularProgressBar.setVisibility(View.GONE);
		}
	}
	
	private boolean isAnimationVisible() {
		return circularProgressBar.getVisibility() == View.VISIBLE;
	}
	
	protected void setImage(Bitmap imageBitmap) {
		ImageView preview = findViewById(R.id.preview);
		preview.setImageBitmap(imageBitmap);
	}
	private void loadHistory(String generateID) {
		// The spinner is hidden before the read begins, so the image appears once decoding
		// finishes, or an error toast is shown.
		stopAnimation();
		final DBDao dbDao = DB.getInstance(this).dbDao();
		// The database read and bitmap decoding run on the shared executor instead of the UI
		// thread.
		AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// If no entry exists, historyEntry is null and the dereference below lands in the
				// catch, which logs it and shows an error toast.
				HistoryEntry historyEntry = dbDao.get_History(generateID);
				try {
					Uri uri = Uri.parse(historyEntry.getImage_uri());
					final Bitmap bitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(), uri);
					// Views may only be changed on the UI thread, so the decoded bitmap is handed
					// back there.
					runOnUiThread(() -> setImage(bitmap));
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "Error retrieving saved image");
					showRegularError("Error retrieving saved image");
				}
			}
		});
	}
}
