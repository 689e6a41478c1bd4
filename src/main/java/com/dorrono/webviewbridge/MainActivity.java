/*
 * Hosts the CustomWebview from activity_main and hands it this Activity, so that the bridge can
 * start the camera and gallery and show dialogs. It implements OnJsWebviewBridgeListener with
 * empty handlers.
 */
package com.dorrono.webviewbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class MainActivity extends Activity implements CustomWebview.OnJsWebviewBridgeListener{
	private String url="http://service.test.example/magicapi/index/jsandroid";
	private Context context;
	private CustomWebview cusutomwebview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context=this;
		       cusutomwebview=(CustomWebview)findViewById(R.id.cusutomwebview);
		       // This must run before page scripts use bridge calls that need an Activity.
		       cusutomwebview.setActivity((Activity) context);
	}

	@Override
	public void OnCallSensor() {
		
	}

	@Override
	public void OnAndroidCallJs() {
		
	}

	@Override
	public void OnJavacallHtml() {
		
	}
	
	

}
