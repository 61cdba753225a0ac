/*
 * Shows the service agreement text from the asset file protocol.txt. initData shows the loading
 * view and reads the file on a background thread. The text is then posted to MyHandler with what
 * 1123, and the handler either shows it or shows a failure state when it is empty. The handler
 * holds the activity through a WeakReference, so a pending message does not keep a closed screen
 * alive.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatevia.client.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * 服务协议
 */
public class ClientProtocolActivity extends BaseActivity {
	private TextView mTxtProtocol;
	private final MyHandler mHandler=new MyHandler(this);
	
	private static class MyHandler extends Handler{
		private final WeakReference<ClientProtocolActivity> mActivity;
		public MyHandler(ClientProtocolActivity activity){
			mActivity=new WeakReference<ClientProtocolActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ClientProtocolActivity activity=mActivity.get();
			// If the activity has already been collected when the read finishes, the message is
			// dropped.
			if (activity!=null) {
				switch (msg.what) {
				case 1123:
					String content=(String) msg.obj;
					// readFile returns an empty string when the asset cannot be opened or read, so
					// an empty text is treated as a load failure.
					if(TextUtils.isEmpty(content)){
						activity.showHideLoadingView(R.string.loading_data_fail);
						Toast.makeText(activity, "加载失败！", Toast.LENGTH_SHORT).show();
					}else{
						activity.showHideLoadingView(0);
						activity.mTxtProtocol.setText(content);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		View view=LayoutInflater.from(this).inflate(R.layout.client_protocol, null);
		setActivityContent(view);
		mTxtProtocol=(TextView) findViewById(R.id.txt_show_protocol);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("服务协议");
	}

	private void initData() {
		showHideLoadingView(R.string.loading);
		new Thread(){
			@Override
			public void run() {
				String content=readFile("protocol.txt");
				// Views must not be touched from this worker thread, so the text is handed to the
				// handler created on the main thread.
				Message msg=mHandler.obtainMessage();
				msg.what=1123;
				msg.obj=content;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	
	

	/**
	 * 读取文件
	 */
	public String readFile(String fileName) {
		// On an I/O error partway through, the lines read so far are still returned.
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			InputStream in = getResources().getAssets().open(fileName);
			br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str;
			// Each line gets "\n" appended, so a file with lines "a" and "b" yields "a\nb\n".
			while (true) {
				str = br.readLine();
				if (str == null) {
					break;
				} else {
					sb.append(str + "\n");// 添加换行
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();// 关闭
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

}
