/*
 * Lists storage volumes as StorageEntry items, using a different strategy for each API level. From
 * Lollipop on, it keeps the mounted volumes reported by StorageUtils and marks the one at the
 * default path DEFAULT and the rest REMOVABLE. On KitKat a similar scan can redirect each volume
 * to the app's own files directory. Older devices intersect /proc/mounts with vold.fstab and drop
 * duplicate mounts by a content fingerprint.
 */
package com.ixrovel.android.explorer.storage;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.SdcardType;
import com.ixrovel.android.explorer.model.StorageEntry;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang.StringUtils;

public final class SdcardScanner {
	public static List<StorageEntry> listStorageVolumes(Context context, boolean justDefault, boolean onlyWritable) {
		List<StorageEntry> storages;
		if (DisplayUtils.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
			List<File> files = StorageUtils.listStorageFiles(context);
			storages = new ArrayList<>();
			for (File volume : files) {
				boolean defaultVolume = StringUtils.equals(volume.getAbsolutePath(), StorageUtils.getDefaultPath());
				SdcardType type = defaultVolume ? SdcardType.DEFAULT : SdcardType.REMOVABLE;
				// The filter runs before the mount check, so a skipped volume never has its state
				// read.
				if (justDefault && type != SdcardType.DEFAULT) {
					continue;
				}
                String volumeState = StorageUtils.getVolumeState(volume);
				// Both the mounted and mounted_ro states are kept, and any other state, null
				// included, drops the volume.
				if (StringUtils.equals(volumeState, "mounted") || StringUtils.equals(volumeState, "mounted_ro")) {
					storages.add(new StorageEntry(new ExplorerDocumentEntry(volume), type));
				}
			}
        } else if (DisplayUtils.isAtLeast(Build.VERSION_CODES.KITKAT)) {
            storages = listStorageVolumesLegacy(context, onlyWritable);
        } else {
            storages = listStorageFallback(justDefault);
        }

		return storages;
	}

	/**
	 * Uses the same DEFAULT/REMOVABLE classification, but here the flag does not filter volumes;
	 * it rewrites each volume's path instead.
	 */
	private static List<StorageEntry> listStorageVolumesLegacy(Context context, boolean justDefault) {
        List<File> files = StorageUtils.listStorageFiles(context);
        List<StorageEntry> storages = new ArrayList<>();
        for (File volume : files) {
            boolean defaultVolume = StringUtils.equals(volume.getAbsolutePath(), StorageUtils.getDefaultPath());
            SdcardType type = defaultVolume ? SdcardType.DEFAULT : SdcardType.REMOVABLE;

            // This method is reached only below Lollipop, so the flag alone decides the rewrite:
            // for example, /storage/sdcard1 becomes /storage/sdcard1/Android/data/<package>/files.
            if (justDefault && !DisplayUtils.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                volume = new File(volume.getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files");
            }
            // The mount state is read for the possibly rewritten path.
            String volumeState = StorageUtils.getVolumeState(volume);
            if (StringUtils.equals(volumeState, "mounted") || StringUtils.equals(volumeState, "mounted_ro")) {
                storages.add(new StorageEntry(new ExplorerDocumentEntry(volume), type));
            }
        }
        return storages;
    }

	private static List<StorageEntry> listStorageFallback(boolean onlyDefault) {
		List<StorageEntry> storage = new ArrayList<>(10);

		// With onlyDefault set, the result is just the external storage directory, and the system
		// mount files are not read.
		if (onlyDefault) {
			storage.add(new StorageEntry(new ExplorerDocumentEntry(
                    StorageUtils.getExternalStorageDir()),
                    SdcardType.DEFAULT));
		} else {
			List<String> procMounts = readProcMounts();
			List<String> vdoldMounts = readVoldMounts();

			// remove all the proc mounts which are not part of the vdoldMounts list
			for (int i = 0; i < procMounts.size(); i++) {
				String procMount = procMounts.get(i);
				if (!vdoldMounts.contains(procMount)) {
					procMounts.remove(i);
					// Stepping the index back after a removal stops the next item from being
					// skipped, because remove shifts later items left.
					i--;
				}
			}

			List<String> used = new ArrayList<>(10);

			for (String mount : procMounts) {
				File temp = new File(mount);
				// Mounts that are missing, are not directories, or cannot be written are skipped.
				if (!temp.exists() || !temp.isDirectory() || !temp.canWrite()) continue;
				File[] files = temp.listFiles();
				// The fingerprint lists each child's name hash and length, so two mount points
				// with the same content produce equal strings and only the first is kept. Every
				// empty directory gives "[]", so only the first empty mount survives.
				String fingerprint = "[";
				if (files != null) {
					for (File file : files) {
						fingerprint += file.getName().hashCode() + ":" + file.length() + ", ";
					}
				}
				fingerprint += "]";
				if (!used.contains(fingerprint)) {
                    // The first accepted mount becomes DEFAULT and every later one REMOVABLE, so
                    // the order of /proc/mounts decides which is default.
                    SdcardType type = storage.isEmpty() ? SdcardType.DEFAULT : SdcardType.REMOVABLE;
					used.add(fingerprint);
					storage.add(new StorageEntry(new ExplorerDocumentEntry(temp), type));
				}
			}

			// Covers the case where every mount was dropped as unwritable, missing or a duplicate.
			if (storage.isEmpty()) {
				// At least we get the external storage dir
				storage.add(new StorageEntry(new ExplorerDocumentEntry(StorageUtils.getExternalStorageDir()), SdcardType.DEFAULT));
			}
		}
		return storage;
	}

	/**
	 * Scans the /system/etc/vold.fstab file and returns a list of paths mounted on device startup
	 *
	 * @return A list of paths mounted on device startup
	 */
	@NonNull
	private static List<String> readVoldMounts() {
		List<String> mounts = new ArrayList<>(10);
		File voldFile;
		Scanner scanner;

		// Both lists are seeded with /mnt/sdcard, so that path always survives the intersection.
		mounts.add("/mnt/sdcard");
		try {

			voldFile = new File("/system/etc/vold.fstab");

			if (voldFile.exists()) {
				scanner = new Scanner(voldFile);
				String line, mount;

				// Parse the vdoldFile
				while (scanner.hasNext()) {
					line = scanner.nextLine();
					// On a dev_mount line the third space-separated field is the mount point, and
					// anything from a colon onward is cut, for example "/mnt/sdcard:auto" becomes
					// "/mnt/sdcard". A line with fewer fields throws, which ends the scan.
					if (line.startsWith("dev_mount")) {
						mount = line.split(" ")[2];
						if (mount.contains(":")) mount = mount.substring(0, mount.indexOf(":"));
						// Avoids a second /mnt/sdcard entry next to the seeded one.
						if (!mount.equals("/mnt/sdcard")) mounts.add(mount);
					}
				}
			}
		} catch (Exception e) {
			// Any read or parse failure is logged, and the mounts found so far, which always
			// include /mnt/sdcard, are still returned.
			Log.e("ExternalStorage", "Failed to scan /system/etc/vold.fstab", e);
		}
		return mounts;
	}

	/**
	 * Reads the /proc/mounts file and returns the mount points of the vold block devices
	 *
	 * @return "/mnt/sdcard" followed by the mount points of the vold block devices
	 */
	@NonNull
	private static List<String> readProcMounts() {
		List<String> mounts = new ArrayList<>(10);
		File mountsFile;
		Scanner scanner;

		mounts.add("/mnt/sdcard");
		try {

			mountsFile = new File("/proc/mounts");
			if (mountsFile.exists()) {
				scanner = new Scanner(mountsFile);
				String line, mount;
				while (scanner.hasNext()) {
					line = scanner.nextLine();
					// Only vold block devices are counted, and the second field of such a line is
					// the mount point.
					if (line.startsWith("/dev/block/vold/")) {
						mount = line.split(" ")[1];
						if (!mount.equals("/mnt/sdcard")) {
							mounts.add(mount);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("ExternalStorage", "Failed to scan /proc/mounts", e);
		}
		return mounts;
	}
}
