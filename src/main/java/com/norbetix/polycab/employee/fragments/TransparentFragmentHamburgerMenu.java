/*
 * Shows an "Add Photo!" chooser as soon as its view is created, then opens either the host's
 * camera flow or the gallery picker. The chosen index is kept in attachmentOption and read after
 * the permission check. That check proceeds at once when storage and camera are already granted;
 * otherwise it resumes in getIntentFromOnRequestPermissionsResult when the host forwards request
 * code 10. Each path that starts a flow, and Cancel, then removes the fragment by its tag.
 */
package com.norbetix.polycab.employee.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

public class TransparentFragmentHamburgerMenu extends Fragment {

	public static TransparentFragmentHamburgerMenu newInstance
			() {
		return new TransparentFragmentHamburgerMenu();
	}

	private void removeCurrentFragments() {
		// Removal looks up this tag, so the fragment has to be added under the same name.
		AppUtils.removeFragmentByTag(activity, "TransparentFragmentHamburgerMenu");
	}
	XMWActivity activity;

	/**
	 * Requires the host to be a DashBoardActivity, as onCreateView does too.
	 */
	public void cameraTask() {
		((DashBoardActivity) activity).cameraTask();
	}

	/**
	 * Holds the chooser index: 0 is Take Photo and 1 is Choose from Gallery, so the default of 0
	 * means camera.
	 */
	int attachmentOption=0;
	/**
	 * Called by the host after a permission result; only request code 10 starts a flow. Option 0
	 * opens the camera, any other option opens the gallery picker with request code 9.
	 */
	public void getIntentFromOnRequestPermissionsResult(int requestCode)
	{
		Log.e("Balance Confirmation", "getIntentFromOnRequestPermissionsResult- attachmentOption...." + attachmentOption);
		if (requestCode == 10) {
			if (attachmentOption == 0) {
				cameraTask();
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, 9);
			}
			removeCurrentFragments();
		}
	}

	public void grantPermissions()
	{
		// Check storage and camera permissions
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
				ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// Both branches request the same two permissions with code 10; the result goes to the
			// host activity, which has to forward it here.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
					!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
			{
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA},
						10);
			}
			else
			{
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA},
						10);
			}
		}
		else
		{
			if (attachmentOption == 0) {
				cameraTask();
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The gallery result returns to the host activity with request code 9.
				activity.startActivityForResult(intent, 9);
			}
			// The fragment removes itself here; on the request path it does so once the permission
			// result has started the flow.
			removeCurrentFragments();
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.transparent_fragment, null, false);
		activity = (DashBoardActivity) getActivity();
		// The chooser opens as soon as the view is built, without any user action.
		selectImage();
		return view;
	}

	public void selectImage() {
		final CharSequence[] items = {"Take Photo", "Choose from Gallery",
				"Cancel"};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Stored before the permission check because the permission result handler reads
				// it later.
				attachmentOption = item;
				if (items[item].equals("Take Photo")) {
					grantPermissions();

				} else if (items[item].equals("Choose from Gallery")) {
					grantPermissions();
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
					removeCurrentFragments();
				}
			}
		});
		builder.show();
	}
}
