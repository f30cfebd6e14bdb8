/*
 * Builds a labelled form field whose text box can be filled by scanning a barcode through the
 * ZXing integration, started from the host fragment. The constructor tags the view, then
 * drawComponent adds a label and a row that holds an edit text and a camera button. The edit text
 * is tagged with the field tag plus '_XMWEditText', and getBarcodeText uses that tag to find it
 * again. Tapping the button checks camera permission, records that edit-text tag in a static
 * shared by every instance, and starts the scan. getCurrentBarcodeScanContext returns the recorded
 * tag to any caller.
 */
package com.norbetix.xmw.customcomponents;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util2.XmwUtils;

import com.polycab.employee.R;

public class XMWBarcodeEditText extends LinearLayout {

    /**
     * Holds the edit-text tag of the field whose scan started last; it is empty until a scan
     * starts and is overwritten by each later tap on any instance.
     */
    static String g_barCodeFieldTagInContext = "";
    XMWActivity context;
    String tag, labelText, searchBy,masterValueMapping;
    boolean optional;
    Object attachData;
    XMWFragment fragment;
    XMWLinearLayout mainLayout;


    public XMWBarcodeEditText(XMWActivity context1, XMWFragment fragment, String tag1, String labelText1, boolean optional1, XMWLinearLayout mainLayout1,String searchBy1,String masterValueMapping) {
        super(context1);
        context = context1;
        this.fragment = fragment;
        tag = tag1;
        labelText = labelText1;
        optional = optional1;
        mainLayout = mainLayout1;
        searchBy = searchBy1;
        this.masterValueMapping = masterValueMapping;
        setTag(tag);

        drawComponent();
    }


    public void drawComponent() {
        try {
            Log.d("XMWBarcodeEditText", "drawComponent()");
            Log.d("XMWBarcodeEditText", "Element id = " + tag);

            XMWLabel label = new XMWLabel(context);
            // Required fields get a leading asterisk on the label.
            if (optional == false) {
                label.setText("*" + labelText);
            } else {
                label.setText(labelText);
            }

            // This view never sets an orientation, so it stays a horizontal LinearLayout, and the
            // label and the input row, each at weight 1, split the width evenly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            label.setLayoutParams(layoutParams);

            this.addView(label);

            LinearLayout.LayoutParams barcodeLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);


            LinearLayout horizontalLayout = new LinearLayout(context);
            horizontalLayout.setLayoutParams(barcodeLayoutParams);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.BOTTOM);

            XMWEditText editText = new XMWEditText(context);
            // Weight 5 against the camera button's weight 1 gives the edit text five sixths of the
            // row width.
            LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 5);
            editText.setLayoutParams(editTextLayoutParams);
            editText.setTag(tag + "_XMWEditText");

            XMWButton cameraBtn = new XMWButton(context);
            cameraBtn.setTag("Barcode_scan");
            cameraBtn.setBackgroundResource(R.drawable.xmw_camera1);
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams camBtnLayoutParams = new LinearLayout.LayoutParams((int)0, LayoutParams.WRAP_CONTENT,1);
            cameraBtn.setLayoutParams(camBtnLayoutParams);
            cameraBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            horizontalLayout.addView(editText);
            horizontalLayout.addView(cameraBtn);

            this.addView(horizontalLayout);

            cameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without camera permission the tap only requests it; the scan starts on a
                    // later tap, once permission has been granted.
                    if (checkCameraPermission()) {

                        g_barCodeFieldTagInContext = tag + "_XMWEditText";

                        // Scans start only through a fragment, so a field built with a null
                        // fragment just logs and does nothing.
                        if(fragment!=null){
                            com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(fragment).initiateScan();
                        }
                        else{
                            Log.d("XMWBarcodeEditText","Fragment is null");
                        }
                    }else {
                        if (!checkCameraPermission())
                            requestCameraPermission();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean checkCameraPermission() {

        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            return false;

        }
    }

    private void requestCameraPermission() {

        // Request code 0 is the value the host activity's permission result callback will receive.
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA},0);

    }


    public Object getAttachData() {
        return attachData;
    }

    public String getBarcodeText() {

        // Searches this view's children for the tagged edit text and returns an empty string if
        // drawComponent failed before adding it.
        XMWEditText editText = findViewWithTag(tag + "_XMWEditText");
        if (editText != null) {
            return editText.getText().toString();
        }else return "";
    }


    public void setAttachData(Object attachData) {
        this.attachData = attachData;
    }


    public void setError(CharSequence error) {

        clearFocus();
        requestFocus();
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
        // Shakes the whole field every time, but shows the message as a toast only when it is
        // non-null and non-empty.
        if (error != null && error.length()>0)new XmwUtils().showToast(context, error.toString());
    }

    public static String getCurrentBarcodeScanContext() {

        return g_barCodeFieldTagInContext;
    }


}
