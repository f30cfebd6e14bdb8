/*
 * Acts as an invisible host for a file-upload chooser: as soon as its view is created, it asks
 * whether to take a photo, pick from the gallery or pick a PDF. Each choice records
 * attachmentOption and goes through grantPermissions. That method either starts the action at once
 * and removes this fragment, or requests storage and camera permissions with code 3 and waits for
 * the host to call getIntentFromOnRequestPermissionsResult. Gallery and PDF picks are started from
 * the activity, so their results return there, while photos are handed to the order form found by
 * tag. setFragmentTypeId must be called before the view is created, because the chooser reads the
 * option type then.
 */
package com.norbetix.polycab.employee.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

public class TransparentFragment extends Fragment {

  XMWActivity activity;
  /**
   * Survives the permission round trip so the chosen action can be resumed once the host reports
   * back.
   */
  int attachmentOption = 0;
  /**
   * Tag of the calling screen. The empty default matches no tag, so the photo path does nothing
   * and the gallery uses code 2.
   */
  String id = "";
  public static TransparentFragment newInstance() {
    TransparentFragment transparentFragment = new TransparentFragment();
    return transparentFragment;
  }
  /**
   * 0 shows all four choices, and any other value offers only PDF and Cancel.
   */
  int OptionType = 0;

  private void openDocument() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("application/pdf");
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try {
      // Started from the activity, so request code 17 comes back to the activity's
      // onActivityResult, not this fragment's.
      activity.startActivityForResult(intent, 17);
    } catch (ActivityNotFoundException ex) {
      // Shown when no installed app handles a PDF content request.
      Toast.makeText(getActivity(), "Please install a File Manager.",
              Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.transparent_fragment, null, false);
    // Must be set before selectImage, since every later path uses it, and the host has to be a
    // DashBoardActivity for this cast.
    activity = (DashBoardActivity) getActivity();
    selectImage();
    return view;
  }

  private String[] options;
  public void selectImage() {

    if (OptionType == 0){
      options = new String[]{"Take Photo", "Choose from Gallery","Choose pdf","Cancel"};
    }else {
      options = new String[]{"Choose pdf","Cancel"};
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("File Upload!");
    builder.setItems(options, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
        // Choices are matched by text rather than position because the two option sets place PDF
        // at different indexes: 2 in the full list and 0 in the short one.
        if (options[item].equals("Take Photo")) {
          attachmentOption = 0;   //TAKE PHOTO
          grantPermissions();
        } else if (options[item].equals("Choose from Gallery")) {
          attachmentOption = 1;   //GALLERY
          grantPermissions();
        } else if (options[item].equals("Choose pdf")) {
          attachmentOption = 2;   //PDF
          grantPermissions();
        } else if (options[item].equals("Cancel")) {
          dialog.dismiss();
          // Cancel is the only dialog choice that removes this fragment directly.
          removeCurrentFragments();
        }
      }
    });
    builder.show();
  }

  private void removeCurrentFragments() {
    AppUtils.removeFragmentByTag(activity, "TransparentFragment");
  }

  public void cameraTask(){
    // Only the SPA order form takes photos, so for any other caller id this does nothing.
    if (id.equals(XmwcsConstant.tagcreateOrderSPA)) {
      ((CreateOrderFormSPA) activity.getSupportFragmentManager().findFragmentByTag(XmwcsConstant.tagcreateOrderSPA)).cameraTask();
    }
  }

  public void getIntentFromOnRequestPermissionsResult(int requestCode){
    Log.e("Balance Confirmation", "getIntentFromOnRequestPermissionsResult- attachmentOption...."+attachmentOption);
    // Only code 3 is handled, matching requestPermissions below. The gallery result code follows
    // the same rule as in grantPermissions, and the host removes this fragment afterwards.
    switch (requestCode) {
      case 3:
        if (attachmentOption == 0) {
          cameraTask();
        } else if (attachmentOption == 2) {
          openDocument();
        }else{
          // Reached for any attachmentOption other than 0 and 2, in practice the gallery choice.
          // The SPA order form gets code 15, and every other caller gets code 2.
          Intent pictureActionIntent = new Intent(
                  Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          if (id.equals(XmwcsConstant.tagcreateOrderSPA)) {
            activity.startActivityForResult(pictureActionIntent, 15);
          } else
            activity.startActivityForResult(pictureActionIntent, 2);
        }
        break;
      default:
        break;
    }
  }

  public void grantPermissions() {
    // checkSelfPermission returns 0 for granted and -1 for denied. The sum therefore equals
    // PERMISSION_GRANTED (0) only when all three are granted, and one denial gives -1.
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
            + ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
              Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
              Manifest.permission.CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
              Manifest.permission.READ_EXTERNAL_STORAGE)) {
        // Both branches request the same three permissions with code 3, the only code
        // getIntentFromOnRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE }, 3);
      } else {
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE }, 3);
      }
    }else{
      if (attachmentOption == 0) {
        cameraTask();
      } else if (attachmentOption == 2) {
        openDocument();
      }else{
        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (id.equals(XmwcsConstant.tagcreateOrderSPA)) {
          activity.startActivityForResult(pictureActionIntent,15);
        }else
          activity.startActivityForResult(pictureActionIntent, 2);
      }
      // The fragment is removed at once only on this path. After a permission request it stays
      // until the host removes it.
      removeCurrentFragments();
    }
  }

  /**
   * Sets the caller tag and option type that selectImage and the result paths read.
   */
  public  void setFragmentTypeId(String fragmentTag,int optionType) {
    id = fragmentTag;
    OptionType = optionType;
  }
}
