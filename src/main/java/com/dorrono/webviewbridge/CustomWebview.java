/*
 * A RelativeLayout that inflates a layout holding a WebView, turns on JavaScript and DOM storage,
 * and exposes a bridge object to page scripts under the name "bridge". Page calls either start
 * native activities (camera capture, gallery pick, crop) through the host Activity, or download
 * images through the shared WebBridgeDownloadUtil, or forward to the two listener interfaces set
 * by the host. actionElement and shareElement store a comma-separated url, type and scope in
 * fields that the save/share dialog reads later. Native code pushes data back to the page through
 * postParamsTojs, which calls the page's androidBridgeJsAction function. The host must call
 * setActivity before any bridge call that starts an activity, shows a toast or opens a dialog.
 */
package com.dorrono.webviewbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled") 
public class CustomWebview extends RelativeLayout {
	/**
	 * Request codes passed to startActivityForResult, so the host Activity's onActivityResult can
	 * tell camera, gallery and crop results apart.
	 */
	public static final int CAMERA=1;
	public static final int IMAGE=2;
	public static final int PHOTORESOULT=3;
	/**
	 * Tag given to the downloader so that its listener callbacks can be matched to an image save.
	 */
	public static final int CALLSAVEIMG=5;
	private static final int SHAREURL=6;
	public static final String IMAGE_UNSPECIFIED="image/*";
	private CustomWebview.OnJsWebviewBridgeListener onJsWebviewBridgeListener;
	private CustomWebview.OnWebviewOptions onWebviewOptions;
	private View view;
	private Activity mActivity;
	public String mCameraImageName;
	public String mCameraImagePath;
	public WebView webView;
	/**
	 * Values of the second payload field that choose the share path in showDialog.
	 */
	private static final String OTHER="other";
	private static final String IMG="img";
	private static final String VIDEO="video";
	private static final String AUDIO="audio";
	/**
	 * Filled by getElements from the last bridge payload and read later by the dialog buttons; a
	 * payload without exactly three fields leaves the previous values in place.
	 */
	private String mShareUrl;
	private String mShareType;
	private String mShareScope;
	private WebBridgeDownloadUtil mWebBridgeDownloadUtil;
	public CustomWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot set to true, inflate returns the root, so view is this layout itself.
		view = LayoutInflater.from(context).inflate(R.layout.customwebview_layout,this, true);
			init();
	}


	public CustomWebview(Context context) {
		super(context);
		view = LayoutInflater.from(context).inflate(R.layout.customwebview_layout,this, true);
			init();
	}
	
	/**
	 * Camera, gallery, crop, toasts and the dialog all go through mActivity.
	 */
	public void setActivity(Activity activity){
		mActivity=activity;
	}

	private void init() {
		webView = (WebView) view.findViewById(R.id.webivew);
		webView.getSettings().setJavaScriptEnabled(true);
		// Only methods marked @android.webkit.JavascriptInterface on this object are callable from
		// the page, as window.bridge.
		webView.addJavascriptInterface(new JavascriptInterface(mActivity), "bridge");
		webView.getSettings().setDomStorageEnabled(true);
		// The downloader is a process-wide singleton, and only the context from its first
		// getInstance call is kept.
		mWebBridgeDownloadUtil=WebBridgeDownloadUtil.getInstance(mActivity);
		// Camera shots are written by default to cameraimg.png in the temp image folder.
		mCameraImageName="cameraimg.png";
		mCameraImagePath=JsWebviewBridgeUtil.IMAGE_TEMP_PATH;
		}
	
	public void postParamsTojs(String param,String type){
		// Both values go in as single-quoted JS string literals, so param it's becomes 'it\'s'; a
		// null value is concatenated as 'null'.
		webView.loadUrl("javascript:androidBridgeJsAction('"+escapeJs(param)+"','"+escapeJs(type)+"')");
	}

	// escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value){
		if(value==null){
			return null;
		}
		// Backslashes are escaped first so that the backslashes added for quotes and line breaks
		// are not doubled again.
		return value.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r");
	}

	public void setOnJsWebviewBridgeListener(CustomWebview.OnJsWebviewBridgeListener  onJsWebviewBridgeListener) {
		this.onJsWebviewBridgeListener = onJsWebviewBridgeListener;
	}
	public void setOnWebviewOptions(CustomWebview.OnWebviewOptions onWebviewOptions) {
		this.onWebviewOptions = onWebviewOptions;
	}
	public void setWebviewUrl(String url,HashMap<String, String> paraMap){
		// paraMap is sent as extra HTTP request headers for this load.
		webView.loadUrl(url,paraMap);		
	}
	 /**
     * call camera
     */
	 public void getCamera() {
	        String status = Environment.getExternalStorageState();
	        // Both camera and gallery need mounted external storage; otherwise only a toast is
	        // shown.
	        if (status.equals(Environment.MEDIA_MOUNTED)) {
	            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	            // Supplying EXTRA_OUTPUT makes the camera write the full image to this file
	            // instead of returning a thumbnail.
	            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(mCameraImagePath, mCameraImageName)));
	            mActivity.startActivityForResult(intent,CAMERA);
	        } else {
	            Toast.makeText(mActivity,mActivity.getResources().getString(R.string.jsweb_sdnotexsist),Toast.LENGTH_SHORT).show();
	        }
	    }
	 public void getImage() {
	        String status = Environment.getExternalStorageState();
	        if (status.equals(Environment.MEDIA_MOUNTED)) {
	            Intent intent = new Intent(Intent.ACTION_PICK, null);
	            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
	            mActivity.startActivityForResult(intent, IMAGE);
	        } else {
	            Toast.makeText(mActivity,mActivity.getResources().getString(R.string.jsweb_sdnotexsist),Toast.LENGTH_SHORT).show();
	        }
	    }
	 /**
	  * Asks for a 1:1 crop scaled to 300x300 with the bitmap returned in the result data, which
	  * arrives under PHOTORESOULT.
	  */
	 public void startPhotoZoom(Uri uri) {
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);// image type
	        // crop
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        // output img width and height
	        intent.putExtra("outputX", 300);
	        intent.putExtra("outputY", 300);
	        intent.putExtra("return-data", true);
	        mActivity.startActivityForResult(intent, PHOTORESOULT);
	    }
	private void getElements(String data) {
		// Expects exactly url,type,scope, for example "a.png,img,all"; a URL that itself holds a
		// comma gives more than three fields and is ignored.
		String[] splitStrings=data.split(",");
		if(splitStrings!=null&&splitStrings.length==3){
			mShareUrl=splitStrings[0];
			mShareType=splitStrings[1];
			mShareScope=splitStrings[2];
		}	
	}
	
	/**
	 * Offers two buttons over the fields set by getElements: Save downloads the image and Share
	 * hands it to onWebviewOptions.
	 */
	public void showDialog(){
		Dialog mTipDialog=new AlertDialog.Builder(mActivity).setPositiveButton(R.string.jsweb_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			   dialog.cancel();
			   // The download blocks on network I/O, so it runs on a new thread instead of the UI
			   // thread that onClick runs on; its outcome reaches the downloader listener tagged
			   // CALLSAVEIMG.
			   new Thread(new Runnable() {
				public void run() {
					mWebBridgeDownloadUtil.setHttpTag(CALLSAVEIMG);
					mWebBridgeDownloadUtil.execute(mShareUrl,JsWebviewBridgeUtil.IMAGE_DOWNLOAD_PATH,JsWebviewBridgeUtil.getInstance().getImgUrlName(mShareUrl));
				   }
			}).start();
					
			}
		}).setNegativeButton(R.string.jsweb_share,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
             try {
            	// A type of img shares as an image with its scope, and any other type shares as a
            	// URL; any exception here is printed and nothing is shared.
            	if(mShareType.equals(IMG)){
  				   if(onWebviewOptions!=null){
  				   onWebviewOptions.OnShareImage(mShareScope,mShareUrl);   
  				   }
  			     }else if(mShareType.equals(OTHER)){	
  				   if(onWebviewOptions!=null){
  		  			 onWebviewOptions.OnShareUrl(mShareUrl);
  		  		   }
  			     }
  			     else{
  				   if(onWebviewOptions!=null){
  		  			 onWebviewOptions.OnShareUrl(mShareUrl);
  		  		  }
  		           }
			  } catch (Exception e) {
				e.printStackTrace();
			  }
			}
		}).create();
		// Tapping outside the dialog dismisses it with no action.
		mTipDialog.setCanceledOnTouchOutside(true);
		mTipDialog.show();
	}
	
	/**
	 * Declared as an inner class so its methods can reach the outer view's fields and listeners;
	 * WebView invokes them on its own background thread, not the UI thread.
	 */
	public class JavascriptInterface {
		private Context context;
  
	    // constructor
	    public JavascriptInterface(Context context) {
	        this.context = context;
	    }
	    
	    /**
	     * call camera
	     */
		@android.webkit.JavascriptInterface
		public void callCamera(){
			getCamera();
		}
		/**
		 * call local img
		 */
		@android.webkit.JavascriptInterface
		public void callNativeImg(){
			getImage();
		}
		/**
		 * call native video, the data string is split into playUrl and playTitle
		 * @param data
		 */
		@android.webkit.JavascriptInterface
		public void callNativeVideo(String data){
			Log.v("sss",data);
			   // Expects exactly url,title; OnPlaybyNative receives the title first and the url
			   // second.
			   String[] splitStrings=data.split(",");
			  if(splitStrings!=null&&splitStrings.length==2){
				String playUrl=splitStrings[0];
				String playTitle=splitStrings[1];
				if(onWebviewOptions!=null){
					onWebviewOptions.OnPlaybyNative(playTitle,playUrl);
				}
			  }
		}
		    	  
		   /**
		    * call device sensor
		 * @param value
		 */
		@android.webkit.JavascriptInterface
		public void callSensor(String value){
			   // The value argument is not passed on.
			   if (onJsWebviewBridgeListener != null) {
			   onJsWebviewBridgeListener.OnCallSensor();  
			   }  
		}
		/**
		 * android call js
		 */
		 @android.webkit.JavascriptInterface
		 public void  androidCallJs(){
			 if (onJsWebviewBridgeListener != null) {
				 onJsWebviewBridgeListener.OnAndroidCallJs();  
				   } 
		 }
		 
		 /**
		  * js call html
		  * 
		  */
		 @android.webkit.JavascriptInterface
		 public void JavacallHtml(){
			 if (onJsWebviewBridgeListener != null) {
				 onJsWebviewBridgeListener.OnJavacallHtml();  
				   } 
		 }
		
		  @android.webkit.JavascriptInterface
		  public void actionElement(String data){
			  getElements(data);
			  // If the payload was malformed, the dialog works on the fields left by an earlier
			  // call.
			  showDialog(); 
		  }
	      @android.webkit.JavascriptInterface
		  public void shareElement(String data){
	    	  try {
	    		  getElements(data);
		    	  if(onWebviewOptions!=null){
						  // Always shares as an image, whatever the type field says.
						  onWebviewOptions.OnShareImage(mShareScope,mShareUrl);
				      }
				} catch (Exception e) {
					e.printStackTrace();
				}
		  }
	      
	      @android.webkit.JavascriptInterface
		  public void saveElement(String data){
	    	  try {
	    		  String url="";
	    		  // Expects exactly url,mode; the download runs synchronously on the bridge thread
	    		  // and saves into IMAGE_DOWNLOAD_PATH under the name from getImgUrlName.
	    		  String[] splitStrings=data.split(",");
	    		  if(splitStrings!=null&&splitStrings.length==2){
	    			  url=splitStrings[0];
	    		      String zipMode=splitStrings[1];
    		   mWebBridgeDownloadUtil.setHttpTag(CALLSAVEIMG);
    		   mWebBridgeDownloadUtil.execute(url,JsWebviewBridgeUtil.IMAGE_DOWNLOAD_PATH,JsWebviewBridgeUtil.getInstance().getImgUrlName(url));
	    		   }
	    	     } catch (Exception e) {
				e.printStackTrace();
	         }
		  }
	      
	      @android.webkit.JavascriptInterface
	      public void onGetCurrentWebviewHtmlSource(String data){
	    	  if(onWebviewOptions!=null){
				   onWebviewOptions.OnHtmlSource(data);  
				  }  	    	  
	      }
	      
	      /**
	       *  show native share button
	       * */
	      @android.webkit.JavascriptInterface
	      public void nativeShareView(String data){
	    	  // The data argument is not passed on.
	    	  if(onWebviewOptions!=null){
				 onWebviewOptions.OnShowShareButton();  
				  }   	  
	      }
	      /**
	       *  call login
	       */
	      @android.webkit.JavascriptInterface
	       public void  callLogin(){
	    	   if(onWebviewOptions!=null){
	   			  onWebviewOptions.OnLogin();  
	   			  }
	       }
	       @android.webkit.JavascriptInterface
	       public void shareContent(String data){
	    	   if(onWebviewOptions!=null){
	    		   onWebviewOptions.OnShareContent(data);   
	    		   }  
	       }
	       @android.webkit.JavascriptInterface
	       public void callHoplink(String data){
	    	   if(onWebviewOptions!=null){
		    		   onWebviewOptions.callHoplink(data);   
		    		   }     
	       }
	}
	/**
	 * Host callbacks with no arguments, so only the fact that the page made the call reaches the
	 * host.
	 */
	public interface OnJsWebviewBridgeListener{	
		  //android call js
		  
		  public void OnAndroidCallJs();
		  
		  //js call html
		  
		  public void OnJavacallHtml();
		  
		  public void OnCallSensor();  
	}
	/**
	 * Host callbacks for sharing, playback, login and links; every bridge call checks for null, so
	 * without a listener these calls are dropped.
	 */
	public interface OnWebviewOptions{	 
          public void OnShowShareButton();      	
          public void OnShareUrl(String value);          	
          /**
           * The scope comes first and the URL second.
           */
          public void OnShareImage(String scope,String value);  
          /**
           * The title comes first and the play URL second.
           */
          public void OnPlaybyNative(String title,String value);  
          public void OnHtmlSource(String value);     
          public void OnShareContent(String value);          
          public void OnLogin();               
          public void callHoplink(String uri);
	}	
}
