package com.evmerio.Utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files on external storage. Relative paths are taken from getSDPATH(); paths may carry a
 * "file://" prefix. Copying or moving a file records its size in ImageUtils.imageSize, which the
 * callers store with the image row right after.
 */
public class FileUtils {
	private static FileUtils instance;

	public static synchronized FileUtils getInstance() {
		if (instance == null)
			instance = new FileUtils();
		return instance;
	}

	/** Root of external storage, ending in "/". */
	public String getSDPATH() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void createSDDir(String dirName) {
		new File(getSDPATH() + dirName).mkdirs();
	}

	public boolean isExist(String fileName) {
		return new File(getSDPATH() + fileName).exists();
	}

	/** Last path segment: "/a/b/c.jpg" gives "c.jpg". */
	public String getFileName(String path) {
		String local = localPath(path);
		return local.substring(local.lastIndexOf('/') + 1);
	}

	public void delFile(String path) {
		if (path == null)
			return;
		File file = new File(localPath(path));
		if (file.isFile())
			file.delete();
	}

	public void deleteDirectoryandFile(File file) {
		if (file == null || !file.exists())
			return;
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteDirectoryandFile(child);
		file.delete();
	}

	/** Copies src to the file dst, creating its folder. */
	public void copyFile(String src, String dst) {
		File target = new File(localPath(dst));
		if (copy(new File(localPath(src)), target))
			ImageUtils.imageSize = target.length();
	}

	/** Moves src into the folder dir, keeping its name. */
	public void moveFile(String src, String dir) {
		File source = new File(localPath(src));
		File target = new File(localPath(dir), source.getName());
		target.getParentFile().mkdirs();
		if (source.renameTo(target) || (copy(source, target) && source.delete()) || target.exists())
			ImageUtils.imageSize = target.length();
	}

	/** Size as text: "512.00KB", "1.50MB". */
	public static String bytes2kb(long bytes) {
		if (bytes >= 1024 * 1024)
			return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0));
		return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
	}

	static String localPath(String path) {
		if (path == null)
			return "";
		return path.startsWith("file://") ? path.substring(7) : path;
	}

	static boolean copy(File source, File target) {
		if (!source.isFile())
			return false;
		if (target.getParentFile() != null)
			target.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
