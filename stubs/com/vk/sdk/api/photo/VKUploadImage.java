/*
 * Stand-in for the VK SDK before 1.6 (not served; later releases have another API): sign-in and
 * social network. Sign-in gives a local user and token at once; users.get answers that user;
 * every other request ends in onError, as on a device with no connection.
 */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VKUploadImage {

	private final Bitmap image;
	private final VKImageParameters parameters;

	public VKUploadImage(Bitmap image, VKImageParameters parameters) {
		this.image = image;
		this.parameters = parameters;
	}

	/** Writes the image to a temporary file, the form in which it is uploaded */
	public File getTmpFile() {
		try {
			File file = File.createTempFile("vk_upload", parameters.png ? ".png" : ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				image.compress(parameters.png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}
}
