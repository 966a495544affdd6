/*
 * Displays one numbered comment with its author, formatted date and body inside a tinted bubble
 * background. initUI runs once after construction to bind and style the views and store the date
 * pattern. refresh then fills the views for one comment and its list position. The pattern's
 * [DATE] and [HOUR] placeholders are replaced with the comment's timestamp, which formatDate
 * parses and reformats in the device locale.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.utils.UiUtils;
import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommentListCell extends CommonCell2 {
    
    private TextView mNum;
    private TextView mAuthor;
    private TextView mDate;
    private TextView mBody;
    
    /**
     * Template holding [DATE] and/or [HOUR] placeholders. refresh needs it set by initUI first, or
     * replace is called on null.
     */
    private String mCommentPattern;

    public void initUI(Context context, Typeface authorTypeface, int authorSize, int authorColor,
            Typeface dateTypeface, int dateSize, int dateColor,
            Typeface bodyTypeface, int bodySize, int bodyColor, 
            int generalBackgroundColor, int commentBackgroundColor, int borderColor, boolean isRtl, String commentPattern) {
        
        // Comments always use a PLAIN separator with color 0, whatever the list settings are.
        super.initUI(context, borderColor, SettingsConstants.SeparatorType.PLAIN, 0);
        addCommonPadding();
        
        mNum = (TextView) findViewById(R.id.comment_num);
        mAuthor = (TextView) findViewById(R.id.comment_author);
        mDate = (TextView) findViewById(R.id.comment_date);
        mBody = (TextView) findViewById(R.id.comment_body);
                
        setBackgroundColor(generalBackgroundColor);
        
        mNum.setTextColor(authorColor);
        mNum.setTypeface(authorTypeface);
        // All four views take bodySize as their text size.
        mNum.setTextSize(bodySize);
        mAuthor.setTextColor(authorColor);
        mAuthor.setTypeface(authorTypeface);
        mAuthor.setTextSize(bodySize);
        mDate.setTextColor(dateColor);
        mDate.setTypeface(dateTypeface);
        mDate.setTextSize(bodySize);
        mBody.setTextColor(bodyColor);
        mBody.setTypeface(bodyTypeface);
        mBody.setTextSize(bodySize);
        if (isRtl){
            ((LinearLayout)findViewById(R.id.comment_header_container)).setGravity(Gravity.RIGHT);
            mBody.setGravity(Gravity.RIGHT);
        }
                
        // The bubble bitmap is recolored with commentBackgroundColor through
        // UiUtils.getNinePatchColored and set as the body background, so the bubble stretches with
        // the text.
        Bitmap commentArrrow = DataManager.instance().getBitmapFromResources(R.drawable.block_arrow);
        mBody.setBackgroundDrawable(UiUtils.getNinePatchColored(commentArrrow, commentBackgroundColor));
        
        mCommentPattern = commentPattern;
    }
    
    public void refresh(final GBComment comment, final int position){
        // position is zero-based, so position 4 shows "5. ".
        mNum.setText(String.format("%d. ", position + 1));
        mAuthor.setText(comment.getAuthor() + " ");
        // Each placeholder triggers its own parse of the date. A pattern with neither placeholder
        // is shown unchanged.
        String dateS = mCommentPattern.replace("[DATE]", formatDate(comment.getDate(), true)).replace("[HOUR]", formatDate(comment.getDate(), false));
        mDate.setText(dateS);
        mBody.setText(comment.getContent());
    }
    
    /**
     * Every "Z" is stripped before parsing, so the timestamp is parsed in the default time zone.
     * It is then formatted as a SHORT date or SHORT time in the default locale. A string that does
     * not match yyyy-MM-dd'T'HH:mm:ss yields an empty string, so the placeholder simply
     * disappears. A null date throws NullPointerException.
     */
    private String formatDate(final String date, final boolean dateOnly){
        String ret = "";
        try {
            if (dateOnly){
                ret = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(date.replace("Z", "")));
            } else {
                ret = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(date.replace("Z", "")));
            }
        } catch (ParseException e) { }
        return ret;
    }

    public CommentListCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // cell_content comes from the superclass layout; the comment layout is attached inside it.
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.comment_list_cell, mContainer, true);
    }
    
    public CommentListCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.comment_list_cell, mContainer, true);
    }
    
    public CommentListCell(Context context)
    {
        super(context);
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.comment_list_cell, mContainer, true);
    }
}
