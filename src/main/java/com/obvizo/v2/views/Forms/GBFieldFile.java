/*
 * Form field that lets the user attach one photo or video. initField reads the field's file type
 * from Settings and builds a choose button, a hidden preview image and a hidden file-name label.
 * Tapping the button hands the field to the FormFileFieldListener. The chosen path comes back
 * through refreshPhotoPreview or refreshVideoPreview, which build a thumbnail and pass both to
 * setFile. setFile stores the path and shows or hides the preview and name. Validation and
 * getFieldData read that stored path, and cleanField resets it through setFile.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.data.ImageResizer;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.io.File;

/**
 * A form field holding a photo or a video of the device. The form's fragment picks the file
 * (FormFileFieldListener) and gives its path back; the file is uploaded once the form is sent.
 */
public class GBFieldFile extends GBFieldCommon
{
    private static final String TAG = GBFieldFile.class.getSimpleName();

    /** The kind of file the field asks for */
    public enum FormsFieldFileType {
        PHOTO, VIDEO
    }

    /** The one that picks the file for the field */
    public interface FormFileFieldListener {
        void startActivityPicker(GBFieldFile fileField);
    }

    /**
     * Set from outside through setFormFieldListener; while it is null, tapping the choose button
     * does nothing.
     */
    private FormFileFieldListener mListener;
    private FormsFieldFileType mFileType;
    /**
     * Path of the picked file: null before any pick and after cleanField, and the single value
     * that validation and getFieldData read.
     */
    private String mFilePath;

    private TextView mChooseButton;
    private ImageView mPreview;
    private TextView mFileNameTextView;
    private TextView mInstructionsTextView;

    public GBFieldFile(Context context)
    {
        super(context);
    }

    public GBFieldFile(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GBFieldFile(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setFormFieldListener(FormFileFieldListener listener)
    {
        mListener = listener;
    }

    @Override
    public void initField(String sectionId, String fieldId)
    {
        super.initField(sectionId, fieldId);

        // Only a setting equal to "video", ignoring case, gives VIDEO; any other value, including
        // a missing one, falls back to PHOTO.
        mFileType = "video".equalsIgnoreCase(Settings.getGbsettingsSectionsFieldsFiletype(sectionId, fieldId)) ? FormsFieldFileType.VIDEO : FormsFieldFileType.PHOTO;

        addTopPlaceholder();

        // The 10 dp padding is reused as the preview's top margin below.
        int padding = UiUtils.convertDpToPixel(10, getContext());
        mChooseButton = new TextView(getContext());
        mChooseButton.setGravity(Gravity.CENTER);
        mChooseButton.setTextSize(mFieldTextSize);
        mChooseButton.setTextColor(mFieldInsideTextColor);
        mChooseButton.setTypeface(mFieldTextTypeface);
        mChooseButton.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mChooseButton.setPadding(padding, padding, padding, padding);
        // The button text follows the file type, so mFileType must be set before this line.
        mChooseButton.setText(mFileType == FormsFieldFileType.VIDEO ? Languages.getPluginChooseVideo() : Languages.getPluginChoosePicture());
        mChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this field itself so the picker can send the chosen path back to the
                // right field.
                if (mListener != null)
                    mListener.startActivityPicker(GBFieldFile.this);
            }
        });
        addView(mChooseButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The preview is a fixed 100 dp square, and CENTER_CROP fills it whatever the thumbnail's
        // aspect ratio.
        int previewSize = UiUtils.convertDpToPixel(100, getContext());
        mPreview = new ImageView(getContext());
        mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Stays hidden until setFile receives a non-null thumbnail.
        mPreview.setVisibility(View.GONE);
        LayoutParams previewParams = new LayoutParams(previewSize, previewSize);
        previewParams.topMargin = padding;
        addView(mPreview, previewParams);

        mFileNameTextView = new TextView(getContext());
        mFileNameTextView.setTextSize(mFieldSubtitleSize);
        mFileNameTextView.setTextColor(mFieldTextColor);
        mFileNameTextView.setVisibility(View.GONE);
        addView(mFileNameTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Kept so animateFieldError can turn the instructions red and back; it may be null.
        mInstructionsTextView = addInstructions();
    }

    public FormsFieldFileType getFormsFieldFileType()
    {
        return mFileType;
    }

    /**
     * The photo at this path was picked
     */
    public void refreshPhotoPreview(String path)
    {
        Bitmap preview = null;
        try {
            // Decodes a downsampled bitmap sized for a 200 by 200 target rather than the full
            // photo, which keeps the preview's memory small.
            preview = ImageResizer.decodeSampledBitmapFromFile(path, 200, 200);
        } catch (Exception e) {
            // A failed decode is only logged; the path is still stored below, so the field counts
            // as filled without a preview.
            GBLog.e(TAG, "Cannot read the photo " + path, e);
        }
        setFile(path, preview);
    }

    /**
     * The video at this path was picked
     */
    public void refreshVideoPreview(String path)
    {
        Bitmap preview = null;
        try {
            // MINI_KIND asks the platform for a small video thumbnail; a null result simply hides
            // the preview in setFile.
            preview = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            GBLog.e(TAG, "Cannot read the video " + path, e);
        }
        setFile(path, preview);
    }

    /**
     * Shared by both refresh methods and cleanField, so the path, preview and name label always
     * change together.
     */
    private void setFile(String path, Bitmap preview)
    {
        mFilePath = path;
        if (preview != null)
        {
            mPreview.setImageBitmap(preview);
            mPreview.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hides any older preview, so a failed thumbnail never leaves the previous file's
            // image on screen.
            mPreview.setVisibility(View.GONE);
        }
        // Only the last path segment is shown: for example, "/sdcard/DCIM/a.jpg" shows as "a.jpg".
        mFileNameTextView.setText(path == null ? "" : new File(path).getName());
        mFileNameTextView.setVisibility(Utils.isStringValid(path) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isRegexOK()
    {
        // Format check for this field: the stored path must name an existing regular file at
        // validation time, not a directory.
        return new File(mFilePath).isFile();
    }

    @Override
    protected boolean isFieldFilled()
    {
        return Utils.isStringValid(mFilePath);
    }

    @Override
    public void animateFieldError()
    {
        // Shows the error background on the choose button, turns the instructions red and shakes
        // the whole field.
        mChooseButton.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(0xffff0000);
        processErrorTranslateAnimationWithView(this);

        // After 2500 ms the normal background and subtitle colour come back; the Handler runs this
        // on the thread that created it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChooseButton.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
                if (mInstructionsTextView != null)
                    mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            }
        }, 2500);
    }

    @Override
    public void cleanField()
    {
        // Passing null for both arguments hides the preview and the name label and empties the
        // path.
        setFile(null, null);
    }

    /**
     * @return the path of the picked file, "" if none
     */
    @Override
    public String getFieldData()
    {
        // Unlike the other field types, the raw path is returned without going through
        // formatToJson.
        return mFilePath == null ? "" : mFilePath;
    }
}
