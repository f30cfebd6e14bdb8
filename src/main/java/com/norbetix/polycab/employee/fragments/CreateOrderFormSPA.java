/*
 * Runs an order-creation form screen on top of the inherited form framework. It fills a chain of
 * dropdowns (registry ID, customer account, ship-to, bill-to) from server data, and it attaches
 * one file, taken from the camera, the gallery or a document picker, which it uploads as multipart
 * while showing a percentage. Two broadcast receivers react to dropdown changes. A registry value
 * runs an overdue check, and when that check succeeds the accounts load. An account value loads
 * ship-to and then bill-to, and runs a limit check. The submit button is disabled while an upload
 * runs or after a failed check, and successful responses enable it again. Shared state lives in
 * fields such as imagePos, filePath, flagPdfUploaded and accountNo, and in the ListScreenState
 * singleton, which caches the customer lists.
 */
package com.norbetix.polycab.employee.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.util.ProgressMultipartEntity;
import app.form.FormElement;
import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.util2.XmwUtils;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen that adds attachment handling and cascading customer dropdowns to SimpleDrateTor.
 * onCreateView must run first: it inflates the form, looks up the views, registers both receivers
 * and loads the registry list. Later, activity results and broadcasts drive the attachment flow
 * and the dropdown flow. onDestroyView unregisters the receivers that onCreateView registered, so
 * each view has exactly one active pair.
 */
@Keep
public class CreateOrderFormSPA extends SimpleDrateTor
{
    TextView attachment, pdfPath, progressAttachment;
    Uri pdfUri;
    Bitmap bitmap;
    LinearLayout imageLayout1, imageLayout2, imageLayout3, imageLayout4, imageLayout5;
    ImageView image1, image2, image3, image4, image5, add1, add2, add3, add4, add5;
    ImageView imageAttached;
    FormElement drateTorElementAttachment;
    Intent data;
    ListScreenState singleTon;
    String registryId, accountNo;
    static String TAG = "CreateOrderFormSPA";
    XMWProgressDialog progressDialog;
    String attachmentDisplayText = "";
    /**
     * Selects which of the five image slots setImageBitmap and clearBitmap change. At 0, neither
     * method does anything. The only click listener set in this class belongs to image1, and it
     * sets this to 1.
     */
    int imagePos = 0;
    int visibleImageLayout = 1;
    /**
     * Absolute path of the temporary file that cameraTask passes to the camera app. Result code 14
     * reads it back, because the captured image is located through this path rather than through
     * the result intent.
     */
    String path;
    /**
     * Path of the file chosen last, set on camera and gallery results. PostDataAsyncTaskReadWrite
     * overwrites it with the path of the app-folder copy of a picked document.
     */
    private String filePath = null;
    XMWButton submit;
    /**
     * Reference ID returned by a successful upload. It is also stored in dataForNextScreenPost
     * under "spa_attachment_id".
     */
    String ufmrefid = "";
    /**
     * True after a document pick (result 17) and false after a camera or gallery pick.
     * UploadFileTask reads it to decide whether the multipart field is "pdf_file" or "image_file".
     */
    boolean flagPdfUploaded = false;
    long totalSize = 0;
    /**
     * Tells TransparentFragment which choices to offer. inflateScreen sets it to 0 when the
     * accepted MIME list contains "jpg", and to 1 when the list has "pdf" but no "jpg".
     */
    int OptionType = 0;


    XMWDropdown regId, customerAccount, shipTo, billTo;
    /**
     * Customer-account keys, index-aligned with the dropdown entries. Index 0 holds the
     * placeholder, so a match at index i is also dropdown index i.
     */
    String[] arrayKeysCustomerAccounts;
    /**
     * Kept so that onDestroyView can unregister the same instance that registerRexeiver
     * registered.
     */
    CreateOrderReceiver createOrderReceiver;
    OverdueReceiver overdueReceiver;

    /**
     * Returns the memory a bitmap occupies, using the best call the running SDK level offers. From
     * KitKat, the allocation size can exceed the pixel size when the buffer is reused. On older
     * versions it falls back to row bytes times height. For example, a 1000x800 ARGB_8888 bitmap
     * has 4000 row bytes, and 4000 × 800 gives 3,200,000. In this class it feeds only log lines.
     */
    public static int byteSizeOf(Bitmap data)
    {
        int sdkV = Build.VERSION.SDK_INT;

        if (sdkV >= Build.VERSION_CODES.KITKAT)
        {
            return data.getAllocationByteCount();
        }
        else if (sdkV >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            return data.getByteCount();
        }
        else
        {
            return data.getRowBytes() * data.getHeight();
        }
    }

    /**
     * Decodes the image at path and retries after an OutOfMemoryError with a larger inSampleSize,
     * stepping 1, 2, 3 and so on up to 32. The decoder rounds sample sizes down to a power of two,
     * so 3 behaves like 2. The method returns null when every attempt runs out of memory or the
     * file cannot be decoded.
     */
    public static Bitmap decodeFile(String path)
    {
        Bitmap image = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The loop stops at the first decode that does not throw. A null result from an unreadable
        // file also ends it, because only OutOfMemoryError leads to a retry.
        while (options.inSampleSize <= 32)
        {
            try
            {
                image = BitmapFactory.decodeFile(path, options);
                Log.e("PODUpdate", "Decoded successfully for sampleSize " + options.inSampleSize);
                break;
            }
            catch (OutOfMemoryError outOfMemoryError)
            {
                Log.e("BAlConf", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize + " retrying with higher value");
                options.inSampleSize++;
            }
        }
        return image;
    }

    /**
     * Turns a URI into a filesystem path. A content URI is resolved by reading its "_data" column.
     * A file URI returns its own path. Any other scheme, or a failed lookup, gives null, which the
     * gallery branch then passes to setGalleryImage.
     */
    public static String getPath(Context context, Uri uri)
    {
        if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            String[] projection = {"_data"};
            try
            {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                try
                {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    if (cursor.moveToFirst())
                    {
                        return cursor.getString(columnIndex);
                    }
                }
                finally
                {
                    // The finally block closes the cursor even when the return inside the try has
                    // already chosen the result.
                    cursor.close();
                }
            }
            catch (Exception e)
            {
                // path is not available (no cursor or no such column), null is returned
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            return uri.getPath();
        }
        return null;
    }


    /**
     * Looks up the attachment widgets and the five image slots inside mainLayout. onCreateView
     * calls it after inflateScreen, and just before setAttachmentText, which needs the attachment
     * view found here.
     */
    private void getExtraAddedFields()
    {
        progressAttachment = (TextView) mainLayout.findViewById(R.id.progress);
        attachment = (TextView) mainLayout.findViewById(R.id.attachment);
        imageAttached = (ImageView) mainLayout.findViewById(R.id.image_attached);
        pdfPath = (TextView) mainLayout.findViewById(R.id.pdf_path);
        image1 = (ImageView) mainLayout.findViewById(R.id.image_1);
        add1 = (ImageView) mainLayout.findViewById(R.id.add_1);
        image2 = (ImageView) mainLayout.findViewById(R.id.image_2);
        add2 = (ImageView) mainLayout.findViewById(R.id.add_2);
        image3 = (ImageView) mainLayout.findViewById(R.id.image_3);
        add3 = (ImageView) mainLayout.findViewById(R.id.add_3);
        image4 = (ImageView) mainLayout.findViewById(R.id.image_4);
        add4 = (ImageView) mainLayout.findViewById(R.id.add_4);
        image5 = (ImageView) mainLayout.findViewById(R.id.image_5);
        add5 = (ImageView) mainLayout.findViewById(R.id.add_5);
        imageLayout1 = (LinearLayout) mainLayout.findViewById(R.id.imagelayout1);

        imageLayout2 = (LinearLayout) mainLayout.findViewById(R.id.imagelayout2);

        imageLayout3 = (LinearLayout) mainLayout.findViewById(R.id.imagelayout3);

        imageLayout4 = (LinearLayout) mainLayout.findViewById(R.id.imagelayout4);

        imageLayout5 = (LinearLayout) mainLayout.findViewById(R.id.imagelayout5);


    }

    /**
     * Starts the camera with EXTRA_OUTPUT pointing at a new temporary file, so the full-size
     * picture is written to that file.
     */
    public void cameraTask()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = AppUtils.createImageFile(1);
        // If createImageFile returns null, path keeps its earlier value.
        if (imageFile != null)
        {
            path = imageFile.getAbsolutePath();
        }
        Uri tmpFileUri = AppUtils.getFileUri(activity, imageFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpFileUri);
        // Request code 14 is the value getIntentFromOnActivityResult matches to take the camera
        // branch.
        activity.startActivityForResult(cameraIntent, 14);
    }

    /**
     * Shows the attachment-choice overlay above menu_detail_container and adds it to the back
     * stack, so Back removes it. The fragment receives this screen's tag and OptionType. commit
     * only schedules the transaction, so setFragmentTypeId runs before the fragment is attached.
     */
    public void openImageselectionpopup()
    {
        TransparentFragment fm = new TransparentFragment();
        FragmentManager fragmentMngr = activity.getSupportFragmentManager();
        fragmentMngr.beginTransaction().add(R.id.menu_detail_container, fm, "TransparentFragment").addToBackStack("").commit();
        fm.setFragmentTypeId(XmwcsConstant.tagcreateOrderSPA, OptionType);
    }

    /**
     * Dispatches an activity result by request code; any other code is ignored. Code 14 ignores
     * the intent and uses path from cameraTask. Code 15 resolves the intent's URI to a file path
     * for an image. Code 17 treats the URI as a document. Codes 15 and 17 need a non-null intent
     * with data.
     */
    public void getIntentFromOnActivityResult(int i, Intent intent)
    {
        data = intent;
        Log.e("PODFragment", "getIntentFromOnActivityResult");
        if (i == 14)
        {
            Log.e("photo", "enter");
            // Setting the flag to false here makes UploadFileTask send the camera image under
            // "image_file".
            filePath = path;
            flagPdfUploaded = false;
            if (filePath != null)
            {
                Log.e("PODFragment", "11filePathProfilePhoto = " + filePath);
                setCameraImage(filePath);
            }
            else
            {
                Toast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
            }
        }
        else if (i == 15)
        {
            Log.e("gallery", "enter");
            Uri selectedImage = data.getData();

            // getPath may return null for providers without a "_data" column. setGalleryImage then
            // shows the missing-path toast instead of uploading.
            String filePath1 = getPath(activity, selectedImage);
            filePath = filePath1;
            flagPdfUploaded = false;
            setGalleryImage(filePath1);

            Log.e("PODFragment", "22filePathProfilePhoto = " + filePath);
        }
        else if (i == 17)
        {
            // pdfUri is kept in a field because PostDataAsyncTaskReadWrite reads it while it
            // copies the document.
            pdfUri = data.getData();
            flagPdfUploaded = true;
            setDocument(drateTor.getFormId(), "FILE_ATTACHMENT", pdfUri);
        }
    }

    /**
     * Shows the captured photo in the current slot and starts its upload. The full decoded bitmap
     * stays in the bitmap field, because sizeCompression reads it later for files over 4 MB.
     */
    public void setCameraImage(String path)
    {
        if (path != null)
        {
            try
            {
                pdfPath.setVisibility(View.GONE);
                imageAttached.setVisibility(View.VISIBLE);
                bitmap = BitmapFactory.decodeFile(path);
                //setting image to ImageView
                setImageBitmap(AppUtils.rotateBitmapByExif(bitmap, path));


                Log.e(TAG, "filePath-setCameraImage = " + path);
                final Uri fileActualUri = Uri.fromFile(new File(path));
                // The MIME type comes from the file extension, because a file URI takes the
                // extension branch of getMimeType. For example, IMG_1.jpg gives image/jpeg.
                UploadFileTask uft = new UploadFileTask(path, new File(path).getName(), getMimeType(fileActualUri));
                uft.execute();

                // Submit stays disabled until UploadFileTask.onPostExecute enables it again,
                // whatever the result.
                submit.setEnabled(false);
                submit.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_disable));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles a picked document. It puts the placeholder in slot 1 and writes the display name
     * into the filename_1 text inside the view tagged with elementId. It then copies the document
     * into app storage, and the copy task starts the upload when it finishes.
     */
    public void setDocument(String formId, String elementId, Uri documentUri)
    {
        Log.e(TAG, "Document File Path = " + documentUri.getPath());
        Log.e(TAG, "Document File MimeType = " + getMimeType(documentUri));
        Log.e(TAG, "Document File Name = " + getDocumentName(documentUri));

        // Passing null makes slot 1 show the upload_file drawable instead of an image.
        setImageBitmap(null);

        LinearLayout fileAttacmentLink = (LinearLayout) mainLayout.findViewWithTag(elementId);
        if (fileAttacmentLink != null)
        {
            TextView fileName = (TextView) fileAttacmentLink.findViewById(R.id.filename_1);
            if (fileName != null)
            {
                fileName.setText(getDocumentName(documentUri));
            }
        }
        new PostDataAsyncTaskReadWrite(formId, elementId, documentUri).execute();
    }

    /**
     * Shows a gallery image in the current slot and starts its upload. EXIF rotation is applied
     * only when the path contains "Camera". Other images are shown as decoded.
     */
    public void setGalleryImage(String path)
    {
        if (path != null)
        {
            imageAttached.setVisibility(View.VISIBLE);
            bitmap = BitmapFactory.decodeFile(path);
            Bitmap displayBitmap = bitmap;
            if (path.contains("Camera"))
            {
                // displayBitmap is reset to null first, so a failed rotation leaves slot 1 showing
                // the upload_file placeholder rather than an unrotated image.
                displayBitmap = null;
                try
                {
                    displayBitmap = AppUtils.rotateBitmapByExif(bitmap, path);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                Log.e("image from gallery", "" + path);
            }
            else
            {
                Log.e("image from gallery", "" + path);
            }
            setImageBitmap(displayBitmap);
            Log.e("PODFragment", "filePath-setGalleryImage = " + path);
            final Uri fileActualUri = Uri.fromFile(new File(path));
            UploadFileTask uft = new UploadFileTask(path, new File(path).getName(), getMimeType(fileActualUri));
            uft.execute();

            submit.setEnabled(false);
            submit.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_disable));
        }
        else
        {
            Toast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Puts imageBitmap into the slot picked by imagePos and hides that slot's add icon. Slot 1
     * stays enabled so it can be tapped again, and a null bitmap there shows the upload_file
     * drawable. Slots 2 to 5 take the bitmap as given and are disabled.
     */
    public void setImageBitmap(Bitmap imageBitmap)
    {
        if (imagePos == 1)
        {
            if (imageBitmap == null)
                this.image1.setImageResource(R.drawable.upload_file);
            else
                this.image1.setImageBitmap(imageBitmap);
            this.add1.setVisibility(View.GONE);
            this.image1.setEnabled(true);
        }

        if (imagePos == 2)
        {
            image2.setImageBitmap(imageBitmap);
            add2.setVisibility(View.GONE);
            image2.setEnabled(false);
        }
        if (imagePos == 3)
        {
            image3.setImageBitmap(imageBitmap);
            add3.setVisibility(View.GONE);
            image3.setEnabled(false);
        }
        if (imagePos == 4)
        {
            image4.setImageBitmap(imageBitmap);
            add4.setVisibility(View.GONE);
            image4.setEnabled(false);
        }
        if (imagePos == 5)
        {
            image5.setImageBitmap(imageBitmap);
            add5.setVisibility(View.GONE);
            image5.setEnabled(false);
        }
    }

    /**
     * Undoes setImageBitmap for the current slot: it empties the image, shows the add icon again
     * and enables the slot. UploadFileTask calls it after exception results and JSON parse errors.
     */
    public void clearBitmap()
    {
        if (imagePos == 1)
        {
            this.image1.setImageBitmap(null);
            this.add1.setVisibility(View.VISIBLE);
            this.image1.setEnabled(true);
        }
        if (imagePos == 2)
        {
            this.image2.setImageBitmap(null);
            this.add2.setVisibility(View.VISIBLE);
            this.image2.setEnabled(true);
        }
        if (imagePos == 3)
        {
            this.image3.setImageBitmap(null);
            this.add3.setVisibility(View.VISIBLE);
            this.image3.setEnabled(true);
        }
        if (imagePos == 4)
        {
            this.image4.setImageBitmap(null);
            this.add4.setVisibility(View.VISIBLE);
            this.image4.setEnabled(true);
        }
        if (imagePos == 5)
        {
            this.image5.setImageBitmap(null);
            this.add5.setVisibility(View.VISIBLE);
            this.image5.setEnabled(true);
        }
    }

    /**
     * Returns the size in whole megabytes; each integer division drops the remainder. For example,
     * a file of 5,138,022 bytes gives 5017 after the first division and 4 after the second. That
     * is not over 4, so it is uploaded uncompressed. A file of 5,242,880 bytes gives 5 and is
     * compressed.
     */
    public long getFileLength(File file)
    {
        long fileSizeInMB = file.length() / 1024 / 1024;
        return fileSizeInMB;
    }

    /**
     * Builds a smaller upload body from the bitmap decoded when the image was chosen, not from a
     * fresh read of the file. Width and height are halved, so 4000x3000 becomes 2000x1500, a
     * quarter of the pixels. The result is re-encoded as JPEG at quality 80 and named image.jpg.
     * It needs bitmap to be non-null.
     */
    public ByteArrayBody sizeCompression()
    {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        int newWidth = bmpWidth / 2;
        int newHeight = bmpHeight / 2;

        Log.e("Feedback_V2", "bitmap size = " + byteSizeOf(bitmap));
        Bitmap newbitmap = getResizedBitmap(bitmap, newHeight, newWidth);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        newbitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        Log.e("Feedback_V2", "newbitmap size = " + byteSizeOf(newbitmap));
        byte[] data = bos.toByteArray();

        return new ByteArrayBody(data, "image/jpeg", "image.jpg");
    }

    /**
     * Scales bm to the given size with one matrix. Note the argument order: height comes before
     * width. For example, 4000 wide to 2000 gives a horizontal scale of 0.5. The false filter flag
     * picks the nearest pixels instead of blending them.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }


    /**
     * Sets the attachment label text. A non-optional element gets a trailing "*", and the
     * underline stops before the star. For example, "Attach File*" has length 12 and is underlined
     * over 0 to 11. inflateScreen reloads attachmentDisplayText, so the star is added once per
     * inflation.
     */
    private void setAttachmentText()
    {
        boolean isMandatory = false;
        if (!drateTorElementAttachment.isOptional())
        {
            attachmentDisplayText = attachmentDisplayText + "*";
            isMandatory = true;
        }

        SpannableString attachMandatory = new SpannableString(attachmentDisplayText);

        if (isMandatory)
            attachMandatory.setSpan(new UnderlineSpan(), 0, attachMandatory.length() - 1, 0);
        else
            attachMandatory.setSpan(new UnderlineSpan(), 0, attachMandatory.length(), 0);

        attachment.setText(attachMandatory);
        attachment.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        attachment.setTextColor(getActivity().getResources().getColor(R.color.all_red));
    }


    /**
     * Copies a picked document from its content URI into an app folder. It then uploads the copy,
     * because UploadFileTask needs a real file path for its FileBody.
     */
    public class PostDataAsyncTaskReadWrite extends AsyncTask<String, String, String>
    {
        String formId;
        String elementId;
        Uri documentUri;

        PostDataAsyncTaskReadWrite(String formId, String elementId, Uri documentUri)
        {
            super();
            this.formId = formId;
            this.elementId = elementId;
            this.documentUri = documentUri;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {

            Log.e("Path???", pdfUri.getPath());

            File uri = new File(pdfUri + "");

            Log.e("file Name ", uri.getName());

            int count;

            byte data[] = new byte[1024 * 4];

            InputStream in = null;
            OutputStream out = null;
            File myFile = null;

            // Copies go to a "Northwind" folder under the app's external files directory. mkdirs
            // creates it the first time.
            String path = getContext().getExternalFilesDir(null).getAbsolutePath() + "/Northwind";
            File file = new File(path);

            if (!file.exists())
            {
                file.mkdirs();
            }
            // Wrapping the display name in a File keeps only its last path segment, so a name
            // containing "/" cannot point outside the folder. A file with the same name is
            // truncated and overwritten by the output stream.
            String documentName = new File(getDocumentName(documentUri)).getName();
            myFile = new File(file, documentName);

            try
            {

                // Create a new file output stream

                out = new FileOutputStream(myFile);

                // open the selected document

                in = getActivity().getContentResolver().openInputStream(documentUri);

                // copy the document into the app folder

                while ((count = in.read(data)) != -1)
                {

                    out.write(data, 0, count);

                }


                // The streams are closed here and again in finally. Closing an already closed file
                // stream does nothing, so the second close only matters on the error paths.
                out.close();

                in.close();

            }
            catch (FileNotFoundException fnfe)
            {

                fnfe.printStackTrace();
                // Returning null makes onPostExecute show the error toast and skip the upload.
                return null;

            }
            catch (IOException ioe)
            {

                ioe.printStackTrace();
                return null;

            }
            finally
            {

                try
                {

                    if (out != null)
                    {
                        out.close();
                    }

                    if (in != null)
                    {
                        in.close();
                    }
                }
                catch (IOException fnfe)
                {

                    fnfe.printStackTrace();

                }

            }

            // For a plain absolute path, Uri.parse(...).getPath() gives the same path back. The
            // result is that folder plus "/" plus the document name, for example
            // .../files/Northwind/report.pdf. It is also stored in the outer filePath.
            Uri filepath = Uri.parse(path);
            filePath = filepath.getPath() + "/" + documentName;
            Log.e("Path After", filePath);
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath)
        {

            Log.e(TAG, "onPostExecute(): filePath = " + filePath);
            if (filePath == null)
            {
                XMWToast.makeText(activity, "Error occurred! File not attached", Toast.LENGTH_LONG).show();
                return;
            }
            // The part name and MIME type come from the original content URI, because the provider
            // knows them. The bytes come from the copied file.
            UploadFileTask uft = new UploadFileTask(filePath, getDocumentName(documentUri), getMimeType(documentUri));
            uft.execute();

        }

    }

    // Uploads the attachment and reports the upload progress
    private class UploadFileTask extends AsyncTask<Void, Integer, String>
    {
        /**
         * These fields shadow the outer fields of the same names. This task reads only its own
         * values.
         */
        String filePath = null;
        String partName = "";
        String contentType = "";
        /**
         * Multipart length in bytes, set just before the request runs. Progress percentages are
         * computed against it.
         */
        long totalSize = 0;

        UploadFileTask(String filePath, String partName, String contentType)
        {
            super();
            this.filePath = filePath;
            this.partName = partName;
            this.contentType = contentType;
        }

        /**
         * Shows the percentage text and creates the dialog that onPostExecute dismisses.
         */
        @Override
        protected void onPreExecute()
        {
            Log.e("UploadFileToServer", "PreEx");
            progressAttachment.setVisibility(View.VISIBLE);
            progressDialog = new XMWProgressDialog(getActivity());
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0)
        {
            return uploadFile();
        }

        /**
         * Sends one multipart POST with the file part, formId and authToken. It returns the body
         * on HTTP 200 and "Error occurred! Http Status Code: N" on any other status. On a protocol
         * or IO failure it returns the exception's toString, which contains "Exception".
         */
        @SuppressWarnings("deprecation")
        private String uploadFile()
        {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(XmwcsConstant.URL_UPLOAD_ATTACHMENT);

            try
            {
                MultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener()
                        {
                            @Override
                            public void onBytesWritten(long bytesWritten)
                            {
                                // Converts bytes written to a whole percent. For example, 512,000
                                // bytes of 2,048,000 gives 25. totalSize is already set when
                                // writing starts, because execute runs after it is assigned.
                                publishProgress((int) ((float) bytesWritten / totalSize * 100.0F));
                            }

                        });

                File sourceFile = new File(filePath);
                long fileSizeInMB = getFileLength(sourceFile);

                Log.e("Feedback_V2", "1111fileSizeInMB = " + fileSizeInMB);

                decodeFile(filePath);

                // Documents are sent as they are, with their resolved type. Images take the size
                // branch below.
                if (flagPdfUploaded)
                {
                    // Adding file data to http body
                    entity.addPart("pdf_file", new FileBody(sourceFile, contentType, "UTF-8"));
                }
                else
                {
                    // Over 4 whole megabytes, the halved JPEG from sizeCompression is sent.
                    // Otherwise the file itself is sent, labelled image/jpeg.
                    if (fileSizeInMB > 4)
                    {
                        // Adding file data to http body
                        entity.addPart("image_file", sizeCompression());
                    }
                    else
                    {
                        entity.addPart("image_file", new FileBody(sourceFile, "image/jpeg", "UTF-8"));
                    }
                }

                entity.addPart("formId", new StringBody(drateTor.getFormId()));
                entity.addPart("authToken", new StringBody(getAuthToken()));
                // Read after all parts are added, so the length covers the whole body used for the
                // percentages.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);
                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200)
                {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                }
                else
                {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            }
            catch (ClientProtocolException e)
            {
                responseString = e.toString();
            }
            catch (IOException e)
            {
                responseString = e.toString();
            }
            finally
            {
                // Shutting the connection manager down releases the connection on every path,
                // including after exceptions.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;

        }

        /**
         * Always hides the progress views and enables submit again, then reports the result. A
         * non-200 message contains no "Exception", so it reaches JSON parsing, which fails, and
         * ends in the catch with the generic error and clearBitmap.
         */
        @Override
        protected void onPostExecute(String result)
        {
            Log.e("upload response", "Response from server: " + result);

            progressAttachment.setVisibility(View.GONE);
            progressDialog.dismiss();

            submit.setEnabled(true);
            submit.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_button));


            // report the upload result
            if (result.contains("Exception"))
            {
                XMWToast.makeText(activity, "Error occurred! File not attached", Toast.LENGTH_LONG).show();

                imageAttached.setImageBitmap(null);
                imageAttached.setVisibility(View.GONE);
                clearBitmap();
            }
            else
            {
                try
                {
                    JSONObject resultObj = new JSONObject(result);

                    if (resultObj.getString("status").equals("SUCCESS"))
                    {
                        // Only the first entry of "xmwuploadfilemaster" is read for the reference
                        // ID.
                        JSONArray jsonArray = resultObj.getJSONArray("xmwuploadfilemaster");
                        ufmrefid = jsonArray.getJSONObject(0).getString("ufmrefid");
                        dataForNextScreenPost.put("spa_attachment_id", ufmrefid);
                        // onCreateView clears this marker on the next inflation, so a new visit
                        // starts without it.
                        drateTorElementAttachment.setExtendedProperty("File Attached");
                        XMWToast.makeText(activity, "File attached successfully", Toast.LENGTH_LONG).show();
                        deleteTempFile();
                    }
                    else if (resultObj.getString("status").equals("failed"))
                    {
                        XMWToast.makeText(activity, resultObj.getString("message"), Toast.LENGTH_LONG).show();
                        // A "failed" status hides the preview but does not call clearBitmap, so
                        // the slot keeps its image.
                        imageAttached.setImageBitmap(null);
                        imageAttached.setVisibility(View.GONE);
                    }
                    else
                    {
                        XMWToast.makeText(activity, "Error occurred! File not attached", Toast.LENGTH_LONG).show();
                        imageAttached.setImageBitmap(null);
                        imageAttached.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    XMWToast.makeText(activity, "Error occurred! File not attached", Toast.LENGTH_LONG).show();
                    imageAttached.setImageBitmap(null);
                    imageAttached.setVisibility(View.GONE);
                    clearBitmap();
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Removes the file this task uploaded. If it still exists, it tries the canonical path.
         * After that it tries Context.deleteFile with the bare name, which looks in the app's
         * private files folder.
         */
        private void deleteTempFile()
        {
            File fileToDelete = new File(filePath);
            fileToDelete.delete();

            if (fileToDelete.exists())
            {
                try
                {
                    File fileToDelete2 = fileToDelete.getCanonicalFile();
                    fileToDelete2.delete();
                    if (fileToDelete.exists())
                    {
                        activity.deleteFile(fileToDelete.getName());
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            // Runs on the main thread with the value given to publishProgress, for example "25%".
            progressAttachment.setText(progress[0] + "%");
        }
    }


    /**
     * Reads the provider's DISPLAY_NAME for the URI from the first row. It expects a URI whose
     * provider returns a cursor with at least one row.
     */
    @Override
    public String getDocumentName(Uri uri)
    {
        Cursor cursor = getContext().getContentResolver()
                .query(uri, null, null, null, null);

        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
        cursor.moveToFirst();

        String displayName = cursor.getString(nameIndex);
        Long.toString(cursor.getLong(sizeIndex));
        cursor.close();

        return displayName;
    }

    @Override
    public String getMimeType(Uri uri)
    {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
        {
            ContentResolver cr = getContext().getContentResolver();
            mimeType = cr.getType(uri);
        }
        else
        {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Sets up the screen in a fixed order. It reads the pre-selection values, inflates the form,
     * clears a stale attachment marker and registers the receivers. Then it resets the three
     * dependent dropdowns, loads or reuses the registry list, wires the attachment views and the
     * label, and sets the slot-1 click handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.xmw_simple_form_screen, container, false);
        Log.e("CreateOrderFormSPA", "onCreateView");

        singleTon = ListScreenState.getInstance();


        // Account and registry pre-selection values come from ListScreenState. setCustomerAccount
        // reads them later to choose the initial account.
        accountNo = singleTon.getSourceTitle();
        registryId = singleTon.getMainTitle();

        // Must run before anything below. It sets drateTorElementAttachment,
        // attachmentDisplayText, submit and OptionType.
        inflateScreen(v);

        HashMap<String, FormElement> elements = drateTor.getElements();

        String value = elements.get("FILE_ATTACHMENT").getExtendedProperty();

        if (value != null)
        {
            if (value.equals("File Attached"))
            {
                elements.get("FILE_ATTACHMENT").setExtendedProperty("");
            }
        }

        registerRexeiver();
        registerRexeiverOne();


        regId = (XMWDropdown) mainLayout.findViewWithTag("REGISTRY_ID");
        customerAccount = (XMWDropdown) mainLayout.findViewWithTag("BUSINESS_VERTICAL");
        shipTo = (XMWDropdown) mainLayout.findViewWithTag("SHIP_TO");
        billTo = (XMWDropdown) mainLayout.findViewWithTag("BILL_TO");
        // The three dependent dropdowns start with only their placeholder until a broadcast loads
        // real data.
        initialStateCustomerAccount();
        initialStateShipTo();
        initialStateBillTo();

        // Cached groups from an earlier load are reused. Only an empty cache triggers a fetch,
        // whose response then fills the registry dropdown.
        if (ListScreenState.getInstance().getGroupItems() == null)
            getNonTSI_Accounts();
        else
        {
            initializeFiltersWithNonTSIData();
        }
        activity.getSupportActionBar().setTitle("");


        getExtraAddedFields();
        setAttachmentText();


        // Tapping the first slot sets imagePos to 1, so later results update that slot.
        image1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imagePos = 1;
                openImageselectionpopup();
            }
        });



        return v;
    }

    /**
     * Resets the dropdown to a list holding only the placeholder, selected at index 0, and removes
     * the click handler on its right-side part. initialStateShipTo and initialStateBillTo follow
     * the same pattern.
     */
    private void initialStateCustomerAccount()
    {
        String[] newSetValues1 = {
                "Select Customer Account"
        };
        String[] newSetKeys1 = {
                "Select Customer Account"
        };
        LinearLayout layout = (LinearLayout) customerAccount.findViewById(R.id.rightSide);
        layout.setOnClickListener(null);
        customerAccount.configureAgain(activity, newSetValues1, newSetKeys1, false);
        customerAccount.setSelectedItemsIndex(0);
        customerAccount.configureSelectedItem();
        customerAccount.setDisable(false);

    }

    private void initialStateShipTo()
    {
        String[] newSetValues1 = {
                "Select Ship To"
        };
        String[] newSetKeys1 = {
                "Select Ship To"
        };
        LinearLayout layout = (LinearLayout) shipTo.findViewById(R.id.rightSide);
        layout.setOnClickListener(null);
        shipTo.configureAgain(activity, newSetValues1, newSetKeys1, false);
        shipTo.setSelectedItemsIndex(0);
        shipTo.configureSelectedItem();
        shipTo.setDisable(false);

    }

    private void initialStateBillTo()
    {
        String[] newSetValues1 = {
                "Select Bill To"
        };
        String[] newSetKeys1 = {
                "Select Bill To"
        };
        LinearLayout layout = (LinearLayout) billTo.findViewById(R.id.rightSide);
        layout.setOnClickListener(null);
        billTo.configureAgain(activity, newSetValues1, newSetKeys1, false);
        billTo.setSelectedItemsIndex(0);
        billTo.configureSelectedItem();
        billTo.setDisable(false);

    }

    /**
     * Fills the account dropdown from the cached children under "BUSINESS_VERTICAL_" plus the
     * registry ID. Index 0 is the placeholder, and each child gives key custNo and label
     * custNo-buGroup. For example, two accounts give arrays of length 3. The cache must hold the
     * key, or childItems is null.
     */
    private void setCustomerAccount(String registryId)
    {
        ArrayList<ArrayList<String>> childItems = (ArrayList<ArrayList<String>>) ListScreenState.getInstance().getGroupChildren().get("BUSINESS_VERTICAL_" + registryId);

        String[] newSetValues1 = new String[childItems.size() + 1];
        String[] newSetKeys1 = new String[childItems.size() + 1];
        arrayKeysCustomerAccounts = new String[childItems.size() + 1];

        int i = 0;

        newSetValues1[i] = "Select Customer Account";
        newSetKeys1[i] = "Select Customer Account";
        arrayKeysCustomerAccounts[i] = "Select Customer Account";

        i = i + 1;
        for (ArrayList<String> value1 : childItems)
        {
            newSetValues1[i] = value1.get(1);
            newSetKeys1[i] = value1.get(0);
            arrayKeysCustomerAccounts[i] = value1.get(0);
            i++;
        }
        LinearLayout layout = (LinearLayout) customerAccount.findViewById(R.id.rightSide);
        layout.setOnClickListener(null);
        customerAccount.configureAgain(activity, newSetValues1, newSetKeys1, false);
        customerAccount.setDisable(false);
        // this.registryId is the field from onCreateView, not the parameter. When it is set, the
        // account saved in accountNo is pre-selected. Otherwise the first real account, index 1,
        // is chosen.
        if (this.registryId != null)
        {
            setCustomerAccountPreSelected();
        }
        else
        {
            customerAccount.setSelectedItemsIndex(1);
            customerAccount.configureSelectedItem();
        }
    }

    /**
     * Searches every key for accountNo. If keys repeat, the last match wins. With no match, index
     * 1, the first real account, is selected.
     */
    private void setCustomerAccountPreSelected()
    {
        int flag = 0;
        for (int i = 0; i < arrayKeysCustomerAccounts.length; i++)
        {
            if (accountNo.equals(arrayKeysCustomerAccounts[i]))
            {
                customerAccount.setSelectedItemsIndex(i);
                customerAccount.configureSelectedItem();
                flag = 1;
            }
        }
        if (flag == 0)
        {
            customerAccount.setSelectedItemsIndex(1);
            customerAccount.configureSelectedItem();
        }
    }

    /**
     * Selects the registry entry whose key equals the registry ID stored in ListScreenState. With
     * no match, the selection stays as it is.
     */
    private void setRegIdPreSelected(String[] registryIds)
    {
        String selectedRegistryId = singleTon.getMainTitle();
        for (int i = 0; i < registryIds.length; i++)
        {
            if (selectedRegistryId.equals(registryIds[i]))
            {
                regId.setSelectedItemsIndex(i);
                regId.configureSelectedItem();
            }
        }
    }


    /**
     * Builds ship-to entries from search rows with the code at index 0 and the name at index 1.
     * For example, ["S100","Mumbai"] gives key S100 and label S100-Mumbai. A null code gives an
     * empty key, and a null name gives an empty label. The first real entry, index 1, is selected.
     */
    private void setShipTo(ArrayList<ArrayList<String>> childItems)
    {
        String[] newSetValues1 = new String[childItems.size() + 1];
        String[] newSetKeys1 = new String[childItems.size() + 1];
        int i = 0;

        newSetValues1[i] = "Select Ship To";
        newSetKeys1[i] = "Select Ship To";

        i = i + 1;
        for (int j = 0; j < childItems.size(); j++)
        {
            ArrayList<String> item = childItems.get(j);

            if (item.get(0) != null)
            {
                newSetKeys1[i] = item.get(0);
            }
            else
            {
                newSetKeys1[i] = "";
            }

            if (item.get(1) != null)
            {
                newSetValues1[i] = item.get(0) + "-" + item.get(1);
            }
            else
            {
                newSetValues1[i] = "";
            }
            i++;

        }
        LinearLayout layout = (LinearLayout) shipTo.findViewById(R.id.rightSide);
        layout.setOnClickListener(null);
        shipTo.configureAgain(activity, newSetValues1, newSetKeys1, false);

        shipTo.setSelectedItemsIndex(1);
        shipTo.configureSelectedItem();
        shipTo.setDisable(false);
    }


    /**
     * Same construction as setShipTo, applied to bill-to rows. It also selects index 1 after the
     * placeholder.
     */
    private void setBillTo(ArrayList<ArrayList<String>> childItems)
    {
        String[] newSetValues1 = new String[childItems.size() + 1];
        String[] newSetKeys1 = new String[childItems.size() + 1];
        int i = 0;

        newSetValues1[i] = "Select Bill To";
        newSetKeys1[i] = "Select Bill To";

        i = i + 1;
        for (int j = 0; j < childItems.size(); j++)
        {
            ArrayList<String> item = childItems.get(j);

            if (item.get(0) != null)
            {
                newSetKeys1[i] = item.get(0);
            }
            else
            {
                newSetKeys1[i] = "";
            }

            if (item.get(1) != null)
            {
                newSetValues1[i] = item.get(0) + "-" + item.get(1);
            }
            else
            {
                newSetValues1[i] = "";
            }
            i++;

        }
        LinearLayout layout = (LinearLayout) billTo.findViewById(R.id.rightSide);
        layout.setOnClickListener(null);
        billTo.configureAgain(activity, newSetValues1, newSetKeys1, false);

        billTo.setSelectedItemsIndex(1);
        billTo.configureSelectedItem();
        billTo.setDisable(false);
    }



    /**
     * Requests ship-to rows for the selected registry and the current accountNo. On success it
     * fills the dropdown and only then starts the bill-to request, so bill-to never loads when
     * ship-to fails.
     */
    private void networkCallShipTo()
    {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterType("JDBC");
        drateTorPost.setAdapterId("SHIP_TO");
        drateTorPost.setModuleId("xmwpolycab");
        drateTorPost.setDocId("SHIP_TO");
        drateTorPost.setDocDesc("Ship TO data");
        drateTorPost.setReportCacheRefresh("true");
        drateTorPost.getPostData().put("SEARCH_TEXT", "");
        drateTorPost.getPostData().put("SEARCH_BY", "SBC");
        drateTorPost.getPostData().put("REGISTRY_ID", regId.getSelectedValue());
        drateTorPost.getPostData().put("CUSTOMER_NUMBER", accountNo);

        Log.e("CreateOrderForm", "networkCallShipTo -drateTorPost............................" + drateTorPost.toJson().toString());


        // A Handler made with no Looper binds to the calling thread's looper, so the dropdown
        // updates run on the UI thread. Replies whose what is not 1 are ignored.
        @SuppressLint("HandlerLeak") Handler brHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {

                    StructBootstrap structBootstrap = (StructBootstrap) msg.obj;
                    ServiceMessage receivedMessage = structBootstrap;
                    if (receivedMessage.getStatus().equals("SUCCESS"))
                    {
                        ArrayList<ArrayList<String>> childItemsShipTo = ((SearchRequest) receivedMessage.getResponseData()).getSearchRecord();
                        setShipTo(childItemsShipTo);
                        networkCallBillTo();
                    }
                    else
                    {
                        XMWToast.makeText(activity, receivedMessage.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }
        };

        // brHandler is passed with the request so the search reply can come back to it.
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH", drateTorPost, activity, XmwcsConstant.SERVICE_URL, brHandler);
    }

    /**
     * Last step of the ship-to chain. It sends the same search parameters with the BILL_TO adapter
     * and document IDs and fills bill-to on success.
     */
    private void networkCallBillTo()
    {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterType("JDBC");
        drateTorPost.setAdapterId("BILL_TO");
        drateTorPost.setModuleId("xmwpolycab");
        drateTorPost.setDocId("BILL_TO");
        drateTorPost.setDocDesc("Bill TO data");
        drateTorPost.setReportCacheRefresh("true");
        drateTorPost.getPostData().put("SEARCH_TEXT", "");
        drateTorPost.getPostData().put("SEARCH_BY", "SBC");
        drateTorPost.getPostData().put("REGISTRY_ID", regId.getSelectedValue());
        drateTorPost.getPostData().put("CUSTOMER_NUMBER", accountNo);

        Log.e("CreateOrderForm", "networkCallBillTo - drateTorPost............................" + drateTorPost.toJson().toString());


        @SuppressLint("HandlerLeak") Handler brHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 1)
                {

                    StructBootstrap structBootstrap = (StructBootstrap) msg.obj;
                    ServiceMessage receivedMessage = structBootstrap;
                    if (receivedMessage.getStatus().equals("SUCCESS"))
                    {
                        ArrayList<ArrayList<String>> childItemsBillTo = ((SearchRequest) receivedMessage.getResponseData()).getSearchRecord();
                        setBillTo(childItemsBillTo);
                    }
                    else
                    {
                        XMWToast.makeText(activity, receivedMessage.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }
        };

        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH", drateTorPost, activity, XmwcsConstant.SERVICE_URL, brHandler);
    }



    /**
     * Asks the opcode API whether an account is blocked by its available limit. SUCCESS enables
     * submit. Any other status disables it and shows the server message in a limit alert. A
     * network error leaves submit as it was.
     */
    void checkAvailableLimitBlock(String USERNAME, String ACCOUNT_NUMBER)
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try
        {
            dataObject.put("USERNAME", USERNAME);
            dataObject.put("ACCOUNT_NUMBER", ACCOUNT_NUMBER);
            jsonObject.put("opcode", "checkAvailableLimitBlock");
            jsonObject.put("authToken", PreferenceStore.getInstance().getAuthToken(getContext()));
            jsonObject.put("ACCOUNT_NUMBER", ACCOUNT_NUMBER);
            jsonObject.put("data", dataObject);
        }
        catch (JSONException e)
        {
        }

        Request<JSONObject> jsObjRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Log.e(TAG, "onResponse = " + response.toString());

                        try
                        {
                            String status = response.getString("status");
                            if (status.equals("SUCCESS"))
                            {
                                if (submit != null)
                                {
                                    submit.setEnabled(true);
                                    submit.setBackgroundResource(R.drawable.background_button);
                                }
                            }
                            else
                            {
                                String message = response.getString("message");
                                if (submit != null)
                                {
                                    submit.setEnabled(false);
                                    // Paints the button with a fixed flat color instead of its
                                    // drawable, so the blocked state looks different.
                                    submit.setBackgroundColor(Color.parseColor("#808080"));
                                }
                                XmwUtils xu = new XmwUtils();
                                xu.showLimitBlockAlert(message, activity);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });

        // Volley timeout of 60 s with one retry and a backoff multiplier of 1. The retry's timeout
        // grows to 60 + 60 × 1 = 120 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        jsObjRequest.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(jsObjRequest);
    }


    /**
     * Runs the overdue check for the value passed in, which OverdueReceiver supplies as the chosen
     * registry ID. Customer accounts are loaded only when the check returns SUCCESS. Any other
     * status disables submit and shows an overdue alert. A network error only shows a toast.
     */
    void checkOverdueBlock(String USERNAME)
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try
        {
            dataObject.put("USERNAME", USERNAME);
            jsonObject.put("opcode", "checkOverdueBlock");
            jsonObject.put("authToken", PreferenceStore.getInstance().getAuthToken(getContext()));
            jsonObject.put("data", dataObject);

        }
        catch (JSONException e)
        {
        }

        Request<JSONObject> jsObjRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Log.e(TAG, "onResponse = " + response.toString());

                        try
                        {
                            String status = response.getString("status");
                            if (status.equals("SUCCESS"))
                            {
                                // The account list for this registry is built only after the
                                // overdue check passes.
                                setCustomerAccount(USERNAME);
                                if (submit != null)
                                {
                                    submit.setEnabled(true);
                                    submit.setBackgroundResource(R.drawable.background_button);
                                }
                            }
                            else
                            {
                                String message = response.getString("message");
                                if (submit != null)
                                {
                                    submit.setEnabled(false);
                                    submit.setBackgroundColor(Color.parseColor("#808080"));
                                }
                                XmwUtils xu = new XmwUtils();
                                xu.showOverdueBlockAlert(message, activity);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                XMWToast.makeText(activity, "Unable to load customer accounts. Please try again.", Toast.LENGTH_LONG).show();
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        jsObjRequest.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(jsObjRequest);
    }


    /**
     * Fetches the registries and accounts visible to the logged-in user's roles and caches them in
     * ListScreenState. Without a network connection nothing is sent and the registry dropdown is
     * not refilled.
     */
    void getNonTSI_Accounts()
    {
        PreferenceStore ps = PreferenceStore.getInstance();

        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("opcode", "role_based_registry_ids_accounts");
            jsonObject.put("authToken", ps.getAuthToken(activity));
            ClientVariable cv = ClientVariable.getInstance(ClientVariable.currentModuleContext());
            String username = cv.getCLIENT_USER_LOGIN().getUserName();
            ArrayList<String> rolesAccess = AppUtils.getLevelWiseRoles();
            JSONArray jsonArray = new JSONArray();
            for (int k = 0; k < rolesAccess.size(); k++)
            {
                jsonArray.put(rolesAccess.get(k));
            }

            JSONObject userDetails = new JSONObject();
            userDetails.put("username", username);
            userDetails.put("roles", jsonArray);
            jsonObject.put("userdetails", userDetails);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


        if (ConnectivityUtil.isNetworkConnected(activity))
        {
            XMWProgressDialog dialog = AppUtils.showProgressDialog(activity);
            // the auth token is left out of the log
            Log.e(TAG, "getNonTSI_Accounts(): -Request Payload = " + jsonObject.optJSONObject("userdetails"));

            Request<JSONObject> jsObjRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            AppUtils.dismissProgressDialog(dialog);
                            Log.e(TAG, "onResponse = " + response.toString());
                            try
                            {
                                // Each customer becomes a group item [registry_id, customer_name]
                                // plus a child list under "BUSINESS_VERTICAL_" and the ID. For
                                // example, registry R1 named Name1 with account C9 in group W
                                // gives group item [R1, Name1] and child [C9, C9-W] under
                                // BUSINESS_VERTICAL_R1.
                                if (response.has("customers"))
                                {
                                    JSONArray jsonArray = response.getJSONArray("customers");

                                    List<ArrayList<String>> groupItems = new ArrayList<ArrayList<String>>();
                                    HashMap<String, ArrayList<ArrayList<String>>> groupChildren = new HashMap<String, ArrayList<ArrayList<String>>>();
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject jObject = jsonArray.getJSONObject(i);
                                        String registryId = jObject.getString("registry_id");
                                        ArrayList<String> reqObj1 = new ArrayList<String>();
                                        reqObj1.add(jObject.getString("registry_id"));
                                        reqObj1.add(jObject.getString("customer_name"));
                                        groupItems.add(reqObj1);
                                        String groupId = "BUSINESS_VERTICAL_" + registryId;
                                        JSONArray jsonArrayAccounts = jObject.getJSONArray("accounts");

                                        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
                                        for (int j = 0; j < jsonArrayAccounts.length(); j++)
                                        {
                                            JSONObject jAObject = jsonArrayAccounts.getJSONObject(j);
                                            String custNo = jAObject.getString("customer_number");
                                            String buGroup = jAObject.getString("bu_group");
                                            ArrayList<String> reqObj2 = new ArrayList<String>();
                                            reqObj2.add(custNo);
                                            reqObj2.add(custNo + "-" + buGroup);
                                            list.add(reqObj2);
                                        }
                                        groupChildren.put(groupId, list);
                                    }
                                    // The cache is written only after the whole array parses. A
                                    // JSONException part-way through leaves the earlier cached
                                    // data in place.
                                    ListScreenState.getInstance().setGroupChildren(groupChildren);
                                    ListScreenState.getInstance().setGroupItems(groupItems);
                                }

                                // The unfiltered list has the same shape but goes into the
                                // separate child map and child items of ListScreenState.
                                if (response.has("customers_unfiltered"))
                                {
                                    JSONArray jsonArray = response.getJSONArray("customers_unfiltered");

                                    List<ArrayList<String>> groupItems = new ArrayList<ArrayList<String>>();
                                    HashMap<String, ArrayList<ArrayList<String>>> groupChildren = new HashMap<String, ArrayList<ArrayList<String>>>();
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject jObject = jsonArray.getJSONObject(i);
                                        String registryId = jObject.getString("registry_id");
                                        ArrayList<String> reqObj1 = new ArrayList<String>();
                                        reqObj1.add(jObject.getString("registry_id"));
                                        reqObj1.add(jObject.getString("customer_name"));
                                        groupItems.add(reqObj1);
                                        String groupId = "BUSINESS_VERTICAL_" + registryId;
                                        JSONArray jsonArrayAccounts = jObject.getJSONArray("accounts");

                                        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
                                        for (int j = 0; j < jsonArrayAccounts.length(); j++)
                                        {
                                            JSONObject jAObject = jsonArrayAccounts.getJSONObject(j);
                                            String custNo = jAObject.getString("customer_number");
                                            String buGroup = jAObject.getString("bu_group");
                                            ArrayList<String> reqObj2 = new ArrayList<String>();
                                            reqObj2.add(custNo);
                                            reqObj2.add(custNo + "-" + buGroup);
                                            list.add(reqObj2);
                                        }
                                        groupChildren.put(groupId, list);
                                    }
                                    ListScreenState.getInstance().setChildMap(groupChildren);
                                    ListScreenState.getInstance().setChildItems(groupItems);
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            // Runs after a parse error too, so the dropdown is refilled from
                            // whatever the cache holds.
                            initializeFiltersWithNonTSIData();
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    AppUtils.dismissProgressDialog(dialog);
                }
            });
            // No retries: a timed-out request after 60 s only dismisses the dialog.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            jsObjRequest.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsObjRequest);
        }
    }


    /**
     * Fills the registry dropdown from the cached groups with "Select Registry ID" first. Each
     * entry is keyed by registry ID and labelled "id-name", for example key R1 with label
     * R1-Name1. A null or empty cache leaves the dropdown unchanged.
     */
    void initializeFiltersWithNonTSIData()
    {
        List<ArrayList<String>> groupItems = ListScreenState.getInstance().getGroupItems();
        if (groupItems != null && groupItems.size() > 0)
        {
            String[] newSetValues = new String[groupItems.size() + 1];
            String[] newSetKeys = new String[groupItems.size() + 1];

            int i = 0;

            newSetValues[i] = "Select Registry ID";
            newSetKeys[i] = "Select Registry ID";

            i = i + 1;
            for (ArrayList<String> value : groupItems)
            {
                newSetValues[i] = value.get(0) + "-" + value.get(1);
                newSetKeys[i] = value.get(0);
                i++;
            }
            regId.configureAgain(activity, newSetValues, newSetKeys, false);
        }

    }


    /**
     * Inflates the base form, then takes the FILE_ATTACHMENT element, its label text and the
     * button tagged "NEXT". The accepted MIME list is split on "$", escaped because "$" is a regex
     * anchor.
     */
    @Override
    public void inflateScreen(View v)
    {

        super.inflateScreen(v);

        drateTorElementAttachment = drateTor.getElements().get("FILE_ATTACHMENT");
        attachmentDisplayText = drateTorElementAttachment.getDisplayText();


        submit = (XMWButton) v.findViewWithTag("NEXT");

        String mimeTypes = (String) drateTorElementAttachment.getSearchMap().get("ACCEPTED_MIME_TYPE");
        String[] mimeTypes1 = mimeTypes.split("\\$");

        // "jpg" anywhere wins and stops the loop. A "pdf" with no "jpg" sets 1. For example,
        // "pdf$jpg" ends at 0, "pdf$doc" gives 1, and a list with neither keeps 0.
        for (int i = 0; i < mimeTypes1.length; i++)
        {
            if (mimeTypes1[i].equals("jpg"))
            {
                OptionType = 0;
                break;
            }
            else if (mimeTypes1[i].equals("pdf"))
            {
                OptionType = 1;
            }
        }
    }

    /**
     * Returns the stored auth token, which uploadFile sends as the "authToken" part.
     */
    @Override
    public String getAuthToken()
    {
        PreferenceStore sPref = PreferenceStore.getInstance();
        return sPref.getAuthToken(activity);
    }




    /**
     * Handles customer-account changes sent with action "Create_Order" while the fragment is
     * visible. The extra becomes accountNo. A real account starts the ship-to chain and the limit
     * check. The placeholder resets ship-to and bill-to.
     */
    class CreateOrderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("CustomReceiver2222", "onReceive22222222222222222222");
            if (isVisible())
            {
                // Events are compared at one-second resolution. The time is stored in the
                // singleton's subtitle before the check, so an ignored event still resets the
                // window. For example, a previous event at 10:00:00 and one at 10:00:01 differ by
                // 1, so the second is dropped. At 10:00:02 the difference is 2 and the event is
                // handled.
                String currentDateTimeString = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
                String getCurrentDateTime = singleTon.getSubtitle();


                singleTon.setSubtitle(currentDateTimeString);
                if (getCurrentDateTime != null)
                {
                    Log.e("CustomReceiver111111", "getCurrentDateTime not null..........");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    try
                    {
                        Date previousDate = simpleDateFormat.parse(getCurrentDateTime);
                        Date currentDate = simpleDateFormat.parse(currentDateTimeString);
                        long difference = currentDate.getTime() - previousDate.getTime();
                        long seconds = difference / 1000;
                        Log.e("######################", "diffSeconds.............................." + seconds);

                        if (seconds > 1)
                        {
                            if (intent.hasExtra("KEY_REG_ID"))
                            {
                                Bundle b = intent.getExtras();
                                String keyRegId = b.getString("KEY_REG_ID");
                                Log.e(TAG, "onReceive222222- keyRegId = " + keyRegId);
                                accountNo = keyRegId;
                                if (!keyRegId.equals("Select Customer Account"))
                                {
                                    networkCallShipTo();
                                    // The registry dropdown's selected value is sent as the
                                    // USERNAME field of the limit check.
                                    checkAvailableLimitBlock(regId.getSelectedValue(), accountNo);
                                }
                                else
                                {
                                    initialStateBillTo();
                                    initialStateShipTo();
                                }
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // With no earlier timestamp, the first event is always handled.
                    if (intent.hasExtra("KEY_REG_ID"))
                    {
                        Bundle b = intent.getExtras();
                        String keyRegId = b.getString("KEY_REG_ID");
                        Log.e(TAG, "onReceive222222- keyRegId = " + keyRegId);
                        accountNo = keyRegId;
                        if (!keyRegId.equals("Select Customer Account"))
                        {
                            networkCallShipTo();
                            checkAvailableLimitBlock(regId.getSelectedValue(), accountNo);
                        }
                        else
                        {
                            initialStateBillTo();
                            initialStateShipTo();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles registry changes sent with action "overdue" while the fragment is visible. A real
     * registry ID starts the overdue check, which loads accounts when it passes. The placeholder
     * resets accounts, ship-to and bill-to.
     */
    class OverdueReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("CustomReceiver111111", "onReceive111111111111");

            if (isVisible())
            {
                String currentDateTimeString = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
                // Uses the singleton's footer text as its own timestamp, separate from the other
                // receiver's subtitle, so the two debounce windows do not interfere.
                String getCurrentDateTime = singleTon.getFooterText();

                singleTon.setFooterText(currentDateTimeString);
                if (getCurrentDateTime != null)
                {
                    Log.e("CustomReceiver111111", "getCurrentDateTime not null..........");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    try
                    {
                        Date previousDate = simpleDateFormat.parse(getCurrentDateTime);
                        Date currentDate = simpleDateFormat.parse(currentDateTimeString);
                        long difference = currentDate.getTime() - previousDate.getTime();
                        long seconds = difference / 1000;
                        Log.e("######################", "diffSeconds.............................." + seconds);
                        if (seconds > 1)
                        {
                            if (intent.hasExtra("KEY_REG_ID"))
                            {
                                Bundle b = intent.getExtras();
                                String keyRegId = b.getString("KEY_REG_ID");
                                Log.e(TAG, "onReceive1111111111- keyRegId = " + keyRegId);
                                if (!keyRegId.equals("Select Registry ID"))
                                {
                                    checkOverdueBlock(keyRegId);
                                }
                                else
                                {
                                    initialStateCustomerAccount();
                                    initialStateBillTo();
                                    initialStateShipTo();
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.e("CustomReceiver111111", "getCurrentDateTime null............");
                    if (intent.hasExtra("KEY_REG_ID"))
                    {
                        Bundle b = intent.getExtras();
                        String keyRegId = b.getString("KEY_REG_ID");
                        Log.e(TAG, "onReceive1111111111- keyRegId = " + keyRegId);
                        if (!keyRegId.equals("Select Registry ID"))
                        {
                            checkOverdueBlock(keyRegId);
                        }
                        else
                        {
                            initialStateCustomerAccount();
                            initialStateBillTo();
                            initialStateShipTo();
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the account-change receiver through AppUtils and keeps the instance for
     * onDestroyView.
     */
    private void registerRexeiver()
    {
        CreateOrderReceiver receiver = new CreateOrderReceiver();
        IntentFilter intentFilter = new IntentFilter("Create_Order");
        AppUtils.registerNotExportedReceiver(activity, receiver, intentFilter);
        createOrderReceiver = receiver;
    }

    /**
     * Registers the registry-change receiver for action "overdue" and keeps the instance for
     * onDestroyView.
     */
    private void registerRexeiverOne()
    {
        OverdueReceiver receiver = new OverdueReceiver();
        IntentFilter intentFilter = new IntentFilter("overdue");
        AppUtils.registerNotExportedReceiver(activity, receiver, intentFilter);
        overdueReceiver = receiver;
    }

    /**
     * Unregisters both receivers and clears the fields, so a repeated call does nothing and the
     * next onCreateView registers a fresh pair.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (createOrderReceiver != null)
        {
            activity.unregisterReceiver(createOrderReceiver);
            createOrderReceiver = null;
        }
        if (overdueReceiver != null)
        {
            activity.unregisterReceiver(overdueReceiver);
            overdueReceiver = null;
        }
    }
}
