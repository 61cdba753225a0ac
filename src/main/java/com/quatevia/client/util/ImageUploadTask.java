/*
 * Uploads one image in the background. doInBackground scales the file, streams a multipart POST
 * and turns the reply, or any failure, into a ResponseBase. onProgressUpdate, onPostExecute and
 * onCancelled pass each event on to the listener on the main thread. The task is started through
 * AsyncTask's execute, and its progress is the percent of file bytes sent.
 */
package com.quatevia.client.util;

import android.content.Context;
import android.os.AsyncTask;

import com.quatevia.client.listener.IAsyncTaskListener;
import com.quatevia.client.parser.UploadImgParser;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.response.UploadImgRes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Scales the image with ImageUtil, posts it as multipart/form-data (the file under fileKey, plus
 * params as text fields) and parses the reply with UploadImgParser. The listener always gets an
 * UploadImgRes; a failed upload is result 0 with a message.
 */
public class ImageUploadTask extends AsyncTask<Void, Integer, ResponseBase> {

	private final static String TAG = "ImageUploadTask";

	/**
	 * Separates the parts of the body; it must not occur inside any part's content, or the body
	 * would be split there.
	 */
	private final static String BOUNDARY = "----ImageUploadBoundary7d4a6d158c9";

	/**
	 * Multipart headers and delimiters use CRLF line ends.
	 */
	private final static String LINE_END = "\r\n";

	private Context mContext;

	private String mFilePath;

	private String mFileKey;

	private String mUrl;

	private Map<String, String> mParams;

	private IAsyncTaskListener<Integer, ResponseBase> mListener;

	public ImageUploadTask(Context context, String filePath, String fileKey, String url,
			Map<String, String> params, IAsyncTaskListener<Integer, ResponseBase> listener) {
		mContext = context;
		mFilePath = filePath;
		mFileKey = fileKey;
		mUrl = url;
		mParams = params;
		mListener = listener;
	}

	@Override
	protected ResponseBase doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			// The scaled copy is uploaded, not mFilePath itself. A null result ends the task with
			// 图片处理失败 before any connection opens.
			File file = ImageUtil.getScaledImageFile(mContext, mFilePath);
			if (file == null) {
				return getFailRes("图片处理失败");
			}
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// Allows 15 s to connect and 30 s to read. A timeout throws and lands in the catch as
			// 上传失败.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each param becomes a text part ahead of the file part. When params is null, only the
			// file is sent.
			if (mParams != null) {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			// Header of the file part; the file's bytes follow directly after its blank line.
			out.write(("--" + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"" + mFileKey + "\"; filename=\"" + file.getName() + "\""
					+ LINE_END + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			long total = file.length();
			long sent = 0;
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					// Counts file bytes only: 4096 of 16384 sent gives 25. The product is a long,
					// so large files don't overflow it. An empty file never enters the loop, so a
					// total of 0 is never divided by.
					publishProgress((int) (sent * 100 / total));
				}
			} finally {
				// Closes the file even when a write to the connection fails.
				in.close();
			}
			// Ends the file part and writes the closing delimiter, whose trailing -- marks the end
			// of the body.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Sends the finished request and waits for the status. Anything but 200 gives 上传失败
			// with the code, e.g. 上传失败（500）.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return getFailRes("上传失败（" + code + "）");
			}
			String reply = readString(conn.getInputStream());
			LogUtil.d(TAG, "---upload reply: " + reply);
			// A 200 reply goes to UploadImgParser, and the listener receives its result.
			return new UploadImgParser(mContext).parse(reply);
		} catch (Exception e) {
			LogUtil.e(TAG, "---upload error: " + e.toString());
			return getFailRes("上传失败");
		} finally {
			// Disconnects on every path once a connection exists: success, a non-200 status or an
			// exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the main thread with the percent values passed to publishProgress.
		mListener.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(ResponseBase result) {
		mListener.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// After a cancel, the listener gets onCancelled in place of onPostExecute.
		mListener.onCancelled();
	}

	private ResponseBase getFailRes(String msg) {
		UploadImgRes res = new UploadImgRes();
		res.setResult(0);
		res.setMsg(msg);
		return res;
	}

	private String readString(InputStream in) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return baos.toString("UTF-8");
	}
}
