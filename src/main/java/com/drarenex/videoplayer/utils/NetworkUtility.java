package com.drarenex.videoplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.drarenex.videoplayer.VideoPlayerApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Static helpers for naming download files, writing into preallocated files, fetching over HTTP
 * and caching responses under the external cache directory.
 */
public class NetworkUtility {
	public static final int BLOCK_SIZE = 512 * 1024;

	public static final String FOLDER_APP_DATA = "appdata";
	public static final String FOLDER_IMAGE_CACHE = "imagecache";

	private static final int CONN_TIMEOUT = 60 * 1000;
	private static final int APP_ENGINE_DATA_TIME_OUT = 1 * 60 * 1000;

	/**
	 * This is ceiling division by BLOCK_SIZE. For 1,048,577 bytes, 1,048,577 / 524,288 is 2 with a
	 * remainder, so the result is 3 blocks. A length of 0 gives 0 blocks.
	 */
	public static long getBlockCount(long contentLen) {
		long blockCount = contentLen / BLOCK_SIZE;
		if (blockCount * BLOCK_SIZE < contentLen) {
			blockCount++;
		}
		return blockCount;
	}

	/**
	 * Creates a new random file access
	 * @param folderPath
	 * @param fileName
	 * @param fileLength
	 * @param uniqueName
	 * @param sourceUrl
	 * @param contentType
	 * @param dealNetworkFile
	 * @return
	 * @throws IOException
	 */
	public static String createNewRandomAccessFile(String folderPath, String fileName, long fileLength,
			boolean uniqueName, String sourceUrl, String contentType, boolean dealNetworkFile) throws IOException {
		// Creates the folder and any missing parents before the file is made. The result of mkdirs
		// is not checked.
		new File(folderPath).mkdirs();
		if (fileName == null || fileName.trim().isEmpty()) {
			fileName = generateNewFileName(sourceUrl, dealNetworkFile);
		}
		try {
			if (fileName != null) {
				// Removes backslash, slash, colon, *, ?, quotes, < > and |, so a name taken from a
				// URL or title cannot add path separators under folderPath.
				fileName = fileName.replaceAll("[\\\\/:*?\"'<>|]", "");	
			}
		} catch (Exception e) {			
		}
		if (fileName == null) {
			// default file name
			fileName = "New video.mp4";
		}
		// The extension is the MIME subtype after the last slash, so "video/webm" adds ".webm".
		// With no usable subtype, .mp3 or .mp4 is chosen only when folderPath contains "audio" or
		// "video". Otherwise the name keeps no extension.
		if (contentType != null && !fileName.contains(".")) {
			String ext = null;
			int lastIndexOf = contentType.lastIndexOf("/");
			if (lastIndexOf > 0) {
				ext = contentType.substring(lastIndexOf + 1);
			}
			if (ext == null || ext.isEmpty()) {
				if (folderPath.contains("audio")) {
					fileName += ".mp3";
				} else if (folderPath.contains("video")) {
					fileName += ".mp4";
				}
			} else {
				fileName += "." + ext;
			}
		} else if (fileName.endsWith(".")) {
			// invalid file name
			fileName += "mp4";
		}
		File file = new File(folderPath + "/" + fileName);
		// With uniqueName set, an existing file is left untouched and a numbered sibling is
		// created. Otherwise the existing file is reused, because createNewFile does nothing when
		// the file exists.
		if (uniqueName) {
			if (file.exists()) {
				String uniqueName1 = createUniqueFileName(file, fileName,
						fileName, folderPath);
				file = new File(folderPath + "/" + uniqueName1);
				file.createNewFile();
				fileName = uniqueName1;
			} else {
				file.createNewFile();
			}
		} else {
			file.createNewFile();
		}
		
		
		// Presizes the file so that parts can be written at any offset. A fileLength of -1 keeps
		// the current length.
		RandomAccessFile fout = new RandomAccessFile(folderPath + "/"
				+ fileName, "rw");
		try {
			if (fileLength > -1l) {
				fout.setLength(fileLength);
			}
		} finally {
			fout.close();
		}
		
		// After cleaning, extension handling and numbering, the returned name can differ from the
		// argument. Callers must use the returned name.
		return fileName;
	}

	/**
	 * The result is always "NewFile" plus at most the extension found after the last dot of
	 * sourceUrl's last path segment. A null URL or a dotless segment gives plain "NewFile".
	 */
	public static String generateNewFileName(String sourceUrl, boolean dealNetworkFile) {
		String retName = "NewFile";
		try {
			String[] fileNameAndExstions = getFileNameAndExstions(Uri.parse(sourceUrl).getLastPathSegment());
			String exstension = fileNameAndExstions[1];
			if(exstension != null && !exstension.isEmpty()) {
				retName += "." + exstension;
			}
				
		} catch (Exception e) {}
		
		return retName;
	}

	/**
	 * Tries suffixes _(2) through _(99), so "clip.mp4" becomes "clip_(2).mp4". If every candidate
	 * exists, _(99) is returned. If the starting file does not exist, uniqueName is returned
	 * unchanged.
	 */
	private static String createUniqueFileName(File file, String fileName,
			String uniqueName, String folderPath) {
		String[] fileNameAndExstions = getFileNameAndExstions(fileName);
		for (int i = 2; file.exists() && i < 100; i++) {
			String file_= fileNameAndExstions[0];
			String exstension = fileNameAndExstions[1];
			StringBuilder modifiedFileName = new StringBuilder(file_);
			modifiedFileName.append("_(");
			modifiedFileName.append(i);
			modifiedFileName.append(")");
			
			if (exstension != null && !exstension.isEmpty()) {
				modifiedFileName.append(".");
				modifiedFileName.append(exstension);
			}
			
			uniqueName = modifiedFileName.toString();
			file = new File(folderPath + "/" + uniqueName);
		}
		return uniqueName;
	}

	/**
	 * Splits only at the last dot that has non-dot characters after it. "a.b.mp4" gives {"a.b",
	 * "mp4"}, while "clip" and "clip." give {name, ""}. A null name gives {null, ""}.
	 */
	public static String[] getFileNameAndExstions(String fileName){
		try {
			String REGEX = "\\.(?=[^\\.]+$)";
			String[] parts = fileName.split(REGEX);
			if(parts.length > 1){
				return parts;
			}
		} catch (Exception e) {}
		return new String[]{fileName,""};
	}
	
	
	/**
	 * Tries to return the file name from URL and valid for saving storage
	 * @param sourceUrl
	 * @param title 
	 * @return
	 */
	public static String getFileName(String sourceUrl, String title) {
		// "Video File" is returned for an empty URL, a URL whose last slash is at index 0 or
		// missing, or any exception, including a null sourceUrl.
		String fileName = "Video File";
		
		if (title != null) {
			try {
				// If the title cannot be decoded, it is dropped and only the URL name is used.
				title = URLDecoder.decode(title, "UTF-8");
			} catch (Exception t) {
				title = null;
			}
		}
		
		try {
			if (sourceUrl.equals("")) {
				return fileName;
			}

			int startIndex = sourceUrl.lastIndexOf("/");

			if (startIndex <= 0) {
				return fileName;
			}

			// The query is cut only when "?" comes after the last slash, so ".../v/clip.mp4?t=1"
			// yields "clip.mp4".
			int endIndex = sourceUrl.lastIndexOf("?");
			if (endIndex < startIndex) {
				endIndex = sourceUrl.length();
			}

			fileName = sourceUrl.substring(startIndex + 1, endIndex);
			try {
				fileName = URLDecoder.decode(fileName, "UTF-8");
			} catch (Exception e) {
			}
			
			if (title == null) {
				return fileName;
			} else if (title.isEmpty()) {
				return fileName;
			}
			
			// With a title, the result is "title-name.ext", or "title.ext" when the URL name looks
			// like query parameters. The title is cut to 50 characters. A URL name without an
			// extension leaves a trailing dot.
			try {
				title = getProperFileNameFromTitle(title);
				
				if(title.length() > 50){
					title = title.substring(0, 50);
				}
				
				if(!title.isEmpty()){
					String[] fileNameAndExstions = getFileNameAndExstions(fileName);
					if(fileNameAndExstions != null && fileNameAndExstions.length > 1) {
						String _fileName = getProperFileName(fileNameAndExstions[0]);
						if(_fileName != null && !_fileName.isEmpty()){
							fileName = title + "-" + _fileName + "." + fileNameAndExstions[1];	
						} else {
							fileName = title + "." + fileNameAndExstions[1];
						}
					}
				}
			} catch (Exception e) {
			}

		} catch (Exception e) {
		}

		return fileName;
	}

	/**
	 * Extracts a valid name from web page HTML title using regular expression
	 * @param sourceUrlTitle
	 * @return
	 */
	private static String getProperFileNameFromTitle(String sourceUrlTitle) {
		try {
			// Keeps the first run of characters outside the listed punctuation, so "My Clip: Part
			// 2" gives "My Clip". A title made only of that punctuation is returned unchanged.
			Pattern p = Pattern
					.compile("([^,.`!@#$%^&*()+={}|/?<>:;'\"]+)");
			Matcher m = p.matcher(sourceUrlTitle);
			if (m.find()) {
				sourceUrlTitle = m.group(1);
			}
		} catch (Exception e) {
		}
		return sourceUrlTitle;
	}

	/**
	 * Returns a valid name from the URL string
	 * @param fileName
	 * @return
	 */
	private static String getProperFileName(String fileName) {
		// A name containing & or = is treated as query parameters and discarded.
		if (fileName.contains("&") || fileName.contains("=")) {
			return "";
		}
		return fileName;
	}
	
	/**
	 * Returns true if it contains brackets, braces or quotes
	 * @param substring
	 * @return
	 */
	public static boolean isValidUrlSubstring(String substring){
		// Returns true when the string has any square bracket, curly brace or single quote.
		try {
			Pattern p = Pattern.compile("[\\[\\]{}'']+");
			Matcher m = p.matcher(substring);
			if(m.find()){
				return true;
			}
		} catch(Exception e){			
		}
		
		return false;
	}

	/**
	 * Returns the file size from the content-length of HTTP header
	 * @param filePath
	 * @return
	 */
	public static long getHeaderInfo(String filePath) throws IOException {
		// Returns the Content-Length header, or -1 when the server does not send one.
		URL url = new URL(filePath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		int fileLength = conn.getContentLength();
		conn.disconnect();
		return fileLength;
	}

	/**
	 * Writes the specified download buffer to the specified file based on
	 * start position and content length
	 * @param filePath
	 * @param fileName
	 * @param startPos
	 * @param contentLeng
	 * @param dataBuffer
	 * @throws IOException
	 */
	public static void writeDataToFile(final String filePath,
			final String fileName, long startPos, final long contentLeng,
			final String dataBuffer) throws IOException {
		// Bytes come from the platform default charset, which is UTF-8 on Android. The bound is
		// checked once per 512-byte chunk, so the last chunk can run past contentLeng.
		RandomAccessFile partFile = new RandomAccessFile(filePath + "/"
				+ fileName, "rw");
		try {
			partFile.seek(startPos);
			ByteArrayInputStream bis = new ByteArrayInputStream(dataBuffer.getBytes());
			byte[] downloadBuffer = new byte[512];
			int bytesRead = 0;
			while (startPos < contentLeng && bytesRead != -1) {
				bytesRead = bis.read(downloadBuffer, 0, downloadBuffer.length);
				if (bytesRead == -1) {
					break;
				}

				startPos += bytesRead;
				partFile.write(downloadBuffer, 0, bytesRead);
			}
			bis.close();
		} finally {
			partFile.close();
		}
	}

	/**
	 * Downloads the HTML file and returns the downloaded web page buffer
	 * @param location
	 * @return
	 */
	public static String downloadHTMLFile(final String location) {
		// Returns the whole page text, or null after any IOException.
		InputStream is = null;

		try {
			URL url = new URL(location);
			is = url.openStream();

			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			byte[] dataBuffer = new byte[512];
			ByteArrayOutputStream html = new ByteArrayOutputStream();

			int bytesRead;
			while ((bytesRead = dis.read(dataBuffer, 0, dataBuffer.length)) > 0) {
				html.write(dataBuffer, 0, bytesRead);
			}
			return html.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}

		}

		return null;
	}
	
	
	/**
	 * Gets the data from the server associated with the specified url, if no
	 * data provided then null.
	 * 
	 * @param url
	 * @return
	 */
	public static byte[] getDataFromServer(String url) {
		try {
			byte[] fileData = getByteDataFromServer(url);
			if (fileData != null) {
				return fileData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Caches the data associated with the specified url to sdcard
	 * 
	 * @param url
	 * @param data
	 */
	public static void cacheFile(String url, byte[] data, String subFolder) {
		// The cache file name is url.hashCode(), so URLs with equal hashes share one file. Nothing
		// is written when storage is not mounted or data is null, and a failed write deletes the file.
		String cacheFileName = url.hashCode() + "";
		String cachedFile = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Context context = VideoPlayerApplication.getContext();
			cachedFile = getAbsoluteSdCardPath(cacheFileName, context,
					subFolder);
		}

		if (cachedFile == null || data == null) {
			return;
		}

		try (FileOutputStream fos = new FileOutputStream(cachedFile)) {
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			new File(cachedFile).delete();
		}
	}

	/**
	 * It sends http request and gets the data for a given url from the server
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static byte[] getByteDataFromServer(String url) throws IOException {		
		// The body is unwrapped only when Content-Encoding is gzip. A non-200 status or an empty
		// body returns null.
		URL requestUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
		conn.setConnectTimeout(CONN_TIMEOUT);
		conn.setReadTimeout(APP_ENGINE_DATA_TIME_OUT);
		try {
			String contentEncoding = conn.getContentEncoding();
			int respCode = conn.getResponseCode();
			if (respCode == 200) {
				InputStream in = conn.getInputStream();
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				}
				ByteArrayOutputStream memOut = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				do {
					len = in.read(buffer);
					if (len > 0) {
						memOut.write(buffer, 0, len);
					}
				} while (len >= 0);

				byte[] responseBody = memOut.toByteArray();
				in.close();
				memOut.close();

				if (responseBody != null && responseBody.length > 0) {
					return responseBody;
				}
			}
		} finally {
			conn.disconnect();
		}

		return null;
	}

	/**
	 * Returns valid file path from a data cache directory
	 * 
	 * @param fileName
	 * @param ctx
	 * @return
	 */
	public static String getAbsoluteSdCardPath(String fileName, Context ctx,
			String subFolder) {
		// mkdir creates only the subFolder level. Callers check that external storage is mounted
		// before calling.
		String path = ctx.getExternalCacheDir().getPath() + "/" + subFolder;
		File file = new File(path);
		file.mkdir();
		return file.getPath() + "/" + fileName;
	}

	/**
	 * Returns the file data from the cache
	 * 
	 * @param url
	 * @return
	 */
	public static byte[] getFileData(String url, String subFolder) {
		// Returns null when storage is not mounted, the file is missing or empty, or reading
		// fails.
		try {
			String cacheFileName = url.hashCode() + "";
			String fileName = null;
			String state = Environment.getExternalStorageState();

			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Context context = VideoPlayerApplication.getContext();
				fileName = getAbsoluteSdCardPath(cacheFileName, context,
						subFolder);
			}

			if (fileName != null) {
				File oldFile = new File(fileName);
				if (oldFile.exists()) {
					oldFile.lastModified();
					byte[] fileData = readDataFrom(oldFile);
					if (fileData != null) {
						return fileData;
					}
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Reads and returns the binary data from the specified file argument
	 * 
	 * @param oldFile
	 * @return
	 */
	public static byte[] readDataFrom(File oldFile) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(oldFile);
			byte[] iStreamBuffer = new byte[1024];
			ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
			int bytesRead = 0;
			while ((bytesRead = fis.read(iStreamBuffer)) > -1) {
				responseBuffer.write(iStreamBuffer, 0, bytesRead);
			}

			byte[] responseBody = responseBuffer.toByteArray();
			fis.close();
			responseBuffer.close();

			// An empty file returns null, the same as a read failure.
			if (responseBody != null && responseBody.length > 0) {
				return responseBody;
			}
		} catch (Exception e) {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e1) {
				}
			}
		}

		return null;
	}

	/**
	 * Checks if the Online Mode is avaialbe and returns true if it is online
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
		// Also true while a connection is still being set up.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static byte[] getBytesFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 70, which discards any alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		return stream.toByteArray();
	}
}
