/*
 * Lets the user submit an article, a photo or a video as a draft post to a remote web API. For
 * photo and video, onCreate opens a chooser that offers both a gallery pick and a camera capture.
 * onActivityResult turns the result into a file path plus a small preview bitmap, which the
 * subclass displays through takeBitmapAndSetItInImageView. A subclass then calls doSubmission; for
 * photos, a size dialog first sets resizePixel, and then SubmissionAsyncTask runs. That task
 * creates the post, uploads the media with a progress bar, notifies the app's own backend and
 * shows a result dialog that finishes the activity. State passes between the activity and the
 * static task through static fields, so the task reads whatever the most recent onCreate and the
 * subclass stored there.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.ImageResizer;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.AnimationUtils;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.GBFileToUpload;
import com.obvizo.v2.utils.network.GBFileToUpload.GBProgressSubmitListener;
import com.obvizo.v2.utils.network.GBNetworkManager;
import com.obvizo.v2.utils.network.HttpResult;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Base activity for the submit screens; concrete subclasses provide field validation and the
 * preview display.
 */
@SuppressLint("NewApi")
public abstract class AbstractSubmitDetailActivity extends Activity
{
    /**
     * Log tag shared with the nested task's logging.
     */
    public static final String TAG = AbstractSubmitDetailActivity.class.getSimpleName();

    /**
     * Copied from GBApplication in onCreate and kept static so the static signing helpers in
     * SubmissionAsyncTask can reach them without an activity.
     */
    private static String mWmApiKey, mWmApiSecret;
    /**
     * Static so the nested static task can read them. mSubmitType holds "article", "photo" or
     * "video"; mPostContent and mPostAuthor are read by the task but are not assigned anywhere in
     * this class.
     */
    protected static String mPostContent, mPostAuthor, mSectionId, mSubmitType, mFilePath;
    /**
     * Bound passed to the resize step: 800 or 2000 from the size dialog. A value of 0 means the
     * original file is uploaded unchanged.
     */
    protected static int resizePixel;
    /**
     * Starts as the camera output target for photos and is replaced by the picked content URI when
     * a gallery item is returned.
     */
    protected static Uri mOutputFileUri;
    protected static Bitmap  mSelectedImage;
    /**
     * Static so onProgressUpdate and onPostExecute reach the dialog that onPreExecute created.
     */
    protected static ProgressDialog mProgressDialog;
    protected int mServiceIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static fields outlive each activity instance, so they are reset here; otherwise a
        // previous submission's size, URI or path would carry into this one.
        super.onCreate(savedInstanceState);

        // Initialize params
        resizePixel = 0;
        mOutputFileUri = null;
        mSelectedImage = null;
        mFilePath = null;

        // Sharing params
        Bundle params = getIntent().getExtras();
        // The launching intent is expected to carry the extras sectionId, submitServiceType and
        // serviceIndex.
        mSectionId = params.getString("sectionId");

        // Sharing params
        mWmApiKey = GBApplication.getApiKey();
        mWmApiSecret = GBApplication.getApiSecretKey();

        // Init submission type (photo or video)
        mSubmitType = params.getString("submitServiceType");
        mServiceIndex = params.getInt("serviceIndex");
        // Articles need no media, so no picker is launched and the subclass's text fields are used
        // alone.
        if (!mSubmitType.contentEquals("article"))
        {
            Intent galleryIntent = new Intent();
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            Intent chooser = null;
            int requestCode = 0;
            String chooseOrTakeString = "";
            Intent advancedIntent = null;

            if (mSubmitType.contentEquals("photo"))
            {
                galleryIntent.setType("image/*");
                // The camera is told to write the full-size image to AppSubmit.jpg at the external
                // storage root, and the same URI is read back in onActivityResult.
                File file = new File(Environment.getExternalStorageDirectory(), "AppSubmit.jpg");
                mOutputFileUri = Uri.fromFile(file);
                advancedIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                advancedIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                chooseOrTakeString = Languages.getSelectOrTakePhoto();
                // Request code 200 routes the result to the photo branch of onActivityResult.
                requestCode = 200;
            }
            else
            {

                // Every type other than photo reaches this branch, so any non-article, non-photo
                // value is treated as a video.
                galleryIntent.setType("video/*");
                advancedIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                chooseOrTakeString = Languages.getSelectOrTakeVideo();
                requestCode = 201;
            }

            // The chooser lists the gallery apps and adds the capture intent as an extra first
            // entry, so one dialog offers both picking and taking media.
            chooser = Intent.createChooser(galleryIntent, chooseOrTakeString);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { advancedIntent });
            startActivityForResult(chooser, requestCode);
        }
    }

    @Override
    public void onStart() {

        // The counter tracks visible activities app-wide; stats tracking is restarted here if it
        // had been stopped when the app went to the background.
        GBApplication.incrementCounter();
        if(!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);

        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Logged on every resume, so returning from the picker counts as another view.
        StatsManager.getInstance().trackPageView("SubmitDetail");
        StatsManager.getInstance().trackEvent("Submit detail view", "Did Appear", "");

        // Facebook app events are activated only when the sharer reports valid credentials.
        if (FacebookSharer.hasValidCredentials()) {
            AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        }
    }

    @Override
    public void onStop() {

        GBApplication.decrementCounter();
        // A zero count after decrementing means no tracked activity is visible, so app-wide
        // tracking stops.
        if(GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();
        StatsManager.getInstance().stopTrackingExternStats(this);

        super.onStop();
    }

    private void doSubmissionProcess()
    {
        // A fresh task is created for each call, because an AsyncTask instance can be executed
        // only once.
        new SubmissionAsyncTask(this).execute();
    }

    protected void doSubmission()
    {
        // Articles and videos submit straight away; photos first go through the size dialog, whose
        // buttons start the task.
        if (!mSubmitType.contentEquals("photo"))
            doSubmissionProcess();
        else
        {
            AlertDialog.Builder adb = buildAlertDialogForPictureSizeChooser(this);
            adb.show();
        }
    }

    // ALERT DIALOG :
    private AlertDialog.Builder buildAlertDialogForPictureSizeChooser(Context context)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(Languages.getChooseSize());
        adb.setPositiveButton(Languages.getSmall(), new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Small: the image is decoded against an 800 by 800 bound and re-encoded before
                // upload.
                resizePixel = 800;
                dialog.dismiss();
                doSubmissionProcess();
            }
        });
        adb.setNeutralButton(Languages.getMedium(), new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                resizePixel = 2000;
                dialog.dismiss();
                doSubmissionProcess();
            }
        });
        adb.setNegativeButton(Languages.getBig(), new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Big: 0 makes the upload send the file at mFilePath as is.
                resizePixel = 0;
                dialog.dismiss();
                doSubmissionProcess();
            }
        });
        return adb;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 200)
        {
            // Backing out of the picker leaves nothing to submit, so the screen closes.
            if (resultCode == RESULT_CANCELED)
            {
                finish();
                return;
            }
            else
            {
                if (data != null)
                {
                    // SUBMISSION WITH CAMERA
                    if (data.hasExtra("data"))
                    {
                        mSelectedImage = (Bitmap) data.getParcelableExtra("data");
                        mFilePath = mOutputFileUri.getPath();
                    }
                    // SUBMISSION WITH ALBUMS
                    else if (data.getData() != null)
                    {
                        // Directory on external storage that receives local copies of picked items
                        // which have no readable file path.
                        File root = new File (Environment.getExternalStorageDirectory (), ".OCFL311");
                        mOutputFileUri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                        Cursor cursor = getContentResolver().query (mOutputFileUri, filePathColumn, null, null, null);
                        // -1 when the query gave no cursor, an empty cursor or no DATA column; in
                        // each case mFilePath becomes null.
                        int columnIndex = (cursor != null && cursor.moveToFirst()) ? cursor.getColumnIndex (MediaStore.Images.Media.DATA) : -1;
                        mFilePath = (columnIndex != -1) ? cursor.getString(columnIndex) : null;
                        // When the provider exposes a display name but no file path, the content
                        // is copied into root/AppSubmit.jpg so the upload still has a file to
                        // read. If copying throws, the exception is only logged and mFilePath
                        // stays null.
                        if (mFilePath == null && cursor != null && cursor.getColumnIndex (MediaStore.Images.Media.DISPLAY_NAME) != -1)
                        {
                            if (!root.exists ())
                                root.mkdirs ();

                            File f = new File (root, "AppSubmit.jpg");
                            try
                            {
                                InputStream is = getContentResolver ().openInputStream (mOutputFileUri);
                                OutputStream os = new FileOutputStream (f);
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = is.read (buffer)) != -1)
                                    os.write (buffer, 0, len);
                                os.close ();
                                mFilePath = f.getAbsolutePath ();
                                is.reset ();
                            }
                            catch (Exception ex)
                            {
                                GBLog.d (TAG, "Exception: " + ex.getMessage ());
                                ex.printStackTrace ();
                            }
                        }

                        if (cursor != null)
                            cursor.close();
                        try
                        {
                            // The preview is decoded from the content URI itself, so it works
                            // whether or not a file path was found.
                            mSelectedImage = decodeUri(mOutputFileUri);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // THIS SHOULD NOT HAPPEN OR IF IT HAPPENS IT WILL JUST CANCEL ACTIVITY
                    else
                    {
                        // A non-null result carrying neither a bitmap nor a URI leaves nothing
                        // usable, so the activity is closed.
                        finish();
                    }
                }
                // SUBMISSION WITH CAMERA INTO THE OUTPUT FILE
                else
                {
                    // With no result intent, the camera is assumed to have written to the
                    // EXTRA_OUTPUT file set up in onCreate, so the path and preview both come from
                    // mOutputFileUri.
                    mFilePath = mOutputFileUri.getPath();
                    try
                    {
                        mSelectedImage = decodeUri(mOutputFileUri);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Runs for every non-cancelled photo result; mSelectedImage may be null if decoding
            // failed.
            takeBitmapAndSetItInImageView();
        }
        else if (requestCode == 201)
        {
            if (resultCode == RESULT_CANCELED)
            {
                finish();
                return;
            }
            else
            {
                if (data != null)
                {
                    mOutputFileUri = data.getData();
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    // Only the DATA column is requested. When it is missing, mFilePath stays null,
                    // and doInBackground later fails the video submission on that null path.
                    Cursor cursor = getContentResolver().query(mOutputFileUri, filePathColumn, null, null, null);
                    int columnIndex = (cursor != null && cursor.moveToFirst()) ? cursor.getColumnIndex(filePathColumn[0]) : -1;
                    mFilePath = (columnIndex != -1) ? cursor.getString(columnIndex) : null;
                    if (cursor != null)
                        cursor.close();
                    try {
                        // A MINI_KIND frame from the video file serves as the preview; any
                        // exception is only logged.
                        mSelectedImage = ThumbnailUtils.createVideoThumbnail(mFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called only when a result intent arrived, so a video result without data
                    // shows no preview.
                    takeBitmapAndSetItInImageView();

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException
    {
        // Opens the URI through the content resolver and asks ImageResizer for a bitmap sampled
        // for a 140 by 140 preview; throws FileNotFoundException when the URI cannot be opened.
        return ImageResizer.decodeSampledBitmapFromStream (getContentResolver ().openInputStream (selectedImage), 140, 140);
    }

    /**
     * Turns the field red and plays the shake animation, then restores the given colour after 2500
     * ms. The Handler binds to the calling thread's looper, so this must be called from the UI
     * thread.
     */
    protected static void animateFieldError(final RelativeLayout fieldBackground, final int normalBackgroundColor)
    {
        fieldBackground.setBackgroundColor(Color.RED);
        AnimationUtils.processErrorTranslateAnimationWithView(fieldBackground);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                fieldBackground.setBackgroundColor(normalBackgroundColor);
            }
        }, 2500);
    }

    /**
     * Implemented by subclasses to validate the input and store it in the static fields before
     * doSubmission is called.
     */
    protected abstract boolean prepareAndCheckFieldsForSubmission();
    /**
     * Implemented by subclasses to show mSelectedImage after a pick or capture.
     */
    protected abstract void takeBitmapAndSetItInImageView();

    // Submission Async process
    public static class SubmissionAsyncTask extends AsyncTask<Void, Integer, Boolean>
    {
        private WeakReference<Activity> mActivityRef;
        /**
         * Set before each upload starts; the progress listener divides transferred bytes by it.
         */
        private static long totalSize;

        public SubmissionAsyncTask(Activity mActivity)
        {
            mActivityRef = new WeakReference<Activity>(mActivity);
        }

        /**
         * The signature is the MD5 of secret, then key, then method name. For "post.add" that is
         * md5(secret + key + "post.add"), lowercased with a fixed locale so the device locale
         * cannot change the hex digits. An invalid digest yields an empty signature.
         */
        private static String getApiSigWithMethodName(String methodName) {
            String toMD5 = getWmApiSecret()+getWmApiKey()+methodName;
            String ret = CryptoHelper.md5(toMD5);
            if (Utils.isStringValid(ret)) {
                ret = ret.toLowerCase(Locale.FRENCH);
            }
            else {
                ret = "";
            }
            return ret;
        }

        private static String getWmApiKey() {
            return mWmApiKey;
        }

        private static String getWmApiSecret() {
            return mWmApiSecret;
        }

        /**
         * Sent as parent_id in the post.add request.
         */
        private static String getWMRubriqueId() {
            return "0";
        }

        @Override
        protected void onPreExecute() {
            // A dialog needs a live context, so nothing is shown if the activity is already gone.
            if (mActivityRef.get() != null)
            {
                mProgressDialog = new ProgressDialog(mActivityRef.get());
                mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
                mProgressDialog.setCancelable(false);
                // Media uploads report progress, so they get a horizontal bar fed by
                // onProgressUpdate; articles keep the default indeterminate style.
                if (!mSubmitType.contains("article"))
                {
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setProgressDrawable(mActivityRef.get().getResources().getDrawable(R.drawable.splash_progress));
                    // Passing null hides the "current/max" counter beside the bar; this setter
                    // exists only from API 11.
                    if (Utils.hasHoneycomb_API11())
                        mProgressDialog.setProgressNumberFormat(null);
                }
                mProgressDialog.show();
            }
        }

        /**
         * Returns true when there is no body line at all. Otherwise it parses the JSON and returns
         * whether "stat" equals "ok", so {"stat":"ok"} gives true and {"stat":"fail"} or malformed
         * JSON gives false.
         */
        private static boolean getResponseStatusBoolean(String strJsonDataForDetail){
            boolean ret = true;

            if(strJsonDataForDetail != null) {
                ret = false;
                ObjectMapper mapper = new ObjectMapper();
                JsonNode root;
                try {
                    root = mapper.readTree(strJsonDataForDetail);
                    ret = (root.get("stat").textValue().contentEquals("ok"));
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * Requests an upload ticket and returns its ticket_id, reading only the first line of the
         * response. It returns null on a non-2xx status or on any exception.
         */
        private static String getPostUploadTicket() {
            String ret = null;

            try {
                HttpResult r = GBNetworkManager.instance().post("https://api.wmaker.net/api/", getWmApiHttpParamsForPostUploadGetTicket());
                if(!r.is2XX()) {
                    GBLog.w(TAG,"Impossible to submit POST request");
                }
                else {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                    String strJsonDataForDetail = bufferedReader.readLine();
                    bufferedReader.close();
                    GBLog.d(TAG, "String Ticket received : " + strJsonDataForDetail);
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode root = mapper.readTree(strJsonDataForDetail);
                    ret = root.get("ticket_id").textValue();
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Eror while posting UploadTicket ", e);
            }
            return ret;
        }

        /**
         * Uploads the photo as the multipart field "file" and reports success only when the HTTP
         * status is 2xx and the body's stat is "ok". Every exception is logged and yields false.
         */
        private boolean doPostUpload(String post_id, String paragraph_id, String ticket_id) {
            boolean ret = false;
            try {
                GBFileToUpload fileToUpload;
                // resizePixel is positive only after the Small or Medium choice; the resized PNG
                // bytes are then sent instead of the original file.
                if (resizePixel > 0)
                    fileToUpload = new GBFileToUpload(getResizedImage());
                else
                    fileToUpload = new GBFileToUpload(mFilePath);
                fileToUpload.setListener(new GBProgressSubmitListener()
                {
                    @Override
                    public void transferred(long num)
                    {
                        // Converts bytes sent into a percentage. For example, 250000 of 1000000
                        // bytes gives 25. Float division keeps partial progress from truncating to
                        // 0.
                        publishProgress((int) (num / (float) totalSize * 100));
                    }
                });
                // Must be set before the post starts, because the listener divides by it as soon
                // as bytes flow.
                totalSize = fileToUpload.getFileTotalSize();
                HttpResult r = GBNetworkManager.instance().postWithGBFileToUpload("https://api.wmaker.net/api/", getWmApiHttpParamsForPostUpload(post_id, paragraph_id, ticket_id), 60000, "file", fileToUpload);

                if(!r.is2XX()) {
                    GBLog.w(TAG,"Impossible to submit POST request");
                }
                else {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                    String strJsonDataForDetail = bufferedReader.readLine();
                    bufferedReader.close();
                    GBLog.d(TAG, "String paragraph_id received : " + strJsonDataForDetail);
                    ret = getResponseStatusBoolean(strJsonDataForDetail);
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Eror while doing UploadTicket ", e);
            }

            return ret;
        }

        /**
         * Same flow as doPostUpload but signed for video.upload, with 90000 instead of 60000
         * passed to the network call. Because onCreate resets resizePixel to 0 and only the photo
         * dialog raises it, a video normally uploads the file at mFilePath.
         */
        private boolean doVideoUpload(String post_id, String paragraph_id, String ticket_id) {
            boolean ret = false;
            try {
                GBFileToUpload fileToUpload;
                if (resizePixel > 0)
                    fileToUpload = new GBFileToUpload(getResizedImage());
                else
                    fileToUpload = new GBFileToUpload(mFilePath);
                fileToUpload.setListener(new GBProgressSubmitListener()
                {
                    @Override
                    public void transferred(long num)
                    {
                        publishProgress((int) (num / (float) totalSize * 100));
                    }
                });
                totalSize = fileToUpload.getFileTotalSize();
                HttpResult r = GBNetworkManager.instance().postWithGBFileToUpload("https://api.wmaker.net/api/", getWmApiHttpParamsForVideoUpload(post_id, paragraph_id, ticket_id), 90000, "file", fileToUpload);

                if(!r.is2XX()) {
                    GBLog.w(TAG,"Impossible to submit POST request");
                }
                else {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                    String strJsonDataForDetail = bufferedReader.readLine();
                    bufferedReader.close();
                    GBLog.d(TAG, "String paragraph_id received : " + strJsonDataForDetail);
                    ret = getResponseStatusBoolean(strJsonDataForDetail);
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Eror while doing VideoUpload ", e);
            }
            return ret;
        }

        /**
         * Parameters for the ticket request; the signature covers the method name
         * "post.uploadGetTicket".
         */
        private static Map<String,String> getWmApiHttpParamsForPostUploadGetTicket() {
            Map<String,String> params = new HashMap<String, String>();

            params.put("api_key", getWmApiKey());
            params.put("api_sig", getApiSigWithMethodName("post.uploadGetTicket"));
            params.put("format", "json");
            params.put("method", "post.uploadGetTicket");

            return params;
        }

        /**
         * Describes a draft post with a fixed title, parent id "0" and the subclass-provided
         * author and first paragraph, signed for post.add.
         */
        private Map<String,String> getWmApiHttpParamsForPostAdd() {
            Map<String,String> params = new HashMap<String, String>();

            params.put("status", "draft");
            params.put("title", "Sent by Android application");
            params.put("parent_id", getWMRubriqueId());
            params.put("author", mPostAuthor);
            params.put("first_paragraph", mPostContent);
            params.put("api_key", getWmApiKey());
            params.put("api_sig", getApiSigWithMethodName("post.add"));
            params.put("format", "json");
            params.put("method", "post.add");

            double lng = StatsManager.getInstance().getLongitude();
            double lat = StatsManager.getInstance().getLatitude();
            // A latitude and longitude of exactly 0,0 are treated as "no fix" and left out;
            // latitude 48.5 with longitude 0 is still sent.
            if (lng != 0 || lat != 0){
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(lng));
            }


            return params;
        }

        /**
         * Photo upload parameters: the paragraph key here is "paragraph_id", while the video
         * request uses "para_id".
         */
        private Map<String,String> getWmApiHttpParamsForPostUpload(String post_id, String paragraph_id, String ticket_id)
        {
            Map<String,String> params = new HashMap<String, String>();

            params.put("api_key", getWmApiKey());
            params.put("api_sig", getApiSigWithMethodName("post.upload"));
            params.put("format", "json");
            params.put("method", "post.upload");
            params.put("post_id", post_id);
            params.put("paragraph_id", paragraph_id);
            params.put("align", "top");
            params.put("type", "photo");
            params.put("ticket_id", ticket_id);
            return params;
        }

        /**
         * Decodes mFilePath with resizePixel as both width and height bound, then re-encodes it as
         * PNG in memory. PNG is lossless, so the quality value 100 has no effect.
         */
        private byte[] getResizedImage() throws FileNotFoundException
        {
            Bitmap bm = ImageResizer.decodeSampledBitmapFromFile (mFilePath, resizePixel, resizePixel);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        }

        private Map<String,String> getWmApiHttpParamsForVideoUpload(String post_id, String paragraph_id, String ticket_id)
        {
            Map<String,String> params = new HashMap<String, String>();

            params.put("api_key", getWmApiKey());
            params.put("api_sig", getApiSigWithMethodName("video.upload"));
            params.put("format", "json");
            params.put("method", "video.upload");
            params.put("post_id", post_id);
            params.put("para_id", paragraph_id);
            params.put("ticket_id", ticket_id);

            return params;
        }

        /**
         * Creates the post first and reads the whole response body. A stat of "fail" ends the task
         * with false. For articles it then only notifies the backend; for media it reads post_id
         * and para_id, fetches a ticket, uploads by type and notifies on success. Any exception
         * turns the result into false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean isSubmitSuccessful = true;

            try
            {
                Map<String,String> paramsPostGetAdd = getWmApiHttpParamsForPostAdd();

                if (paramsPostGetAdd != null && !paramsPostGetAdd.isEmpty())
                {

                    HttpResult r = GBNetworkManager.instance().post("https://api.wmaker.net/api/", paramsPostGetAdd, -1);
                    if(!r.is2XX())
                    {
                        GBLog.w(TAG,"Impossible to submit POST request");
                        isSubmitSuccessful = false;
                    }
                    else
                    {
                        // Trying to read String Sent by the Server and Transform it to a classic String

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                        StringBuilder inout = new StringBuilder();
                        String line = bufferedReader.readLine();

                        while (line != null) {
                            inout.append(line);
                            line = bufferedReader.readLine();
                        }
                        bufferedReader.close();

                        GBLog.d(TAG, "String received : " + inout.toString());

                        ObjectMapper mapper = new ObjectMapper();
                        JsonNode actualObj = mapper.readTree(inout.toString());
                        String stat = actualObj.get("stat").textValue();

                        // Only the exact value "fail" counts as rejection; any other stat value
                        // continues the flow.
                        if(stat.contentEquals("fail"))
                            isSubmitSuccessful = false;
                        else
                        {
                            if(mSubmitType.contentEquals("article"))
                                sendMailSubmitSuccessful(actualObj.get("post_id").textValue(), "text");
                            else
                            {
                                String post_id = actualObj.get("post_id").textValue();
                                String paragraph_id = actualObj.get("para_id").textValue();
                                GBLog.d(TAG, "getPostUploadTicket will begin");
                                // The ticket may be null if that request failed; it is still
                                // passed on, and the upload's own response decides the outcome.
                                String TicketId = getPostUploadTicket();
                                if(mSubmitType.contentEquals("photo"))
                                {
                                    // A null mFilePath, meaning no file could be resolved from the
                                    // pick, fails the submission without any upload.
                                    if (mFilePath != null && doPostUpload(post_id, paragraph_id, TicketId))
                                        sendMailSubmitSuccessful(actualObj.get("post_id").textValue(), "photo");
                                    else
                                        isSubmitSuccessful = false;
                                }
                                else if (mSubmitType.contentEquals("video"))
                                {
                                    if (mFilePath != null && doVideoUpload(post_id, paragraph_id, TicketId))
                                        sendMailSubmitSuccessful(actualObj.get("post_id").textValue(), "video");
                                    else
                                        isSubmitSuccessful = false;
                                }
                                else
                                {
                                    // A media type other than photo or video cannot be uploaded,
                                    // so the result is false.
                                    isSubmitSuccessful = false;
                                }
                            }
                        }
                    }
                }
                else
                {
                    isSubmitSuccessful = false;
                }
            }
            catch(Exception e)
            {
                GBLog.e(TAG, "Error while submitting", e);
                isSubmitSuccessful = false;
            }

            return isSubmitSuccessful;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the 0 to 100 percentage from the upload listeners.
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed before the result dialog is shown over the activity.
            mProgressDialog.dismiss();

            if (mActivityRef.get() != null)
            {
                AlertDialog.Builder ad = null;

                if (result)
                {
                    ad = setSuccessAlertDialog(mActivityRef.get());
                }
                else
                {
                    ad = setErrorAlertDialog(mActivityRef.get());
                }

                ad.show();
            }
        }

        /**
         * The message depends on the submit type, and an unknown type shows only the title.
         * Pressing OK finishes the activity if it still exists.
         */
        private AlertDialog.Builder setErrorAlertDialog(Context context)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setTitle(Languages.getFailed());
            if(mSubmitType.contentEquals("article"))
                ad.setMessage(Languages.getTextNotSubmited());
            else if(mSubmitType.contentEquals("photo"))
                ad.setMessage(Languages.getPhotoNotSubmited());
            else if(mSubmitType.contentEquals("video"))
                ad.setMessage(Languages.getVideoNotSubmited());
            ad.setNeutralButton(GBApplication.getAppResources().getString(R.string.ok_string), new OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    if (mActivityRef.get() != null)
                    {
                        mActivityRef.get().finish();
                    }
                }
            });
            return ad;
        }

        /**
         * The listener captures the activity strongly and closes it when OK is pressed, ending the
         * submit screen.
         */
        private static AlertDialog.Builder setSuccessAlertDialog(final Activity activity)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setTitle(Languages.getSuccessfulSend());
            if(mSubmitType.contentEquals("article"))
                ad.setMessage(Languages.getTextSubmited());
            else if(mSubmitType.contentEquals("photo"))
                ad.setMessage(Languages.getPhotoSubmited());
            else if(mSubmitType.contentEquals("video"))
                ad.setMessage(Languages.getVideoSubmited());
            ad.setNeutralButton(GBApplication.getAppResources().getString(R.string.ok_string), new OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            return ad;
        }

        /**
         * Notifies the app's own backend with a GET to its sendMail endpoint. Any failure is only
         * logged and does not change the submission result; the response is read even on a non-2xx
         * status so it can be logged.
         */
        private void sendMailSubmitSuccessful(String post_id, String type){
            Map<String,String> paramsMail = getWmApiHttpParamsForSendMail(post_id, type);

            if(!paramsMail.isEmpty()){
                try {
                    HttpResult r = GBNetworkManager.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/sendMail/", paramsMail);
                    if(!r.is2XX())
                        GBLog.w(TAG,"Mail not send : is not 2xx");

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
                    String strJsonDataForDetail = bufferedReader.readLine();
                    bufferedReader.close();
                    GBLog.d(TAG, "Response mail received : "+strJsonDataForDetail);

                } catch (Exception e) {
                    GBLog.e(TAG, "Mail not send ", e);
                }
            }

        }

        /**
         * item carries "text", "photo" or "video", and section_id is the one passed to this
         * screen's launching intent.
         */
        private static Map<String,String> getWmApiHttpParamsForSendMail(String post_id, String type){
            Map<String,String> params = new HashMap<String, String>();

            params.put("item_id", post_id);
            params.put("platform", "android");
            params.put("type", "submitteditem");
            params.put("item", type);
            params.put("section_id", mSectionId);

            return params;
        }
    }
    // ----------------- END OF SUBMISSION ---------------------
}
