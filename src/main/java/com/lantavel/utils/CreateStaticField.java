/*
 * Resolves fixed folders under a little_ant directory on shared external storage, creating each
 * folder on first use, and returns it as a File.
 */
package com.lantavel.utils;

import android.os.Environment;

import java.io.File;

public class CreateStaticField {

	public static File getSaveFolder() {
		File file = new File(Environment.getExternalStorageDirectory(), "little_ant");
		if (!file.exists()) {
			// mkdirs also creates missing parents, so the subfolder getters below do not depend on
			// getSaveFolder having run first.
			file.mkdirs();
		}
		return file;
	}

	public static File getSaveImagesFolder() {
		File file = new File(Environment.getExternalStorageDirectory(), "little_ant/images/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getSaveAudiosFolder() {
		File file = new File(Environment.getExternalStorageDirectory(), "little_ant/audios/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getSaveVideoCacheFolder() {
		File file = new File(Environment.getExternalStorageDirectory(), "little_ant/videoCaches/");

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	public static File getSaveCloudFolder() {
		File file = new File(Environment.getExternalStorageDirectory(), "little_ant/antCloudFile/");

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

}
