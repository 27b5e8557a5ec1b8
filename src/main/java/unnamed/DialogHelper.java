/*
 * Shows a one-button alert dialog on an activity's UI thread. The two showDialog overloads resolve
 * string resource ids against the activity and pass the text to showDialogInternal.
 * showDialogInternal builds the dialog, wraps the activity in a theme when SearchHub supplies one,
 * and shows the dialog only while the activity is not finishing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

public class DialogHelper {

	/**
	 * A null activity is only logged, since both the resource lookup and the UI-thread posting
	 * need it.
	 */
	public static void showDialog(final int title, final int message,
			final Activity activity) {
		if (activity != null) {
			showDialogInternal(activity.getString(title),
					activity.getString(message), activity);
		}else
		{
			Logger.log(DialogHelper.class, "showDialog : Activity is Null");
		}
	}

	public static void showDialog(final int title, final String message,
			Activity activity) {
		if (activity != null) {
			showDialogInternal(activity.getString(title), message, activity);
		}else
		{
			Logger.log(DialogHelper.class, "showDialog : Activity is Null");
		}
	}

	public static void showDialogInternal(final String title,
			final String message, final Activity activity) {
		// Posting to the UI thread lets background callers, such as the download task's
		// doInBackground, call this directly.
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				AlertDialog.Builder alertDialogBuilder;
				// A positive value from SearchHub.getDialogTheme() is used as the dialog's theme
				// resource.
				if (SearchHub.getDialogTheme() > 0) {
					alertDialogBuilder = new AlertDialog.Builder(
							new ContextThemeWrapper(activity, SearchHub
									.getDialogTheme()));
				} else {
					alertDialogBuilder = new AlertDialog.Builder(activity);
				}

				alertDialogBuilder.setTitle(title);

				alertDialogBuilder.setMessage(message);

				// The listener is empty, so pressing OK just closes the dialog.
				alertDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialogInterface,
									final int n) {
							}
						});

				AlertDialog create = alertDialogBuilder.create();

				if (!activity.isFinishing()) {
					create.show();
				} else {
					
					Logger.log(DialogHelper.class, "PopUp Not Shown");

				}
			}
		});
	}

}
