/*
 * Shows an image in a cancelable, untitled dialog built from the dialog_image_popup layout, and
 * loads it with Glide from either a URL string or a local file Uri. Each constructor fills only
 * one source field, and the caller picks the matching method: showDialog reads the URL and
 * showDialogUri reads the Uri. When the chosen source is missing, the image area turns white and
 * the no-preview text is shown instead.
 */
package com.norbetix.xmw.customcomponents;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.XmwUtils;

import com.bumptech.glide.Glide;
import com.polycab.employee.R;

import java.io.File;

public class DialogImagePopUp {

    XMWActivity activity;
    String Url;
    Uri fileUri;

    /**
     * Leaves fileUri null, so only showDialog has a source to load.
     */
    public DialogImagePopUp(XMWActivity activity, String url) {
        this.activity = activity;
        Url = url;
    }
    /**
     * Leaves Url null, so calling showDialog on this instance always takes the no-preview branch.
     */
    public DialogImagePopUp(XMWActivity activity, Uri fileUri) {
        this.activity = activity;
        this.fileUri = fileUri;
    }

    public void showDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_image_popup);

        ImageView image_popup = dialog.findViewById(R.id.image_popup);

        dialog.getWindow().getAttributes().windowAnimations = R.style.animationdialog;

        TextView no_preview_txt = dialog.findViewById(R.id.no_preview_txt);
        // Null and empty strings both count as no image, because equalsIgnoreCase against an empty
        // string matches only an empty string.
        if (Url != null && !Url.equalsIgnoreCase("")) {
            Glide.with(activity).load(Url).into(image_popup);
            no_preview_txt.setVisibility(View.GONE);
        } else {
            image_popup.setBackgroundColor(activity.getResources().getColor(R.color.white));
            no_preview_txt.setVisibility(View.VISIBLE);
        }

        dialog.show();
    }

    public void showDialogUri() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_image_popup);
        // Unlike showDialog, this fixes the image at full width and at a height of 400 dp
        // converted to pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,XmwUtils.dpToPx(400));

        ImageView image_popup = dialog.findViewById(R.id.image_popup);
        image_popup.setLayoutParams(params);
        dialog.getWindow().getAttributes().windowAnimations = R.style.animationdialog;

        TextView no_preview_txt = dialog.findViewById(R.id.no_preview_txt);
        if (fileUri != null) {

            // Only the Uri's path part is used, turned into a File, so the Uri has to name a file
            // on local storage.
            Glide.with(activity).load(new File(fileUri.getPath())).into(image_popup);
            no_preview_txt.setVisibility(View.GONE);
        } else {
            image_popup.setBackgroundColor(activity.getResources().getColor(R.color.white));
            no_preview_txt.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }
}
