package com.norbetix.xmw.viewDraw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Invisible fragment that asks where an attachment image comes from (camera or gallery) for one
 * attachments group of a form. The picked file goes to the form's setCameraImage or
 * setGalleryImage with the group's tag, and the fragment then removes itself.
 */
public class TransparentFragmentPickImage extends Fragment {

	private static final String TAG = "TransparentFragmentPickImage";
	private static final int REQUEST_CAMERA = 8;
	private static final int REQUEST_GALLERY = 9;
	private static final int REQUEST_CAMERA_PERMISSION = 10;

	XMWActivity activity;
	/**
	 * Id of the form that holds the attachments group; the form fragment is found by it.
	 */
	String drateTorId;
	/**
	 * Tag of the XMWMultipleAttachments group the image is for.
	 */
	String attachmentTag;
	/**
	 * File the camera writes into, kept until its result arrives.
	 */
	String cameraPath;

	public TransparentFragmentPickImage(String drateTorId, String attachmentTag) {
		this.drateTorId = drateTorId;
		this.attachmentTag = attachmentTag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.transparent_fragment, null, false);
		activity = (XMWActivity) getActivity();
		selectImage();
		return view;
	}

	public void selectImage() {
		final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// The answer comes back to onRequestPermissionsResult of this fragment.
						requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
					} else {
						cameraTask();
					}
				} else if (items[item].equals("Choose from Gallery")) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_GALLERY);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
					removeCurrentFragment();
				}
			}
		});
		builder.show();
	}

	/**
	 * Starts the camera writing into a new image file, whose path is kept for the result.
	 */
	public void cameraTask() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = AppUtils.createImageFile(1);
		if (imageFile != null) cameraPath = imageFile.getAbsolutePath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(activity, imageFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				cameraTask();
			} else {
				removeCurrentFragment();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			SimpleDrateTor form = findForm();
			if (form != null) {
				if (requestCode == REQUEST_CAMERA) {
					form.setCameraImage(attachmentTag, cameraPath);
				} else if (requestCode == REQUEST_GALLERY) {
					form.setGalleryImage(attachmentTag, copyToFile(data.getData()));
				}
			}
		}
		removeCurrentFragment();
	}

	/**
	 * The form fragment shown under this one whose form id is drateTorId, or null.
	 */
	private SimpleDrateTor findForm() {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SimpleDrateTor && drateTorId.equals(((SimpleDrateTor) fragment).getDrateTorId())) {
				return (SimpleDrateTor) fragment;
			}
		}
		return null;
	}

	/**
	 * Copies the picked image into the app's cache so the upload can read it as a file. Returns
	 * null when it cannot be read; setGalleryImage then reports the missing path.
	 */
	private String copyToFile(Uri uri) {
		if (uri == null) return null;
		File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "copyToFile", e);
			return null;
		}
	}

	private void removeCurrentFragment() {
		AppUtils.removeFragmentByTag(activity, "TransparentFragmentPickImage");
	}
}
