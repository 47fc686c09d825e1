/*
 * A movable, resizable text box: a RelativeLayout that stacks a background image, a border image,
 * an auto-resizing text view, a delete button and a scale handle. Dragging the scale handle runs
 * touchListener, which grows or shrinks the box evenly about its centre along its own rotated
 * axes. Each style setter applies its value to a child view and also keeps it in a public field,
 * so getTextInfo can take a snapshot and setTextInfo can rebuild the same look later. The delete
 * button plays the zoom-in animation and removes the box from its parent when that animation ends.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.ImageUtils;
import unnamed.TextInfo;

public class BackgroundEraser_AutofitTextRel extends RelativeLayout {

    public BackgroundEraser_AutoResizeTextView textView;
    public ImageView scaleImageView, borderImageView, bgImageView, deleteImageView;
    public float rotation;
    /**
     * boxWidth and boxHeight hold the committed size in pixels, set in init, on ACTION_UP, during
     * moves that have a drawable background, and by setTextInfo; the initial and touchCenter
     * fields are captured on ACTION_DOWN so every move is measured from where the drag started,
     * not from the previous move; minSize (30 dp) is the lower bound for each side.
     */
    public int boxWidth, boxHeight, minSize, initialWidth, initialHeight, initialLeftMargin, initialTopMargin, touchCenterX, touchCenterY;
    public Context context;
    /**
     * bgAlpha is on a 0 to 255 scale, because setBgAlpha divides it by 255.
     */
    public int bgAlpha = 255, bgColor = Color.TRANSPARENT;
    /**
     * The value "0" in bgDrawable means no drawable background; any other value is a drawable
     * resource name that setBgDrawable looks up; fontPath is an asset path.
     */
    public String bgDrawable = "0", fontPath = "";

    /**
     * Loaded at the end of init: scaleAnimation plays when the border is shown again,
     * zoomOutAnimation on each setText, and zoomInAnimation on delete.
     */
    public Animation scaleAnimation, zoomOutAnimation, zoomInAnimation;

    // Resizes the box while the scale handle is dragged
    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are relative to the screen, so they stay steady while the box
            // resizes and moves under the finger.
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();

            // The cast needs this view's layout params to be RelativeLayout.LayoutParams, which
            // init sets.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    invalidate();

                    touchCenterX = rawX;
                    touchCenterY = rawY;
                    initialWidth = getWidth();
                    initialHeight = getHeight();
                    initialLeftMargin = params.leftMargin;
                    initialTopMargin = params.topMargin;
                    break;

                case MotionEvent.ACTION_UP:
                    boxWidth = getLayoutParams().width;
                    boxHeight = getLayoutParams().height;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Angle of the drag vector, moved into the range 0 to 360; for example, equal
                    // drags right and up (deltaY negative) give -45, which becomes 315.
                    float angleDeg = (float) Math.toDegrees(Math.atan2(rawY - touchCenterY, rawX - touchCenterX));
                    if (angleDeg < 0) {
                        angleDeg += 360.0f;
                    }

                    int deltaX = (rawX - touchCenterX);
                    int deltaY = (rawY - touchCenterY);

                    // Projects the drag onto the box's own rotated axes. Example: rotation 90 and
                    // a drag straight down by 100 px gives an angle of 90, so deltaX = 100 and
                    // deltaY is about 0; the box widens. Both use the drag's length taken before
                    // deltaX is replaced.
                    double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    deltaX =
                            (int) (length * Math.cos(Math
                                    .toRadians(angleDeg - getRotation())));
                    deltaY =
                            (int) (length * Math.sin(Math
                                    .toRadians(angleDeg - getRotation())));
                    // The change is doubled because the margin also moves back by the same amount,
                    // so the box grows on both sides around a fixed centre; for example, width 400
                    // and deltaX 50 give width 500 and a left margin 50 px smaller.
                    int newWidth = initialWidth + deltaX * 2;
                    int newHeight = initialHeight + deltaY * 2;
                    // Each axis is checked on its own, so a size below minSize freezes only that
                    // axis while the other keeps following the drag.
                    if (newWidth > minSize) {
                        params.width = newWidth;
                        params.leftMargin = initialLeftMargin - deltaX;
                    }
                    if (newHeight > minSize) {
                        params.height = newHeight;
                        params.topMargin = initialTopMargin - deltaY;
                    }
                    setLayoutParams(params);
                    // A drawable background is decoded again at each new size, because
                    // setBgDrawable builds a bitmap from boxWidth and boxHeight; a colour
                    // background fills the view without this.
                    if (!bgDrawable.equals("0")) {
                        boxWidth = getLayoutParams().width;
                        boxHeight = getLayoutParams().height;
                        setBgDrawable(bgDrawable);
                    }
                    break;
            }
            return true;
        }
    };

    public BackgroundEraser_AutofitTextRel(Context context) {
        super(context);
        init(context);
    }

    public BackgroundEraser_AutofitTextRel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackgroundEraser_AutofitTextRel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The context argument is not used; density comes from the system display, and the result is
     * truncated, so 30 dp at density 2.0 gives 60 px.
     */
    public int dpToPx(Context context, int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void init(Context context) {
        this.context = context;
        textView = new BackgroundEraser_AutoResizeTextView(this.context);
        scaleImageView = new ImageView(this.context);
        borderImageView = new ImageView(this.context);
        bgImageView = new ImageView(this.context);
        deleteImageView = new ImageView(this.context);
        minSize = dpToPx(this.context, 30);
        boxWidth = dpToPx(this.context, 200);
        boxHeight = dpToPx(this.context, 200);
        scaleImageView.setImageResource(R.drawable.scale);
        bgImageView.setImageResource(0);
        deleteImageView.setImageResource(R.drawable.ic_clear);

        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(boxWidth, boxHeight);
        RelativeLayout.LayoutParams scaleParam = new RelativeLayout.LayoutParams(minSize, minSize);
        scaleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scaleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // These margins are raw pixels, not dp.
        scaleParam.setMargins(5, 5, 5, 5);

        RelativeLayout.LayoutParams tParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tParam.setMargins(5, 5, 5, 5);
        tParam.addRule(RelativeLayout.END_OF);

        RelativeLayout.LayoutParams delParam = new RelativeLayout.LayoutParams(minSize, minSize);
        delParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        delParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        delParam.setMargins(5, 5, 5, 5);

        RelativeLayout.LayoutParams borderParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        setLayoutParams(rlParam);
        setBackgroundResource(R.drawable.border_gray);

        // Children are drawn in the order they are added, so the background is at the bottom and
        // the delete and scale buttons added last sit above the text.
        addView(bgImageView);
        bgImageView.setLayoutParams(bgParam);
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        addView(borderImageView);
        borderImageView.setLayoutParams(borderParam);
        borderImageView.setTag("border_iv");

        addView(textView);
        // text is still its empty default here, because field initializers run before the
        // constructor body calls init.
        textView.setText(text);
        // Starts at a large size with a floor of 10; any fitting between the two is left to
        // BackgroundEraser_AutoResizeTextView.
        textView.setTextSize(200);
        textView.setLayoutParams(tParam);
        textView.setGravity(Gravity.CENTER);
        textView.setMinTextSize(10);


        addView(deleteImageView);
        deleteImageView.setLayoutParams(delParam);
        deleteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is taken when the button is clicked, so onAnimationEnd can still
                // remove this box from it after the animation.
                final ViewGroup parent = (ViewGroup) getParent();
                zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        parent.removeView(BackgroundEraser_AutofitTextRel.this);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                textView.startAnimation(zoomInAnimation);
                bgImageView.startAnimation(zoomInAnimation);
                // The border and buttons are hidden at once, while the text and background animate
                // out.
                setBorderVisibility(false);
            }
        });

        addView(scaleImageView);
        scaleImageView.setLayoutParams(scaleParam);
        scaleImageView.setTag("scale_iv");
        // Only the scale handle gets the touch listener; this class does not handle moving or
        // rotating the box itself.
        scaleImageView.setOnTouchListener(touchListener);

        rotation = getRotation();
        scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim1);
        zoomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_zoom_out);
        zoomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_zoom_in);
    }

    /**
     * Both the view and the text field are updated, and the zoom-out animation plays on every
     * call, including the one made by setTextInfo.
     */
    public void setText(String newText) {
        textView.setText(newText);
        text = newText;
        textView.startAnimation(zoomOutAnimation);
    }

    public String text = "";
    public int textShadowColor = 0, textShadowProgress = 0, textAlpha = 100, textColor = Color.BLACK;

    /**
     * The shadow uses progress as its radius with zero offset, so it is drawn as a glow around the
     * text; each shadow setter applies the other's stored value, so their call order does not
     * matter, and progress 0 means a radius of 0, which removes the shadow layer.
     */
    public void setTextShadowColor(int shadowColor) {
        textShadowColor = shadowColor;
        textView.setShadowLayer(textShadowProgress, 0, 0, shadowColor);
    }

    public void setTextShadowProg(int shadowProg) {
        textShadowProgress = shadowProg;
        textView.setShadowLayer(shadowProg, 0, 0, textShadowColor);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        textColor = color;
    }

    /**
     * textAlpha is a percentage from 0 to 100; for example, 50 becomes a view alpha of 0.5.
     */
    public void setTextAlpha(int alpha) {
        textView.setAlpha(alpha / 100f);
        textAlpha = alpha;
    }

    public void setTextFont(String fontname) {
        try {
            // If the typeface can't be created, the exception is swallowed and both the typeface
            // and fontPath keep their previous values, since fontPath is set only after success.
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontname));
            fontPath = fontname;
        } catch (Exception ex) {

        }
    }

    /**
     * A colour and a drawable do not mix: setting a colour clears the image and resets bgDrawable
     * to "0", and setBgDrawable resets bgColor to transparent.
     */
    public void setBgColor(int newColor) {
        bgDrawable = "0";
        bgColor = newColor;
        bgImageView.setImageResource(0);
        bgImageView.setBackgroundColor(newColor);
    }

    public void setBgDrawable(String newDrawable) {
        bgDrawable = newDrawable;
        bgColor = Color.TRANSPARENT;

        Resources resources = getResources();
        // The resource is looked up by name, and the bitmap is decoded from the current boxWidth
        // and boxHeight, so those must be up to date before this is called.
        int resourceId = resources.getIdentifier(newDrawable, "drawable", context.getPackageName());
        Bitmap image = ImageUtils.decodeScaledResource(context, resourceId, dpToPx(context,boxWidth), dpToPx(context,boxHeight));

        bgImageView.setImageBitmap(image);
        bgImageView.setBackgroundColor(bgColor);
    }

    public void setBgAlpha(int alpha) {
        bgImageView.setAlpha(alpha / 255f);
        bgAlpha = alpha;
    }

    /**
     * Hiding also removes the gray border background; showing acts only when the border is hidden,
     * so scaleAnimation plays once per change rather than on every call.
     */
    public void setBorderVisibility(boolean isVisible) {
        if (!isVisible) {
            borderImageView.setVisibility(INVISIBLE);
            scaleImageView.setVisibility(INVISIBLE);
            deleteImageView.setVisibility(INVISIBLE);
            setBackgroundResource(0);
        } else {
            if (borderImageView.getVisibility() != VISIBLE) {
                borderImageView.setVisibility(VISIBLE);
                scaleImageView.setVisibility(VISIBLE);
                deleteImageView.setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.border_gray);
                textView.startAnimation(scaleAnimation);
            }
        }
    }

    public void setTextInfo(TextInfo textInfo) {

        // The box size is restored first so that the setBgDrawable call below decodes at the saved
        // size.
        boxWidth = textInfo.getBoxWidth();
        boxHeight = textInfo.getBoxHeight();
        text = textInfo.getText();
        fontPath = textInfo.getFontPath();
        textColor = textInfo.getTextColor();
        textAlpha = textInfo.getTextAlpha();
        textShadowColor = textInfo.getTextShadowColor();
        textShadowProgress = textInfo.getTextShadowProgress();
        bgColor = textInfo.getBgColor();
        bgDrawable = textInfo.getBgDrawable();
        bgAlpha = textInfo.getBgAlpha();
        rotation = textInfo.getRotation();

        setX(textInfo.getX());
        setY(textInfo.getY());
        setText(text);
        setTextFont(fontPath);
        setTextColor(textColor);
        setTextAlpha(textAlpha);
        setTextShadowColor(textShadowColor);
        setTextShadowProg(textShadowProgress);
        // A colour that is not transparent takes priority: setBgColor resets bgDrawable to "0"
        // before the check below, so the saved drawable is then not applied.
        if (bgColor != Color.TRANSPARENT) {
            setBgColor(bgColor);
        } else {
            bgImageView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (bgDrawable.equals("0")) {
            bgImageView.setImageBitmap(null);
        } else {
            setBgDrawable(bgDrawable);
        }
        setBgAlpha(bgAlpha);
        setRotation(rotation);
        // The size is written straight into the current layout params, so this needs layout params
        // to already be set, as init does.
        getLayoutParams().width = boxWidth;

        getLayoutParams().height = boxHeight;
    }

    /**
     * Reads the view, whereas getTextInfo stores the text field.
     */
    public String getText() {
        return textView.getText().toString();
    }

    public TextInfo getTextInfo() {
        TextInfo textInfo = new TextInfo();

        textInfo.setX(getX());
        textInfo.setY(getY());
        textInfo.setBoxWidth(boxWidth);
        textInfo.setBoxHeight(boxHeight);
        textInfo.setText(this.text);
        textInfo.setFontPath(fontPath);
        textInfo.setTextColor(textColor);
        textInfo.setTextAlpha(textAlpha);
        textInfo.setTextShadowColor(textShadowColor);
        textInfo.setTextShadowProgress(textShadowProgress);
        textInfo.setBgColor(bgColor);
        textInfo.setBgDrawable(bgDrawable);
        textInfo.setBgAlpha(bgAlpha);
        // Rotation is read from the view rather than the rotation field, so any rotation applied
        // to the view elsewhere is included.
        textInfo.setRotation(getRotation());

        return textInfo;
    }

}
