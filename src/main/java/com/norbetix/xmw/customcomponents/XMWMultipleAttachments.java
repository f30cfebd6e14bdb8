/*
 * Attachment field that lists added files as removable rows and collects their server references
 * for submission. Tapping the main section asks the registered listener to add a file while the
 * row count is under the limit. setFilePath adds a row tagged with the file path; tapping the row
 * previews the file, and its cross removes the row along with the reference at the same position.
 * setAddAttachmentClickListener must run before setFilePath, because it locates the row container.
 */
package com.norbetix.xmw.customcomponents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.form.FormElement;

import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.polycab.employee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class XMWMultipleAttachments extends LinearLayout {
    /**
     * Only the extensions are used, as substrings of a file path to detect Word documents.
     */
    HashMap<String, String> FileExtensionMap = new HashMap<String, String>() {
        {
            put("application/msword", ".doc");
            put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
        }
    };
    LinearLayout AddLayoutOfUploads;
    XMWActivity activity;
    /**
     * Attachment limit checked against the current row count; defaults to one file.
     */
    int MAX_ATTACHMENTS = 1;
    OnAddAttachmentClickListener mAddAttachmentClickListener;
    ImageView previewImage = null;
    boolean isOptional=true;
    ArrayList<String> fileReferences;
    FormElement formElement;

    /**
     * Picks one of three previews. A path containing a Word extension opens the server download
     * URL for fileName; otherwise openinPdf shares the local file through a FileProvider content
     * URI to a chooser, and anything else is shown in an image popup. For example,
     * "/x/report.docx" contains ".doc", so it takes the download route even if openinPdf is true.
     */
    private void previewAttachment(String file, String fileName, boolean openinPdf) {
        Uri imgUriCaptured = Uri.parse(file);
        boolean docMatch = false;
        for (String key : FileExtensionMap.keySet()) {
            if (file.contains(FileExtensionMap.get(key)))
                docMatch = true;
        }
        if (openinPdf && !docMatch) {
            File pdfFile = new File(imgUriCaptured.getPath());
            // The authority string must match a provider declared for this app; read permission is
            // granted on the intent so the chosen viewer can open the content URI.
            Uri path = FileProvider.getUriForFile(activity, "com.polycab.employee.provider", pdfFile);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(pdfIntent, "Open File");
            try {
                activity.startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "No application to Open file", Toast.LENGTH_LONG).show();
            }
        } else {
            if (docMatch) {
                // Word documents are opened from the server download URL
                String urlToOpen = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/xmwdwn?dtype=xmw&fname=" + fileName;
                Log.e("UrlToOpen", urlToOpen);
                Intent docIntent = new Intent(Intent.ACTION_VIEW);
                docIntent.setData(Uri.parse(urlToOpen));
                activity.startActivity(docIntent);
            } else {
                DialogImagePopUp cdd = new DialogImagePopUp(activity, imgUriCaptured);
                cdd.showDialogUri();
            }
        }
    }

    /**
     * Removes the first row whose tag equals the path, and the reference at the same index. This
     * relies on rows and fileReferences being in the same order, and every row must carry a tag.
     */
    private void removeView(String filepath) {
        int childCount = AddLayoutOfUploads.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = AddLayoutOfUploads.getChildAt(i);
            String tag = view.getTag().toString();
            if (tag.equals(filepath)) {
                AddLayoutOfUploads.removeView(view);
                fileReferences.remove(i);
                break;
            }
        }
    }

    public XMWMultipleAttachments(Context context) {
        super(context);
    }

    public XMWMultipleAttachments(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMWMultipleAttachments(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XMWMultipleAttachments(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FormElement getFormElement() {
        return formElement;
    }

    /**
     * The row count doubles as the number of attachments for the limit check.
     */
    public int getItemIndex() {
        return AddLayoutOfUploads.getChildCount();
    }

    public int getMAX_ATTACHMENTS() {
        return MAX_ATTACHMENTS;
    }

    public ArrayList getServerReferences() {
        return fileReferences;
    }

    /**
     * Joins the non-null references with commas, skipping nulls without leaving empty slots. For
     * example, ["a", null, "b"] gives "a,b", and an empty or missing list gives "".
     */
    public String getValueSubmit() {
        StringBuilder sb = new StringBuilder();
        String sep = "";
        if (fileReferences != null && fileReferences.size() > 0) {
            for (int i = 0; i < fileReferences.size(); i++) {
                if (fileReferences.get(i) != null) {
                    sb.append(sep).append(fileReferences.get(i));
                    sep = ",";
                }
            }
        }
        return sb.toString();
    }

    public boolean isOptional() {
        return isOptional;
    }

    /**
     * Also binds the upload container; if no main_section child exists, no click handler is set
     * and the container stays unset.
     */
    public void setAddAttachmentClickListener(OnAddAttachmentClickListener l) {
        mAddAttachmentClickListener = l;
        final View mainItem = findViewById(R.id.main_section);
        if (mainItem != null) {
            AddLayoutOfUploads = (LinearLayout) findViewById(R.id.uploaded_Lay);
            mainItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddAttachmentClickListener != null) {
                        // With a limit of 1 and one row already present, the listener is not
                        // called and a message is shown instead.
                        if (getItemIndex() < getMAX_ATTACHMENTS()) {
                            mAddAttachmentClickListener.onClick(XMWMultipleAttachments.this, mainItem, 1);
                        } else {
                            ClientConstants.XMW_UTIL.showMessage("Only " + getMAX_ATTACHMENTS() + " attachment allowed.", activity);
                        }
                    }
                }
            });
        }
    }

    public void setContext(XMWActivity xmwActivity) {
        activity = xmwActivity;
    }

    /**
     * Inflates one row showing the size text followed by the status in grey. The row is tagged
     * with filepath so that removeView can find it later.
     */
    public void setFilePath(String fileSizeTV, String statusTV, final String filepath, final String fileName, final boolean openinPdf) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_multiple_attachment_name, null);
        TextView textview = (TextView) view.findViewById(R.id.file_name);
        ImageView cross = (ImageView) view.findViewById(R.id.icon_cross);
        cross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(filepath);
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previewAttachment(filepath, fileName, openinPdf);
            }
        });
        textview.setText(Html.fromHtml(fileSizeTV + "<font color=\"#A4A4A4\">" + statusTV + "</font>"));
        view.setTag(filepath);
        AddLayoutOfUploads.addView(view);
    }

    public void setFormElement(FormElement formElement) {
        this.formElement = formElement;
    }

    public void setMAX_ATTACHMENTS(int mAX_ATTACHMENTS) {
        MAX_ATTACHMENTS = mAX_ATTACHMENTS;
    }

    public void setOptional(boolean optional) {
        isOptional = optional;
        findViewById(R.id.header);
    }

    /**
     * References are appended in call order; idx only acts as a gate, so a value of 0 or less adds
     * nothing but still creates the list.
     */
    public void setServerReference(int idx, String ref) {
        if (fileReferences == null)
            fileReferences = new ArrayList<String>();
        if (idx > 0)
            fileReferences.add(ref);
    }

    public interface OnAddAttachmentClickListener {
        void onClick(XMWMultipleAttachments mMultipleAttachmentCompont, View currentItem, int pos);
    }
}
