/*
 * Draws one equalizer bar as an ImageView. Its tinted drawable is wrapped in a ClipDrawable that
 * clips from the bottom, so the drawable level sets how much of the bar shows. The owner passes
 * the column's numeric strings through the list constructor. It then calls setColorColumn, which
 * installs the drawable and runs createColumn to jump straight to the first value. startAnimation
 * plays the values in a chain of ShowAnim steps, and countFromFile and isStop carry the position
 * and the stop request from one step to the next.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sophiasoftdev.chapelledesvainqueurs.R;

import java.util.ArrayList;

public class EqualizatorColumnLayout extends ImageView {

    private int squareDimenHeight;
    private int squareMarginTop;
    private int columnMargin;
    private int numberSquareTotal;
    private int numberSquareCurrent;
    private int heightColumn;
    private int screenHeight;
    int animationTime = 200;
    /**
     * Index of the value the next step animates to; it wraps after the last entry and is kept
     * across stop and start, so playback resumes where it halted.
     */
    int countFromFile = 0;
    Boolean isStop = false;
    ArrayList<String> result;
    ArrayList<Integer> maxList;

    public EqualizatorColumnLayout(Context c) {
        super(c);
    }

    public EqualizatorColumnLayout(Context c, AttributeSet attributeSet) {
        super(c,attributeSet);
    }

    @SuppressLint("NewApi")
    public EqualizatorColumnLayout(Context c, AttributeSet attributeSet,int i) {
        super(c,attributeSet,i);
    }

    public EqualizatorColumnLayout(Context c, ArrayList<String> result, ArrayList<Integer> maxList) {
        super(c);
        // Only this constructor sets result and screenHeight, which createColumn and the
        // animations read.
        screenHeight =  getResources().getDisplayMetrics().heightPixels;
        this.result = result;
        this.maxList = maxList;
    }

    public int getCurrentNumberSquare(){
        return numberSquareCurrent;
    }


    public void createColumn(){

        heightColumn = screenHeight/4;
        squareMarginTop = (int) getResources().getDimension(R.dimen.equalizator_square_margin_top);
        squareDimenHeight = (int) getResources().getDimension(R.dimen.equalizator_square_dimen_height);
        columnMargin = (int) getResources().getDimension(R.dimen.equalizator_column_margin);
        // For example, a 1920-pixel screen gives heightColumn 480; with square height 20 and
        // margin 4 this is 480 / 24 = 20 squares.
        numberSquareTotal = (heightColumn / (squareDimenHeight + squareMarginTop));

        // Integer.valueOf throws NumberFormatException if the first string is not a whole number.
        int n = Integer.valueOf(result.get(0));
        initLayout(n);
    }


    public void setColorColumn(int color){
        Drawable myIcon = getResources().getDrawable( R.drawable.equalizator_column );
        myIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Must run before createColumn or any animation, because ShowAnim casts getDrawable() to
        // ClipDrawable.
        setImageDrawable(new ClipDrawable(myIcon, Gravity.BOTTOM, ClipDrawable.VERTICAL));
        createColumn();
    }

    private void initLayout(int valueFromFile){
        //initialise the ImageView layout for column
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        );

        // With width 0 and weight 1, each column takes an equal share of the parent's width, less
        // this right margin.
        params.setMargins(0,0,columnMargin,0);
        params.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(params);
        setScaleType(ScaleType.MATRIX);
        setPadding(0, 0, 0, 0);

        // A zero-duration animation with fillAfter sets the first level immediately and holds it.
        Animation ani = new ShowAnim(this, valueFromFile);
        ani.setDuration(0);
        ani.setInterpolator(new LinearInterpolator());  //smooth
        ani.setFillAfter(true);  //hold the end state
        ani.setStartOffset(0);
        startAnimation(ani);
    }

    public void startAnimation(){
        isStop = false;
        startNextAnimation();
    }


    private void startNextAnimation(){

        // Starts from the level currently on the drawable, so consecutive steps continue without a
        // jump.
        Animation ani = new ShowAnim(this, Integer.valueOf(result.get(countFromFile)));
        ani.setDuration(animationTime);
        ani.setInterpolator(new LinearInterpolator());  //smooth
        ani.setFillAfter(true);  //hold the end state
        ani.setStartOffset(0);
        startAnimation(ani);

        numberSquareCurrent =  numberSquareTotal;

        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                ++countFromFile;
                // With three values the index runs 0, 1, 2, 0, so the sequence loops until
                // stopped.
                if (countFromFile == result.size()) {
                    countFromFile = 0;

                }

                // A stop request does not cut the running step; it only keeps the next one from
                // being chained.
                if(isStop == false){
                    startNextAnimation();
                }
            }
        });
    }


    public void stopAnimation(){
        isStop = true;
    }

    public class ShowAnim extends Animation {
        ImageView imageView;
        int targetedDrawableLevel;
        int initialDrawableLevel;

        public ShowAnim(ImageView imageView, int valueFromFile) {
            this.imageView = imageView;
            // ClipDrawable levels run from 0 to 10000, so a value of 40 gives level 2000 and shows
            // 20% of the bar, while 200 fills it.
            this.targetedDrawableLevel = valueFromFile*100/2;
            initialDrawableLevel = ((ClipDrawable)imageView.getDrawable()).getLevel();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend: going from 1000 to 3000, an interpolatedTime of 0.5 gives 2000.
            final int newLevel = (int)(initialDrawableLevel + (targetedDrawableLevel - initialDrawableLevel) * interpolatedTime);
            ((ClipDrawable)imageView.getDrawable()).setLevel(newLevel);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public int getNumberSquareTotal(){
        return numberSquareTotal;
    }
    public int getHeightColumn(){
        return heightColumn;
    }

}
