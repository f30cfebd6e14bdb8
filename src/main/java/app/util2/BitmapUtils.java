/*
 * Static helpers for preparing images: measuring a bitmap's memory, decoding a file with a larger
 * sample size after out-of-memory failures, mirroring, rotating and resizing through a Matrix, and
 * undoing EXIF orientation. correctOrientation sends each handled EXIF code to flip or rotate.
 * toUploadBody chains scaleBitmap with JPEG compression to build a multipart body. The transforms
 * build their result with createBitmap and do not recycle the source.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class BitmapUtils {
	/**
	 * Return the number of bytes used by a bitmap, using the best call
	 * available on the running SDK level.
	 * 
	 * @param bitmap
	 *            The bitmap to measure.
	 * @return The byte count of the bitmap.
	 */
	public static int getByteCountCompat(Bitmap bitmap) {

		int rawByteSize;

		// Newer levels report the size of the backing allocation, which can exceed the pixel byte
		// count when a bitmap's memory is reused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			rawByteSize = bitmap.getAllocationByteCount();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				rawByteSize = bitmap.getByteCount();
			} else {
				// Oldest fallback is bytes per row times rows; a 100x50 ARGB_8888 bitmap gives 400
				// * 50 = 20000.
				rawByteSize = bitmap.getRowBytes() * bitmap.getHeight();
			}
		}

		return rawByteSize;
	}

	public static Bitmap decodeFileSampled(String filePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		Bitmap bmp = null;
		// Tries sample sizes 1 through 32 and returns the first decode that does not run out of
		// memory. A null from decodeFile, for an unreadable file, is returned at once without
		// retrying. Null is also returned when every size fails.
		while (options.inSampleSize <= 32) {
			try {
				bmp = BitmapFactory.decodeFile(filePath, options);
				Log.e("PODUpdate", "Decoded successfully for sampleSize "
						+ options.inSampleSize);
				return bmp;

			} catch (OutOfMemoryError outOfMemoryError) {
				// If an OutOfMemoryError occurred, we continue with the loop
				// and next inSampleSize value
				Log.e("BAlConf",
						"outOfMemoryError while reading file for sampleSize "
								+ options.inSampleSize
								+ " retrying with higher value");
				options.inSampleSize++;
			}
		}
		return bmp;
	}

	public static Bitmap flip(Bitmap src, boolean flipX, boolean flipY) {
		Matrix matrix = new Matrix();
		// A factor of -1 mirrors that axis, so passing false for both gives an unmirrored copy.
		matrix.preScale(flipX ? -1 : 1, flipY ? -1 : 1);
		src = Bitmap
				.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
						matrix, true);
		return src;
	}

	public static long getFileSizeMb(File file) {
		// Integer division truncates, so 1,900,000 bytes gives 1 and any file under 1 MiB gives 0.
		return (file.length() / 1024l / 1024l);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// CALCULATE THE SCALE
		float scaleWidth = ((float) newWidth) / width;
		// Factors are target over source; 800x600 to 400x300 gives 0.5 on each axis. Callers pass
		// height before width.
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	public static Bitmap correctOrientation(Bitmap bitmap,
			String imageFilePath) throws IOException {
		// The EXIF data is read from the file on disk, so the bitmap must come from this same
		// path. Read failures propagate as IOException.
		ExifInterface exif = new ExifInterface(imageFilePath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// A missing tag reads as normal. Codes without a case here, such as transpose or
		// transverse, fall to default and return the bitmap unchanged.
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			return bitmap;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			return flip(bitmap, true, false);
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			return flip(bitmap, false, true);
		case ExifInterface.ORIENTATION_ROTATE_90:
			return rotate(bitmap, 90);
		case ExifInterface.ORIENTATION_ROTATE_180:
			return rotate(bitmap, 180);
		case ExifInterface.ORIENTATION_ROTATE_270:
			return rotate(bitmap, 270);
		default:
			return bitmap;
		}
	}

	public static Bitmap rotate(Bitmap src, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
		return src;
	}
	  public static ByteArrayBody toUploadBody(Bitmap bmp){
		  int width = bmp.getWidth() ;
	      int height = bmp.getHeight() ;
	      // Halves each side, so a 1000x800 image is sent as 500x400, a quarter of the pixels. It
	      // is then compressed as JPEG at quality 80.
	      int newWidth = (width/2) ;
	      int newHeight = (height/2) ;
	      Log.e("Feedback_V2", "bitmap size = "+getByteCountCompat(bmp));
	      bmp = scaleBitmap(bmp,newHeight,newWidth);
	      
	      ByteArrayOutputStream out = new ByteArrayOutputStream() ;
	      bmp.compress(Bitmap.CompressFormat.JPEG, 80, out) ;
	      
	      
	      Log.e("Feedback_V2","newbitmap size = "+ getByteCountCompat(bmp));
	      byte[] imgData = out.toByteArray() ;
	      ByteArrayBody resultBody = new ByteArrayBody(imgData,"image/jpeg","image.jpg") ;
	      
	      return resultBody ;

	  }
}
