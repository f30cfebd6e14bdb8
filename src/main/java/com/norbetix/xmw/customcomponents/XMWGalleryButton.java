/*
 * A themed button that, when built with an Activity, asks the user to pick an image from the
 * device gallery or to take one with the camera. The gallery path queries MediaStore for all
 * external images and shows their thumbnails in a full-screen grid through GallImageAdapter. The
 * camera path shows a full-screen dialog with a capture button above a Preview surface. Preview
 * opens the camera when its surface appears and releases it when the surface goes away. The
 * capture button calls takePicture, and the jpeg callback writes the bytes to a DCIM file and
 * restarts the preview. setError shakes the button and shows the message as a toast.
 */
package com.norbetix.xmw.customcomponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class XMWGalleryButton extends Button {

    /**
     * Set only by the Activity constructor; openCamera and showGalleryDialog both build their
     * dialogs from it.
     */
    Activity activity;

    public XMWGalleryButton(final Activity activity) {
        super(activity);
        this.activity = activity;

        // The minimum height is given in pixels, while the text size below is in dip.
        setMinimumHeight(35);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        setBackgroundResource(R.drawable.theme_button);
        setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both dialog buttons and branches on which: positive opens
                // the gallery grid, negative opens the camera.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            showGalleryDialog();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            openCamera();
                        }
                    }
                };
                AlertDialog dialog = new XMWDialog(activity);
                dialog.setTitle(getResources().getString(R.string.gallerybutton_choose));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.gallerybutton_option1), listener);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.gallerybutton_option2), listener);
                dialog.show();
            }
        });
    }

    /**
     * Applies the same styling but installs no click listener and leaves activity unset, so the
     * chooser dialog is reached only through the Activity constructor.
     */
    public XMWGalleryButton(Context context) {
        super(context);

        setMinimumHeight(35);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        setBackgroundResource(R.drawable.theme_button);
        setTypeface(XmwUtils.getRobotoTypeface(context, 1));
    }

    private void openCamera() {
        AlertDialog dialog = new XMWDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        LinearLayout layout = new XMWLinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The camera is opened only once this view's surface is created after the dialog shows, so
        // preview.camera can still be null when the button is pressed.
        final Preview preview = new Preview(activity);

        Button button = new XMWButton(activity);
        button.setText(activity.getResources().getString(R.string.gallerybutton_option2));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the capture if the camera is not open, either because the surface is not
                // ready yet or because Camera.open failed.
                if (preview.camera != null) {
                    try {
                        // A capture failure surfaces as a RuntimeException and is only logged. The
                        // shutter and raw callbacks do nothing, and jpegCallback saves the image.
                        preview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The button is added first, so the vertical layout places it above the preview.
        layout.addView(button);
        layout.addView(preview);

        dialog.setView(layout);
        dialog.show();
    }


    /**
     * An empty shutter callback.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    /**
     * An empty raw-data callback; only the JPEG data is stored.
     */
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            FileOutputStream outStream = null;

            try {
                // Creates the DCIM folder under external storage if it is missing, before any file
                // is opened in it.
                File folder = new File(String.format(Environment.getExternalStorageDirectory() + "/DCIM"));

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // Each picture is named from the current time in milliseconds, for example
                // DCIM/123456789.jpg, so successive shots get distinct names unless they fall in
                // the same millisecond.
                File jpgFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/" + System.currentTimeMillis() + ".jpg");
                outStream = new FileOutputStream(jpgFile);
                outStream.write(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The preview stops when a picture is taken, so it is restarted here to allow another
            // shot.
            camera.startPreview();
        }
    };


    /**
     * A camera preview surface whose camera field is owned by the surface lifecycle: it is opened
     * in surfaceCreated, configured in surfaceChanged and released in surfaceDestroyed.
     */
    public class Preview extends SurfaceView implements SurfaceHolder.Callback {

        SurfaceHolder mHolder;
        public Camera camera;

        Preview(Context context) {
            super(context);
            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(this);
            // This legacy surface type was required for camera preview on older platform levels
            // and is ignored on newer ones.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // If Camera.open failed, there is nothing to configure.
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // Uses the first supported preview size whatever the surface's w and h are. The list
            // is raw, so the element is cast.
            Camera.Size size = (Camera.Size) supportedPreviewSizes.get(0);
            parameters.setPreviewSize(size.width, size.height);
            parameters.set("orientation", "portrait");
            camera.setParameters(parameters);
            camera.startPreview();
        }

        public void surfaceCreated(SurfaceHolder holder) {

            try {
                // If opening throws, the exception is logged and camera stays null, so the next
                // try block also fails and is logged.
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.setPreviewDisplay(holder);

                // Redraws this view on every preview frame.
                camera.setPreviewCallback(new Camera.PreviewCallback() {

                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        invalidate();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Surface will be destroyed when we return, so stop the preview and release the camera.
            if (camera != null) {
                // Order matters: stop frames, drop the callback, then release. Setting camera to
                // null makes later null checks skip a released camera.
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }


    /**
     * Maps grid positions to rows of a cursor that all getView calls share; each call moves the
     * cursor before reading it.
     */
    public class GallImageAdapter extends BaseAdapter {
        int imageBackground;
        private Context mContext;
        private int columnIndex;
        public Cursor cursor;

        public GallImageAdapter(Context c, Cursor cursor, int columnIndex) {
            this.mContext = c;
            this.columnIndex = columnIndex;
            this.cursor = cursor;
        }

        public int getCount() {
            // The grid shows one cell per cursor row, so the cursor must not be null.
            return cursor.getCount();
        }

        public Object getItem(int position) {
            // The position itself stands in for both the item and its id.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new ImageView is built on every call; convertView is not used.
            ImageView imageView = new ImageView(mContext);
            cursor.moveToPosition(position);
            int imageID = cursor.getInt(columnIndex);


            // For example, id 42 becomes the media URI ending in "/42". The text after the last
            // slash is then parsed back to 42, so imageID keeps its value.
            Uri myUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(imageID));
            String str = myUri.toString();
            int slashIndex = str.lastIndexOf("/");
            int length = str.length();

            imageID = Integer.parseInt(str.substring(slashIndex + 1, length));

            // Fetches the MINI_KIND thumbnail for that image id synchronously on the calling
            // thread.
            imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), imageID, MediaStore.Images.Thumbnails.MINI_KIND, null));
            // Each cell is fixed at 100 by 100 pixels, and FIT_XY stretches the thumbnail to fill
            // it.
            imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding(5, 5, 5, 5);

            return imageView;
        }
    }


    private void showGalleryDialog() {
        AlertDialog dialog = new XMWDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setTitle(getResources().getString(R.string.gallerybutton_choose));
        GridView gv = new GridView(activity);
        gv.setNumColumns(GridView.AUTO_FIT);
        gv.setVerticalSpacing(0);
        gv.setFastScrollEnabled(true);
        dialog.setView(gv);
        // Five columns are requested, but the adapter reads only _ID.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE};

        // A managed query ties the cursor's lifecycle to the activity. With no selection and no
        // sort order, all external images come back in the provider's default order.
        Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // This throws IllegalArgumentException if _ID is not among the cursor's columns.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        gv.setAdapter(new GallImageAdapter(activity, cursor, columnIndex));
        dialog.show();
    }

    @Override
    public void setError(CharSequence error) {
        // Clearing and then requesting focus moves focus back onto this button before it shakes.
        clearFocus();
        requestFocus();
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        XmwUtils utils = new XmwUtils();
        // error.toString() means a null error throws here, unlike XMWLabel, which ignores null.
        utils.showToast(getContext(), error.toString());
    }
}
