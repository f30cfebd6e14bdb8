/*
 * Downloads a URL in the background into a folder named after the app on external storage, under a
 * timestamped unique name, and reports progress in a single notification. doInBackground takes a
 * Context, the URL and an optional Boolean that turns on HTTP credentials. It sets the context,
 * target file, builder and open intent that onProgressUpdate and showOpenDialog read later, so
 * both depend on it running first. Every update reuses the file name as tag and the start time as
 * id, so each one replaces the same notification. At 100 percent the progress dialog closes and
 * the user is offered to open the file.
 */
package app.util;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.polycab.employee.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Raw AsyncTask, so parameters and progress values are all Object and are cast by position;
 * callers must pass exactly the types those casts expect.
 */
public class FileDownloadTask extends AsyncTask {
	Context context;
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;
	XMWProgressDialog progressDialog;
	PendingIntent pendingIntent;
	/**
	 * Defaults to true, so credentials are set unless the third parameter is a Boolean false.
	 */
	boolean authenticate = true;
	File targetFile;

	public FileDownloadTask(XMWProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	/**
	 * Set by doInBackground and read by showOpenDialog to pick a MIME type, so it stays "" until a
	 * download has started.
	 */
	String uniqueFileName = "";

	/**
	 * Runs on the UI thread from onProgressUpdate. "Yes" opens the file with a viewer chosen by
	 * extension, and a name matching none of the listed extensions gives an intent with no data or
	 * type.
	 */
	public void showOpenDialog(String alertMessage) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.create();
		alertDialog.setMessage(alertMessage);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.e("DownLoadUtility", "Dialog action Yes");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri data;
						// The extension checks are case-sensitive: ".pdf" matches only in lower
						// case, and the image and video checks list lower and upper case but not
						// mixed forms such as ".Jpg".
						if (uniqueFileName.endsWith(".pdf")) {
							data = AppUtils.getFileUri(context, targetFile);
							intent.setDataAndType(data, "application/pdf");
						} else if (uniqueFileName.endsWith(".png") || uniqueFileName.endsWith(".PNG") || uniqueFileName.endsWith(".jpg")
								|| uniqueFileName.endsWith(".JPG") || uniqueFileName.endsWith(".jpeg") || uniqueFileName.endsWith(".JPEG")) {
							data = AppUtils.getFileUri(context, targetFile);
							intent.setDataAndType(data, "image/*");
						} else if (uniqueFileName.endsWith(".3gp") || uniqueFileName.endsWith(".3GP") || uniqueFileName.endsWith(".mp4")
								|| uniqueFileName.endsWith(".MP4") || uniqueFileName.endsWith(".mpeg4") || uniqueFileName.endsWith(".MPEG4")) {
							data = AppUtils.getFileUri(context, targetFile);
							intent.setDataAndType(data, "video/mp4");
						}
						// NO_HISTORY keeps the viewer out of the back stack once the user leaves
						// it, and the read-permission flag lets the viewer open the URI returned
						// by AppUtils.getFileUri.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					}
				});

		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The parameter order is fixed: index 0 is the Context, 1 the URL and 2 the optional flag.
		context = (Context) params[0];
		String DownloadUrl = (String) params[1];
		try {
			authenticate = (Boolean) params[2];
		} catch (Exception e) {
			// optional flag; the default stays when it is absent
		}

		notificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		// The name is everything after the last '/', so ".../files/report.pdf" gives "report.pdf"
		// and a URL ending in '/' gives an empty name.
		String fileName = DownloadUrl
				.substring(DownloadUrl.lastIndexOf("/") + 1);
		Log.v("Debug", " fileName:  "+fileName+"  DownloadUrl new: "+DownloadUrl);
		// This one timestamp makes the file name unique and, cast to int, serves as the
		// notification id for every update of this download.
		long when = System.currentTimeMillis();

		File sdCardDirectory = Environment.getExternalStorageDirectory();
		File dir = new File(sdCardDirectory.getAbsolutePath() + "/"
				+ context.getResources().getString(R.string.app_name));

		// Example: "report.pdf" with when 123 gives "report(123).pdf". A name with no '.' gets
		// the suffix appended at the end.
		if (fileName.lastIndexOf(".") < 0) {
			uniqueFileName = fileName + "(" + when + ")";
		} else {
			uniqueFileName = fileName.substring(0, fileName.lastIndexOf("."))+ "(" + when + ")" + fileName.substring(fileName.lastIndexOf("."));
		}
		targetFile = new File(dir, uniqueFileName);

		// Android 8.0 and later require a channel. Creating a channel whose id already exists does
		// not add a second one, so this can run on every download.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("file_downloads",
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		notificationBuilder = new NotificationCompat.Builder(context, "file_downloads");
		notificationBuilder
				.setContentTitle(context
						.getString(R.string.download_error1))
				.setContentText(fileName)
				.setSmallIcon(R.drawable.ic_banner);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data;
		// This intent is built now but attached to the notification only at 100 percent, in
		// onProgressUpdate; until then the content intent is null, so the notification has no tap
		// action while the download runs.
		if (uniqueFileName.endsWith(".pdf")) {
			data = AppUtils.getFileUri(context, targetFile);
			intent.setDataAndType(data, "application/pdf");
		} else if (uniqueFileName.endsWith(".png") || uniqueFileName.endsWith(".PNG") || uniqueFileName.endsWith(".jpg")
				|| uniqueFileName.endsWith(".JPG") || uniqueFileName.endsWith(".jpeg") || uniqueFileName.endsWith(".JPEG")) {
			data = AppUtils.getFileUri(context, targetFile);
			intent.setDataAndType(data, "image/*");
		} else if (uniqueFileName.endsWith(".3gp") || uniqueFileName.endsWith(".3GP") || uniqueFileName.endsWith(".mp4")
				|| uniqueFileName.endsWith(".MP4") || uniqueFileName.endsWith(".mpeg4") || uniqueFileName.endsWith(".MPEG4")) {
			data = AppUtils.getFileUri(context, targetFile);
			intent.setDataAndType(data, "video/mp4");
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Android 12 and later require a mutability flag on a PendingIntent, and request code 0 is
		// used for every download.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		notificationBuilder.setContentIntent(null);
		// The bar stays indeterminate until the response and its length are known.
		notificationBuilder.setProgress(0, 0, true);

		notificationManager.notify(fileName, (int) when,
				notificationBuilder.build());
		// This matches storage states such as "unmounted", "unmountable", "unknown" and "removed".
		// In those states no request is made and only an error notification is shown.
		if (Environment.getExternalStorageState().startsWith("un")
				|| Environment.getExternalStorageState().startsWith("remove")) {
			notificationBuilder
					.setContentTitle(context
							.getString(R.string.download_error4))
					.setContentText(fileName)
					.setSmallIcon(R.drawable.ic_banner);
			notificationBuilder.setProgress(0, 0, false);
			notificationManager.notify(fileName, (int) when,
					notificationBuilder.build());
		} else {

			try {
				// mkdirs also creates missing parent folders. Its result is not checked, so a
				// failure surfaces when the output stream is opened and lands in the outer catch.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				AbstractHttpClient httpClient = new DefaultHttpClient();
				// AuthScope takes the host and port of the base service URL; getPort() returns -1
				// when that URL names no port, and AuthScope reads -1 as any port on that host.
				if (authenticate) {
					// Offered to the app's own server only.
					URI authUri = new URI(XmwcsConstant.SERVICE_URL_BASE_CONTEXT);
					httpClient.getCredentialsProvider()
							.setCredentials(
									new AuthScope(authUri.getHost(), authUri.getPort()),
									new UsernamePasswordCredentials(
											"YOUR_USERNAME",
											"YOUR_PASSWORD"));
				}

				HttpGet get = new HttpGet();
				HttpResponse response = null;
				InputStream in = null;
				try {
					get.setURI(new URI(DownloadUrl));
					// Errors raised while building or sending the GET are logged and post the
					// download_error3 title on the same notification.
					response = httpClient.execute(get);
					if (response != null)
						in = response.getEntity().getContent();
					else {
						notificationBuilder.setContentTitle(
								context
										.getString(R.string.download_error3))
								.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
						notificationBuilder.setProgress(0, 0, false);
						notificationManager.notify(fileName, (int) when,
								notificationBuilder.build());
					}
				} catch (Exception e) {
					notificationBuilder.setContentTitle(
							context
									.getString(R.string.download_error3))
							.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
					notificationBuilder.setProgress(0, 0, false);
					notificationManager.notify(fileName, (int) when,
							notificationBuilder.build());
					e.printStackTrace();
				}
				// getContentLength is -1 when the server sends no length. onProgressUpdate divides
				// by this value, so per-chunk progress is published only for a positive length.
				int contentLength = (int) response.getEntity()
						.getContentLength();
				Log.v("Debug", "contentLength:  " + contentLength);
				notificationBuilder
						.setContentTitle(context
								.getString(R.string.download_error1))
						.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
				// Switches to a determinate bar at 0 of 100 before the first chunk is read.
				notificationBuilder.setProgress(100, 0, false);
				notificationManager.notify(fileName, (int) when,
						notificationBuilder.build());

				BufferedInputStream bis = new BufferedInputStream(in);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(targetFile);

					// Reads 1024 bytes at a time. total holds the bytes received so far as a long,
					// so it arrives as a Long in onProgressUpdate.
					byte[] buffer = new byte[1024];
					long total = 0;
					for (int len; (len = bis.read(buffer)) != -1; ) {
						total += len;
						if (contentLength > 0) {
							// The arguments must stay Long, Integer, String, Long in this order,
							// because onProgressUpdate unboxes them by position.
							publishProgress(total, contentLength, fileName, when);
						}
						fos.write(buffer, 0, len);
					}

					fos.flush();
					if (contentLength <= 0) {
						// With no known length, a single update of 100 out of 100 marks
						// completion, which runs the finishing steps in onProgressUpdate.
						publishProgress(100L, 100, fileName, when);
					}
				} finally {
					if (fos != null) {
						fos.close();
					}
					bis.close();
					in.close();
				}
			} catch (Exception e) {

				notificationBuilder.setContentTitle(
						context
								.getString(R.string.download_error3))
						.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
				notificationBuilder.setProgress(0, 0, false);
				notificationManager.notify(fileName, (int) when,
						notificationBuilder.build());
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Runs on the UI thread. The percentage is doneSoFar*100/totalToDownload in long
		// arithmetic, so 512 of 2048 gives 25, and a large byte count cannot overflow an int
		// before the division.
		long doneSoFar = (Long) values[0];
		int totalToDownload = (Integer) values[1];
		String fileName = (String) values[2];
		long when = (Long) values[3];
		notificationBuilder.setProgress(100,
				(int) ((doneSoFar * 100) / totalToDownload), false);
		// Exactly 100 is the completion case: the title switches to the download_error2 text, the
		// tap intent is attached, the dialog is dismissed and the open prompt appears. Any other
		// value only updates the percentage shown in the title.
		if (((int) ((doneSoFar * 100) / totalToDownload)) != 100) {
			notificationBuilder
					.setContentTitle(context
							.getString(R.string.download_error1)
							+ "  "
							+ ((int) ((doneSoFar * 100) / totalToDownload))
							+ "%");
		} else {
			notificationBuilder
					.setContentTitle(context
							.getString(R.string.download_error2)
							+ "  "
							+ ((int) ((doneSoFar * 100) / totalToDownload))
							+ "%");
			notificationBuilder.setContentIntent(pendingIntent);
			progressDialog.dismiss();
			showOpenDialog("Are you want to open downloaded file.");
		}
		notificationManager.notify(fileName, (int) when,
				notificationBuilder.build());
	}
}
