/*
 * Sends a filled form to the server on a background thread, then uploads each attached file
 * against the response id the server returns. The constructor prepares a non-cancelable progress
 * dialog, with a horizontal bar when files are attached, and onPreExecute shows it. doInBackground
 * posts the form data to submitForm, reads the JSON reply and, unless its stat is "error", uploads
 * the files one by one through submitItemForm while publishing per-file percentages. onPostExecute
 * dismisses the dialog and reports the overall boolean to the listener if it is still reachable.
 */
package com.obvizo.v2.fragments.forms;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBFileToUpload;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the first String param is used, progress is an upload percentage from 0 to 100, and the
 * result is true only when the form and every file were accepted.
 */
public class FormSendAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private static final String TAG = FormSendAsyncTask.class.getSimpleName();
	private ProgressDialog mProgressDialog;
	/**
	 * Held weakly so that a listener which goes away during the upload is not kept alive; its
	 * callback is then skipped.
	 */
	private WeakReference<OnSendFormListener> mOnSendFormListenerRef;
    private String mSectionId;
    private Map<String, String> mFilesToSend;
    /**
     * Constructor.
     * @param context
     * @param pFilesToSend key = id field of file field, value = path and name of file to upload
     * @param pListener
     */
    @SuppressLint("NewApi")
    public FormSendAsyncTask(Context context, String secionId, Map<String, String> pFilesToSend, OnSendFormListener pListener) {
    	mProgressDialog = new ProgressDialog(context);
        // Copied so that later changes to the caller's map do not change which files are uploaded.
        mFilesToSend = new HashMap<String, String>(pFilesToSend);
    	mOnSendFormListenerRef = new WeakReference<FormSendAsyncTask.OnSendFormListener>(pListener);
    	mSectionId = secionId;
    	
    	mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
    	mProgressDialog.setCancelable(false);
    	
    	// Without files the dialog keeps its default spinner style; with files it shows a
    	// horizontal bar fed by onProgressUpdate.
    	if(mFilesToSend.size() > 0){
        	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	mProgressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.splash_progress));
            
            if (Utils.hasHoneycomb_API11()) {
                // Passing null hides the "current/max" numbers beside the bar, leaving only the
                // percentage; the call is made only from API 11.
                mProgressDialog.setProgressNumberFormat (null);
            }
    	}

    }

    @Override
    protected void onPreExecute() {
        mProgressDialog.show();
    }

    /**
     * 
     * @param params first parameter should be the submit item form datas (JsonObject.toString()) 
     */
    @Override
    protected Boolean doInBackground(String... params) {
    	Boolean result = false;

        // The form is posted to /apiv3/submitForm/<sectionId>/ with the fields built by
        // getSendFormParams; params[0] must exist or the array access throws.
        HttpResult response = GBNetworkManager.instance().post(
                GBApplication.getAppBaseUrl() +"/apiv3/submitForm/"+ mSectionId +"/",
                getSendFormParams(params[0]));

        if (!response.is2XX()) {
            // ERROR in Reponse status
            GBLog.w(TAG, "Impossible to submit POST request");
            result = false;
        } else {

            JSONObject jsonResult = null;
            try {
                // A reply that is not valid JSON leaves jsonResult null, and the task then fails
                // below.
                jsonResult = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
            } catch (JSONException e) {
                GBLog.e(TAG, "error while parsing response", e);
            }
            
            if (jsonResult == null){
                result = false;
            } else {
            	GBLog.d(TAG, "response received = "+jsonResult.toString());
            	// if stat = error return error otherwise continue
            	String status = jsonResult.optString("stat");
            	// Any stat other than "error", including a missing one (optString returns ""),
            	// counts as success.
            	if("error".contentEquals(status)){
            		result = false;
            	}
            	else {
            		// The response id links each file upload to this form reply; if the key is
            		// absent it is an empty string and is sent as is.
            		String idResponse = jsonResult.optString("id_reponse"); 
            		GBLog.i(TAG, "id response = "+idResponse);
            	
            		// upload the files attached to this response
            		boolean resultUploadFiles = true;
            		for(Map.Entry<String, String> item : mFilesToSend.entrySet()){
            			// The && short-circuits, so after the first failed upload the remaining
            			// files are not attempted and the result becomes false; with no files the
            			// loop is skipped and the result stays true.
            			resultUploadFiles =  resultUploadFiles && doSubmitItemForm(idResponse,  item.getKey(), item.getValue());
            		}
            		result = resultUploadFiles;
            	}
            }

        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
    	mProgressDialog.dismiss();

        // If the listener has been collected, the result is dropped.
        if( mOnSendFormListenerRef.get() != null)
            mOnSendFormListenerRef.get().onSendFormFinished(success);
    }

    /**
     * Update the progress dialog
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The value only shows as a bar when the horizontal style was set in the constructor.
        mProgressDialog.setProgress(progress[0]);
    }
    
    /**
     * Builds the form POST fields: datas carries the JSON string, platform is fixed to "android",
     * version is the app version code (left out if it cannot be read), local=1 is added for
     * sandbox apps, and udid is added when one has been stored.
     */
    private Map<String, String> getSendFormParams(String jsonDataString) {

        Map<String, String> submitParams = new HashMap<String, String>();
        
        submitParams.put("datas",  jsonDataString );
        submitParams.put("platform", "android");
        try{
            submitParams.put("version", String.valueOf(
                        GBApplication.getAppContext().getPackageManager().getPackageInfo(
                                GBApplication.getAppContext().getPackageName(), 0).versionCode));
        } catch(Exception e){
            GBLog.e(TAG,"version code impossible to get",e);
        }
        if(GBApplication.isSandboxApp()){
            submitParams.put("local", "1");
        }

        // The preferences file name carries the sandbox directory prefix, so sandbox apps read
        // their own UDID.
        String udid = GBApplication.getAppContext().getSharedPreferences(
                GBApplication.getSandboxDirPrefix()+CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString("UDID", null);

        if(udid != null) {
            submitParams.put("udid", udid);
        }

        return submitParams;
    }
    /**
     * Uploads one file of the form response, publishing the upload progress
     * @param pResponseId id of the form response
     * @param pIdFile id of the file field
     * @param pPathFile path of the file to upload
     * @return <b>true</b> if the upload succeeded
     */
    private boolean doSubmitItemForm(String pResponseId, String pIdFile, String pPathFile){

    	boolean result = false;
   	    try
        {
    		GBFileToUpload gbFileToUpload = new GBFileToUpload(pPathFile);
    		// The total size is read once so the listener can turn bytes sent into a percentage:
    		// 512 of 2048 bytes gives 512/2048*100 = 25; progress starts again from 0 for each
    		// file.
    		final long totalSize = gbFileToUpload.getFileTotalSize();
    		gbFileToUpload.setListener(new GBFileToUpload.GBProgressSubmitListener() {
                @Override
                public void transferred(long num)
                {
                    publishProgress((int) ((float) num / (float) totalSize * 100f));
                }
            });
    		
    		// Each file is posted to /apiv3/submitItemForm/<sectionId>/ with the response id and
    		// field id from getSubmitFormItemParams.
    		HttpResult response = GBNetworkManager.instance().postWithGBFileToUpload(GBApplication.getAppBaseUrl() +"/apiv3/submitItemForm/"+ mSectionId +"/",
    				getSubmitFormItemParams(pResponseId, pIdFile), 90000, "file", gbFileToUpload);
	        if (!response.is2XX()) {
	            // ERROR in Reponse status
	            GBLog.w(TAG, "Impossible to submit POST request");
	            result = false;
	        } 
	        else {
		        BufferedReader reader = new BufferedReader(new InputStreamReader(
	                    response.getDownloadStream()));  
		        // Only the first line of the reply is read, and only that line is parsed for the
		        // status.
		        String line = reader.readLine(); 	        
		        reader.close(); 
	            
		        GBLog.d(TAG, "String paragraph_id received : "+line);
		        result = getResponseStatusBoolean(line);
	        }

       }
       catch (Exception e)
       {
           // Any exception, such as a missing file or a network failure, leaves the result false
           // for this file.
           GBLog.e(TAG, "Eror while doing VideoUpload ", e);
       }
       
       return result;
	}
    
    /**
     * Return boolean status from a response JSONObject
     * @param response must be in json
     * @return <b>true</b> if <i>stat</i> key is different to <b>"error"</b>
     */
	private static boolean getResponseStatusBoolean(String response) {
		// A null response or invalid JSON gives false; the parse error is swallowed.
		boolean result = false;
		try {
			if (response != null) {
				String status = new JSONObject(response).optString("stat");
				result = !status.contentEquals("error");
			}

		} catch (JSONException e) {}

		return result;
	}
	
	/**
	 * Carries the same platform, version and local fields as the form post but no datas or udid;
	 * id_field and id_reponse tell the server which field and which reply the file belongs to.
	 */
	private Map<String, String> getSubmitFormItemParams(String pResponseId, String pIdFileField){

        Map<String, String> submitParams = new HashMap<String, String>();
        
        submitParams.put("platform", "android");
        try{
            submitParams.put("version", String.valueOf(
                        GBApplication.getAppContext().getPackageManager().getPackageInfo(
                                GBApplication.getAppContext().getPackageName(), 0).versionCode));
        } catch(Exception e){
            GBLog.e(TAG,"version code impossible to get",e);
        }
        if(GBApplication.isSandboxApp()){
            submitParams.put("local", "1");
        }
        
        submitParams.put("id_field", pIdFileField);
        submitParams.put("id_reponse",  pResponseId);

        return submitParams;
    }

    /**
     * Called from onPostExecute, on the UI thread, with the overall result.
     */
    public interface OnSendFormListener {
        public void onSendFormFinished(boolean pSuccess);
    }
}
