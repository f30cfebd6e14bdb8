/*
 * Downloads one URL to external storage on a background thread and reports progress in a single
 * notification. doInBackground takes the context, the URL and an optional credentials flag, and
 * names the target file with a timestamp. It prepares a view intent chosen by extension, then
 * streams the response to disk, calling publishProgress for each chunk. onProgressUpdate turns
 * those calls into a percentage bar and attaches the view intent at 100%. The builder, manager and
 * pending intent are fields shared by both methods. Every notify uses tag fileName and id (int)
 * timeStamp, so each update replaces the previous one.
 */
package app.util2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norbetix.xmw.constants.XmwcsConstant;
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

import app.util.AppUtils;

public class FileDownloadTask extends AsyncTask {
	Context context;
	boolean useCredentials = true;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	PendingIntent pendingIntent;

	@Override
	protected Object doInBackground(Object... params) {
		this.context = (Context) params[0];
		String DownloadUrl = (String) params[1];
		try {
			// A missing or non-Boolean third parameter throws here and is ignored, which leaves
			// credentials on.
			useCredentials = (Boolean) params[2];
		} catch (Exception e) {

		}
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The name is everything after the last '/', query string included. A URL ending in '/'
		// gives an empty name.
		int intFile = DownloadUrl.lastIndexOf("/");

		String fileName = DownloadUrl.substring(intFile + 1);
		Log.v("Debug", " fileName:  " + fileName + "  DownloadUrl new: "
				+ DownloadUrl);
		long timeStamp = System.currentTimeMillis();
		File sdCard = Environment.getExternalStorageDirectory();
		// Files go to a folder named after the app_name string at the root of external storage.
		File dir = new File(sdCard.getAbsolutePath() + "/"
				+ context.getResources().getString(R.string.app_name));

		// A name without a '.' keeps the whole name and no extension.
		// "a.pdf" at time 1700000000000 is saved as "a(1700000000000).pdf".
		int dot = fileName.lastIndexOf(".");
		String baseName = dot >= 0 ? fileName.substring(0, dot) : fileName;
		String ext = dot >= 0 ? fileName.substring(dot) : "";

		// The saved file carries a timestamp; notifications keep the original name
		String savedFileName = baseName + "(" + timeStamp + ")" + ext;

		File file = new File(dir, savedFileName);

		// Channels exist only from Android O. The builder below names the same channel id, which
		// older levels ignore.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("file_downloads",
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		notificationBuilder = new NotificationCompat.Builder(context, "file_downloads");
		notificationBuilder.setContentTitle(context.getString(R.string.download_error1)).setContentText(
				fileName).setSmallIcon(R.drawable.ic_banner);
		Uri path = null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type follows the saved file's suffix, and ".pdf" matches only in lower case.
		// Other extensions leave the intent without data.
		if (savedFileName.endsWith(".pdf")) {
			path = AppUtils.getFileUri(context, file);
			intent.setDataAndType(path, "application/pdf");
		} else if (savedFileName.endsWith(".png") || savedFileName.endsWith(".PNG")
				|| savedFileName.endsWith(".jpg") || savedFileName.endsWith(".JPG")
				|| savedFileName.endsWith(".jpeg") || savedFileName.endsWith(".JPEG")) {
			path = AppUtils.getFileUri(context, file);
			intent.setDataAndType(path, "image/*");
		} else if (savedFileName.endsWith(".3gp") || savedFileName.endsWith(".3GP")
				|| savedFileName.endsWith(".mp4") || savedFileName.endsWith(".MP4")
				|| savedFileName.endsWith(".mpeg4") || savedFileName.endsWith(".MPEG4")) {
			path = AppUtils.getFileUri(context, file);
			intent.setDataAndType(path, "video/mp4");
		}
		intent.setFlags(1073741824);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Kept for later. The content intent stays null until onProgressUpdate reaches 100%, so
		// tapping the notification during the download does nothing.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notificationBuilder.setContentIntent(null);
		notificationBuilder.setProgress(0, 0, true);
		// Shows an indeterminate bar while connecting.
		notificationManager.notify(fileName, (int) timeStamp,
				notificationBuilder.build());

		String state = Environment.getExternalStorageState();
		// Storage states beginning with "un" or "remove", such as unmounted or removed, stop the
		// task with the download_error4 title.
		if (state.startsWith("un") || state.startsWith("remove")) {
			notificationBuilder.setContentTitle(context.getString(R.string.download_error4))
					.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
			notificationBuilder.setProgress(0, 0, false);
			notificationManager.notify(fileName, (int) timeStamp,
					notificationBuilder.build());
			return null;
		}
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			AbstractHttpClient httpClient = new DefaultHttpClient();

			// AuthScope matches on host and port. If the base URL has no explicit port, getPort
			// gives -1, which AuthScope treats as any port.
			if (useCredentials) {
				// Offered to the app's own server only.
				URI authUri = new URI(XmwcsConstant.SERVICE_URL_BASE_CONTEXT);
				httpClient
						.getCredentialsProvider()
						.setCredentials(
								new AuthScope(authUri.getHost(), authUri.getPort()),
								new UsernamePasswordCredentials(
										"YOUR_USERNAME", "YOUR_PASSWORD"));
			}

			HttpGet httpGet = new HttpGet();
			HttpResponse response = null;
			InputStream is;
			try {
				httpGet.setURI(new URI(DownloadUrl));
				response = httpClient.execute(httpGet);
				if (response != null)
					is = response.getEntity().getContent();
				else {
					is = null;
					notificationBuilder
							.setContentTitle(context.getString(R.string.download_error3))
							.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
					notificationBuilder.setProgress(0, 0, false);
					notificationManager.notify(fileName, (int) timeStamp,
							notificationBuilder.build());
				}
			} catch (Exception e) {
				is = null;
				notificationBuilder
						.setContentTitle(context.getString(R.string.download_error3))
						.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
				notificationBuilder.setProgress(0, 0, false);
				notificationManager.notify(fileName, (int) timeStamp,
						notificationBuilder.build());
				e.printStackTrace();
			}

			// If the request failed, response is still null and this line throws. Control then
			// moves to the outer catch, which posts the failure notification again.
			// getContentLength gives -1 when the length is unknown.
			int cl = (int) response.getEntity().getContentLength();
			Log.v("Debug", "contentLength:  " + cl);

			notificationBuilder.setContentTitle(context.getString(R.string.download_error1))
					.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
			notificationBuilder.setProgress(100, 0, false);
			notificationManager.notify(fileName, (int) timeStamp,
					notificationBuilder.build());

			BufferedInputStream bis = new BufferedInputStream(is);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				byte[] buff = new byte[1024];
				int read = -1;
				// Autoboxing turns progress into a Long and cl into an Integer. onProgressUpdate
				// casts values[0] to Long and values[1] to Integer, so these argument types must
				// stay in step.
				long progress = 0;
				while ((read = bis.read(buff)) != -1) {

					progress += read;
					publishProgress(progress, cl, fileName, timeStamp);
					fos.write(buff, 0, read);
				}

				fos.flush();
				// With no known length the bar stayed indeterminate. Reporting progress against
				// itself gives 100%, so the completion title and tap intent still appear.
				if (cl < 0 && progress > 0) {
					publishProgress(progress, (int) progress, fileName, timeStamp);
				}
			} finally {
				// The nested finally closes the input stream even if closing the file throws.
				try {
					if (fos != null) {
						fos.close();
					}
				} finally {
					bis.close();
				}
			}
		} catch (Exception e1) {
			notificationBuilder.setContentTitle(context.getString(R.string.download_error3))
					.setContentText(fileName).setSmallIcon(R.drawable.ic_banner);
			notificationBuilder.setProgress(0, 0, false);
			notificationManager.notify(fileName, (int) timeStamp,
					notificationBuilder.build());
			e1.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {

		long progress = (Long) values[0];
		int cl = (Integer) values[1];
		String fileName = (String) values[2];
		long timeStamp = (Long) values[3];
		// Unknown or zero length keeps an indeterminate bar and skips the percentage, which would
		// otherwise divide by zero.
		if (cl <= 0) {
			notificationBuilder.setProgress(0, 0, true);
			notificationManager.notify(fileName, (int) timeStamp,
					notificationBuilder.build());
			return;
		}
		// progress*100 is computed as a long, so large files do not overflow before the division.
		// 2048 of 4096 bytes gives 50.
		notificationBuilder.setProgress(100, (int) ((progress * 100) / cl), false);
		// Only an exact 100 switches to the download_error2 title and attaches the view intent.
		// Integer division keeps 99.9% at 99.
		if ((int) ((progress * 100) / cl) != 100) {
			notificationBuilder.setContentTitle(context
					.getString(R.string.download_error1)
					+ "  "
					+ (int) ((progress * 100) / cl) + "%");
		} else {
			notificationBuilder.setContentTitle(context
					.getString(R.string.download_error2)
					+ "  "
					+ ((int) ((progress * 100) / cl) + "%"));
			notificationBuilder.setContentIntent(pendingIntent);
		}
		notificationManager.notify(fileName, (int) timeStamp,
				notificationBuilder.build());
	}

}
