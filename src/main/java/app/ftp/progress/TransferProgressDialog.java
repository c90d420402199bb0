/*
 * Shows transfer progress as files done out of a total, together with a percentage and a free-text
 * speed line. Values set before onCreate are kept in plain fields and applied once the views
 * exist. After that, setters go to the ProgressBar and request a text refresh. Text redraws are
 * coalesced through a Handler, which formats currentValue against total. setProgress writes to the
 * bar only between onStart and onStop.
 */
package app.ftp.progress;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.text.NumberFormat;

public class TransferProgressDialog extends AlertDialog {

	private Handler handler;
	private TextView percentText;
	private ProgressBar progressBar;
	private Drawable progressDrawable;
	private Drawable indeterminateDrawable;
	private CharSequence pendingMessage;
	private int progress;
	private int secondaryProgress;
	private int currentValue;
	private int total;
	private int max;
	private boolean indeterminate;
	private int pendingIncrement;
	private int pendingSecondaryIncrement;
	private TextView numberText;
	private String format;
	private NumberFormat percentFormat;
	private boolean shown;
	private Context context;
	private TextView speedText;
	private boolean downloading = false;

	private TransferProgressDialog(Context context) {
        super(context);
        this.context = context;
		initFormats();
	}

	/**
	 * total is the number of files to transfer, and downloading picks the message text in
	 * onCreate.
	 */
	public TransferProgressDialog(Context context, int total,
			boolean downloading) {
		this(context);
		this.total = total;
		this.downloading = downloading;
    }

	private void initFormats() {
		// Prints done/total, for example "3/4".
		format = "%1d/%2d";
		// Whole-number percentages such as "75%".
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Before onCreate the handler is null, so this does nothing. While message 0 is still queued,
	 * further calls add nothing, so bursts of updates cause one redraw.
	 */
	private void scheduleUpdate() {
		if (handler == null || handler.hasMessages(0)) {
			return;
		}
		handler.sendEmptyMessage(0);
	}

	public int getMax() {
		if (progressBar != null) {
			return progressBar.getMax();
		}
		return max;
	}

	/**
	 * Increments requested before the bar exists accumulate and are replayed by onCreate.
	 */
	public void addProgress(int incrementBy) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(incrementBy);
			scheduleUpdate();
		} else {
			pendingIncrement += incrementBy;
		}
	}

	public void setIndeterminateDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setIndeterminateDrawable(d);
		} else {
			indeterminateDrawable = d;
		}
	}

	public void setFormat(String format) {
		this.format = format;
		scheduleUpdate();
	}

	public void setPercentFormat(NumberFormat format) {
		percentFormat = format;
		scheduleUpdate();
	}


	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			this.indeterminate = indeterminate;
		}
	}

	public int getProgress() {
		if (progressBar != null) {
			return progressBar.getProgress();
		}
		return progress;
	}

	public void addSecondaryProgress(int incrementBy) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(incrementBy);
			scheduleUpdate();
		} else {
			pendingSecondaryIncrement += incrementBy;
		}
	}

	public void setProgressDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setProgressDrawable(d);
		} else {
			progressDrawable = d;
		}
	}


	/**
	 * Ignored until onCreate has found the speed view.
	 */
	public void setSpeedText(String speedText) {
		if (this.speedText != null) {
			this.speedText.setText(speedText);
		}
	}

	public int getSecondaryProgress() {
		if (progressBar != null) {
			return progressBar.getSecondaryProgress();
		}
		return secondaryProgress;
	}

	public void setMax(int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			scheduleUpdate();
		} else {
			this.max = max;
		}
	}

	// value counts finished files; the bar shows it as a percentage of total
	public void setProgress(int value) {
		currentValue = value;
		if (shown) {
			// The bar is scaled to 0–100, for example 3 of 4 files gives 75. total must be
			// non-zero here, since integer division by zero throws.
			progressBar.setProgress(value * 100 / total);
			scheduleUpdate();
		} else {
			progress = value;
		}
	}

	public boolean isIndeterminate() {
		if (progressBar != null) {
			return progressBar.isIndeterminate();
		}
		return indeterminate;
	}

	public void setSecondaryProgress(int secondaryProgress) {
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			scheduleUpdate();
		} else {
			this.secondaryProgress = secondaryProgress;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// Redraws both labels from currentValue and total, not from the bar's own progress or max.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int progress = currentValue;
				int max =  total;

				if (format != null) {
					String format = TransferProgressDialog.this.format;

					numberText.setText(String.format(format, progress, max));
				} else {
					numberText.setText("");
				}
				if (percentFormat != null) {
					// For example, 3 of 4 gives 0.75, which is formatted as "75%" in bold.
					double percent = (double) progress / (double) max;
					final SpannableString spannableString = new SpannableString(
							percentFormat.format(percent));
					spannableString.setSpan(new StyleSpan(
							android.graphics.Typeface.BOLD), 0,
							spannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					percentText.setText(spannableString);
				} else {
					percentText.setText("");
				}
			}
		};
		View view = inflater.inflate(R.layout.alert_dialog_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		numberText = (TextView) view.findViewById(R.id.progress_number);
		percentText = (TextView) view.findViewById(R.id.progress_percent);
		speedText = (TextView) view.findViewById(R.id.progress_speed);
		setView(view);

		// Replays only positive values stored before the views existed.
		if (max > 0) {
			setMax(max);
		}
		if (progress > 0) {
			setProgress(progress);
		}
		if (secondaryProgress > 0) {
			setSecondaryProgress(secondaryProgress);
		}
		if (pendingIncrement > 0) {
			addProgress(pendingIncrement);
		}
		if (pendingSecondaryIncrement > 0) {
			addSecondaryProgress(pendingSecondaryIncrement);
		}
		if (progressDrawable != null) {
			setProgressDrawable(progressDrawable);
		}
		if (indeterminateDrawable != null) {
			setIndeterminateDrawable(indeterminateDrawable);
		}

		if (pendingMessage != null) {
			setMessage(pendingMessage);
		}
		// Queues the first label draw, which shows "0/total" if nothing has been set yet.
		scheduleUpdate();
		setTitle(context.getString(R.string.idPrompt));
		setIndeterminate(false);
		setCancelable(false);
		setMessage(downloading ? context
				.getString(R.string.idItIsDownloadingFile_PleaseWait) : context
				.getString(R.string.idUploadingFile_PleaseWait));
		// Fixed range of 100 to match the percentage written by setProgress.
		setMax(100);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// From here until onStop, setProgress writes to the bar.
		shown = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		shown = false;
	}
}
