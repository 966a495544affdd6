/*
 * Abstract frame base for buttons whose background is a state-list selector of four
 * GradientDrawables. Subclasses supply the selector resource, the layout and the view that carries
 * the background. setBackgroundColor loads a mutated copy of the selector, installs it and then
 * sets the stroke and fill of each state. setCornerRadius edits whatever background is installed,
 * so it needs setBackgroundColor to have run first.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obvizo.v2.utils.ColorUtils;
import com.obvizo.v2.utils.Utils;

public abstract class StatefulButton extends FrameLayout{
    
    public StatefulButton(Context context) {
        super(context);
    }
    
    @TargetApi(11)
    public StatefulButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public StatefulButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates getLayoutId(), and the other two leave the frame empty.
        // The call happens during the parent's construction, before subclass fields are assigned,
        // so getLayoutId must not depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }
    
    protected abstract int getStateSelectorId();
    
    protected abstract int getLayoutId();
    
    protected abstract View getButtonRootView();
    
    /**
     * Returns the selector's child drawables in the order its items are declared, which the
     * index-based casts below rely on.
     */
    private Drawable[] extractDrawablesFromSelector(StateListDrawable backgroundDrawable) {
        // The selector's children are reached through its constant state
        DrawableContainer.DrawableContainerState drawableContainerState =
        (DrawableContainer.DrawableContainerState) backgroundDrawable.getConstantState();
        return drawableContainerState.getChildren();
    }
    
    /**
     * Set background color, border color and width for this button.
     * 
     * @param backgroundColor The color for normal state
     * @param borderColor     The border color for all states
     * @param borderWidthDimenId The resource dimen id 
     */
    @TargetApi(16)
    public void setBackgroundColor(int backgroundColor, int borderColor, int borderWidthDimenId){
        
        // mutate() gives this drawable its own state, so the colors set below do not spread to
        // other drawables loaded from the same selector resource.
        StateListDrawable backgroundDrawable = (StateListDrawable) getResources().getDrawable(getStateSelectorId()).mutate();
        // API 16 and later use setBackground; older versions fall back to setBackgroundDrawable.
        if(Utils.hasJellyBean_API16()){
            getButtonRootView().setBackground(backgroundDrawable);
        }
        else{
            getButtonRootView().setBackgroundDrawable(backgroundDrawable);
        }
        
        // Pressed and focused states are the normal state color, darken by a coef
        int darkerBackgroundColor = ColorUtils.darken(backgroundColor, 0.3f);
        
        // Assumes at least four children in this order: activated, pressed, focused, default, each
        // a GradientDrawable. Fewer items throw ArrayIndexOutOfBoundsException, and any other
        // shape type throws ClassCastException.
        Drawable[] children = extractDrawablesFromSelector(backgroundDrawable);
        GradientDrawable activatedDrawable = (GradientDrawable) children[0];
        GradientDrawable pressedDrawable = (GradientDrawable) children[1];
        GradientDrawable focusedDrawable = (GradientDrawable) children[2];
        GradientDrawable defaultDrawable = (GradientDrawable) children[3];
        
        // Every state gets the same stroke: the dimension is converted to whole pixels and paired
        // with borderColor.
        activatedDrawable.setStroke(getResources().getDimensionPixelSize(borderWidthDimenId), borderColor);
        pressedDrawable.setStroke(getResources().getDimensionPixelSize(borderWidthDimenId), borderColor);
        focusedDrawable.setStroke(getResources().getDimensionPixelSize(borderWidthDimenId), borderColor);
        defaultDrawable.setStroke(getResources().getDimensionPixelSize(borderWidthDimenId), borderColor);
        
        // Activated and default use the given color, while pressed and focused use the version
        // darkened by 0.3.
        activatedDrawable.setColor(backgroundColor);
        pressedDrawable.setColor(darkerBackgroundColor);
        focusedDrawable.setColor(darkerBackgroundColor);
        defaultDrawable.setColor(backgroundColor);
    }
    
    public void setCornerRadius(float cornerRadius){
        // The background must already be the state-list selector installed by setBackgroundColor,
        // otherwise the cast fails.
        StateListDrawable backgroundDrawable = (StateListDrawable) getButtonRootView().getBackground().mutate();
        Drawable[] children = extractDrawablesFromSelector(backgroundDrawable);
        GradientDrawable activatedDrawable = (GradientDrawable) children[0];
        GradientDrawable pressedDrawable = (GradientDrawable) children[1];
        GradientDrawable focusedDrawable = (GradientDrawable) children[2];
        GradientDrawable defaultDrawable = (GradientDrawable) children[3];
        
        activatedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setCornerRadius(cornerRadius);
        focusedDrawable.setCornerRadius(cornerRadius);
        defaultDrawable.setCornerRadius(cornerRadius);
    }
    
}
