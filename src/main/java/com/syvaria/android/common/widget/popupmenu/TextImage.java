/*
 * A custom View that draws one line of text with an optional icon placed beside, above or below
 * it, and an optional icon collet drawable behind the icon. Setters store text, size, colours,
 * icon and placement, then call requestLayout and/or invalidate. onMeasure sizes the view from the
 * full text plus the icon, and onLayout fits the text to the leftover width, storing the possibly
 * ellipsized string, its pixel width and the line height. onDraw places the icon frame and the
 * text from those stored values and the gravity, so text shows only once onLayout has run. The
 * text paint exists only after setText receives non-empty text.
 */
package com.syvaria.android.common.widget.popupmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class TextImage extends View {
    /**
     * Text to draw
     */
    private CharSequence text;
    /**
     * The string onDraw actually draws: the full text, or an ellipsized copy that fits the width,
     * both set by onLayout. It is null when there is no text.
     */
    private String truncatedText;

    /**
     * Paint used to draw text
     */
    private Paint textPaint;
    /**
     * Colour of the text
     */
    private ColorStateList textColors;
    /**
     * Text alignment
     */
    private Paint.Align textAlign;
    /**
     * Text size in pixels
     */
    private float textSize;
    /**
     * Pixel width of truncatedText as measured in onLayout, or 0 when no width is left. onDraw
     * uses it to centre the content and to offset the icon from the text.
     */
    private int textWidth;
    /**
     * Line height from the paint's font metrics, set in onLayout. While it is 0, onDraw skips the
     * text.
     */
    private int textHeight;
    /**
     * How the text is truncated
     */
    private TextUtils.TruncateAt ellipsize;

    /**
     * The icon
     */
    private Drawable icon;
    /**
     * Icon frame size in pixels. onMeasure adds these even when no icon is set, while onLayout and
     * onDraw use them only when an icon exists.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * Position of the icon relative to the text
     */
    private int iconPosition;
    /**
     * Gravity of the content
     */
    private int gravity;

    /**
     * Text bounds while measuring, icon frame while drawing
     */
    private Rect textBounds;
    /**
     * Rectangle the icon itself is drawn in. It equals the frame in textBounds, inset by
     * iconColletPadding on every side when a collet is set and the padding is non-zero.
     */
    private Rect iconBounds;

    /**
     * Drawn over the full icon frame before the icon, so it appears behind the icon and around any
     * inset.
     */
    private Drawable iconCollet;
    private int iconColletPadding;

    public TextImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // iconPosition codes, as onDraw places them: 1 puts the icon left of the text, 2 above it,
        // 3 right of it, 4 below it. Any other value leaves the icon frame empty at the origin and
        // the text at (0, 0).
        iconPosition = 1;
        gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        textAlign = Paint.Align.LEFT;
        ellipsize = TextUtils.TruncateAt.END;
        this.textBounds = new Rect();
        this.iconBounds = new Rect();
    }

    public TextImage(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The paint is created on the first non-empty text and reused afterwards. Null or empty text
     * keeps any old paint but stores the text, so onLayout then clears truncatedText and nothing
     * is drawn.
     */
    public void setText(CharSequence text) {
        this.text = text;
        if (this.text != null && this.text.length() > 0) {
            if (this.textPaint == null) {
                this.textPaint = new Paint();
            }

            this.textPaint.setTextAlign(this.textAlign);
            this.textPaint.setAntiAlias(true);
            // A size of 0 means none was set, so a fixed 18 px is used. A size set later through
            // setTextSize replaces it.
            if (this.textSize > 0.0F) {
                this.textPaint.setTextSize(this.textSize);
            } else {
                this.textPaint.setTextSize(18.0F);
            }
        }

        this.requestLayout();
        this.invalidate();
    }

    public CharSequence getText() {
        return this.text;
    }

    /**
     * Without a paint the size is only stored, and setText applies it when it creates the paint.
     * Layout and redraw are requested only when a paint exists.
     */
    public void setTextSize(float size) {
        if (this.textSize != size) {
            this.textSize = size;
            if (this.textPaint != null) {
                this.textPaint.setTextSize(this.textSize);
                this.requestLayout();
                this.invalidate();
            }
        }

    }

    /**
     * Behaves like setTextSize after toPixels converts the size, so sizes are whole pixels. For
     * example, 14 sp at density 2.0 and scaledDensity 2.0 gives 28 px.
     */
    public void setTextSizeWithUnit(int unit, float size) {
        float sizeInPixels = this.toPixels(unit, size);
        if (this.textSize != sizeInPixels) {
            this.textSize = sizeInPixels;
            if (this.textPaint != null) {
                this.textPaint.setTextSize(this.textSize);
                this.requestLayout();
                this.invalidate();
            }
        }

    }

    public void setTextSizeResource(int resId) {
        TypedValue value = new TypedValue();
        this.getContext().getResources().getValue(resId, value, true);
        float size = TypedValue.complexToFloat(value.data);
        // The unit sits in the low bits of the complex value, so shifting by COMPLEX_UNIT_SHIFT
        // and masking extracts it. complexToFloat above gives the number in that unit, so the
        // resource must be a dimension.
        this.setTextSizeWithUnit(value.data >> TypedValue.COMPLEX_UNIT_SHIFT & TypedValue.COMPLEX_UNIT_MASK, size);
    }

    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Takes effect at the next draw, because this setter does not call invalidate.
     */
    public void setTextColor(int color) {
        this.textColors = ColorStateList.valueOf(color);
    }

    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        } else {
            this.textColors = colors;
        }
    }

    public final ColorStateList getTextColors() {
        return this.textColors;
    }

    /**
     * Compared by reference. Layout is requested because the icon's presence changes the width
     * onLayout leaves for text when the icon is beside it.
     */
    public void setIcon(Drawable icon) {
        if (this.icon != icon) {
            this.icon = icon;
            this.requestLayout();
            this.invalidate();
        }

    }

    public void setIconSize(int width, int height) {
        if (this.iconWidth != width || this.iconHeight != height) {
            this.iconWidth = width;
            this.iconHeight = height;
            this.requestLayout();
            this.invalidate();
        }

    }

    public void setIconPosition(int position) {
        if (this.iconPosition != position) {
            this.iconPosition = position;
            this.requestLayout();
            this.invalidate();
        }

    }

    /**
     * Only a redraw is needed: the collet is drawn inside the existing icon frame and never
     * affects measuring.
     */
    public void setIconCollet(Drawable collet) {
        if (this.iconCollet != collet) {
            this.iconCollet = collet;
            this.invalidate();
        }

    }

    public void setIconColletPadding(int padding) {
        if (this.iconColletPadding != padding) {
            this.iconColletPadding = padding;
            this.invalidate();
        }

    }

    public Drawable getIconCollet() {
        return iconCollet;
    }

    public int getIconColletPadding() {
        return iconColletPadding;
    }

    /**
     * Gravity only moves content inside the view in onDraw, so no new layout is requested.
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            this.invalidate();
        }

    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        if (this.ellipsize != where) {
            this.ellipsize = where;
            this.requestLayout();
            this.invalidate();
        }

    }

    /**
     * Uses textWidth, textHeight and truncatedText from the last onLayout. textBounds is reused
     * here as the icon frame, and textAlign is set per placement before drawing.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getHeight();
        int width = this.getWidth();
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        // An emptied frame starts at (0,0,0,0), so a gravity bit set that matches none of the
        // branches below leaves that edge at 0.
        this.textBounds.setEmpty();
        float textX;
        float textY;
        int gravityBits;
        if (this.icon != null) {
            switch (this.iconPosition) {
                case 1:
                    // START counts as LEFT here.
                    gravityBits = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    if (gravityBits != Gravity.CENTER_HORIZONTAL) {
                        if (gravityBits == Gravity.LEFT) {
                            this.textBounds.left = paddingLeft;
                        } else if (gravityBits == Gravity.RIGHT) {
                            this.textBounds.left = width - paddingRight - this.textWidth - this.iconWidth;
                        }
                    } else {
                        // Centring ignores padding. For example, width 200, textWidth 100 and
                        // iconWidth 40 give a left edge of 30, with the text starting at 70.
                        this.textBounds.left = (width - this.textWidth - this.iconWidth) / 2;
                    }

                    this.textBounds.right = this.textBounds.left + this.iconWidth;
                    gravityBits = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    if (gravityBits != Gravity.CENTER_VERTICAL) {
                        if (gravityBits != Gravity.TOP) {
                            if (gravityBits == Gravity.BOTTOM) {
                                this.textBounds.top = height - paddingBottom - this.iconHeight;
                                textY = height - paddingBottom - this.textHeight;
                            } else {
                                textY = 0.0F;
                            }
                        } else {
                            this.textBounds.top = paddingTop;
                            textY = paddingTop;
                        }
                    } else {
                        this.textBounds.top = (height - this.iconHeight) / 2;
                        textY = (height - this.textHeight) / 2;
                    }

                    this.textBounds.bottom = this.textBounds.top + this.iconHeight;
                    // The text starts at the icon's right edge, drawn left-aligned.
                    textX = this.textBounds.right;
                    this.textAlign = Paint.Align.LEFT;
                    break;
                // Icon above text. With horizontal gravity that is not LEFT, RIGHT or CENTER,
                // textX is 0 and textAlign keeps whatever the previous draw set.
                case 2:
                    gravityBits = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    if (gravityBits != Gravity.CENTER_HORIZONTAL) {
                        if (gravityBits != Gravity.LEFT) {
                            if (gravityBits == Gravity.RIGHT) {
                                this.textBounds.left = width - paddingRight - this.iconWidth;
                                textX = width - paddingRight;
                                this.textAlign = Paint.Align.RIGHT;
                            } else {
                                textX = 0.0F;
                            }
                        } else {
                            this.textBounds.left = paddingLeft;
                            textX = paddingLeft;
                            this.textAlign = Paint.Align.LEFT;
                        }
                    } else {
                        this.textBounds.left = (width - this.iconWidth) / 2;
                        // Icon and text are centred independently, each by its own width.
                        textX = (width - this.textWidth) / 2;
                        this.textAlign = Paint.Align.LEFT;
                    }

                    this.textBounds.right = this.textBounds.left + this.iconWidth;
                    gravityBits = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    if (gravityBits != Gravity.CENTER_VERTICAL) {
                        if (gravityBits != Gravity.TOP) {
                            if (gravityBits == Gravity.BOTTOM) {
                                this.textBounds.top = height - paddingBottom - this.textHeight - this.iconHeight;
                            }
                        } else {
                            this.textBounds.top = paddingTop;
                        }
                    } else {
                        // The icon and the text are stacked and the stack is centred. For example,
                        // height 100, textHeight 20 and iconHeight 40 give an icon top of 20 and
                        // text from 60.
                        this.textBounds.top = (height - this.textHeight - this.iconHeight) / 2;
                    }

                    this.textBounds.bottom = this.textBounds.top + this.iconHeight;
                    // The text line starts at the icon's bottom edge.
                    textY = this.textBounds.bottom;
                    break;
                // Icon right of text. textWidth is added so the text fits between the left side
                // and the icon.
                case 3:
                    gravityBits = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    if (gravityBits != Gravity.CENTER_HORIZONTAL) {
                        if (gravityBits == Gravity.LEFT) {
                            this.textBounds.left = paddingLeft + this.textWidth;
                        } else if (gravityBits == Gravity.RIGHT) {
                            this.textBounds.left = width - paddingRight - this.iconWidth;
                        }
                    } else {
                        // For example, width 200, textWidth 100 and iconWidth 40 give an icon left
                        // of 130. Right-aligned text then ends at 130, starting at 30.
                        this.textBounds.left = this.textWidth + (width - this.textWidth - this.iconWidth) / 2;
                    }

                    this.textBounds.right = this.textBounds.left + this.iconWidth;
                    gravityBits = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    if (gravityBits != Gravity.CENTER_VERTICAL) {
                        if (gravityBits != Gravity.TOP) {
                            if (gravityBits == Gravity.BOTTOM) {
                                this.textBounds.top = height - paddingBottom - this.iconHeight;
                                textY = height - paddingBottom - this.textHeight;
                            } else {
                                textY = 0.0F;
                            }
                        } else {
                            this.textBounds.top = paddingTop;
                            textY = paddingTop;
                        }
                    } else {
                        this.textBounds.top = (height - this.iconHeight) / 2;
                        textY = (height - this.textHeight) / 2;
                    }

                    this.textBounds.bottom = this.textBounds.top + this.iconHeight;
                    // With right alignment, the text's right end touches the icon's left edge.
                    textX = this.textBounds.left;
                    this.textAlign = Paint.Align.RIGHT;
                    break;
                // Icon below text. The horizontal rules match the icon-above case.
                case 4:
                    gravityBits = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    if (gravityBits != Gravity.CENTER_HORIZONTAL) {
                        if (gravityBits != Gravity.LEFT) {
                            if (gravityBits == Gravity.RIGHT) {
                                this.textBounds.left = width - paddingRight - this.iconWidth;
                                textX = width - paddingRight;
                                this.textAlign = Paint.Align.RIGHT;
                            } else {
                                textX = 0.0F;
                            }
                        } else {
                            this.textBounds.left = paddingLeft;
                            textX = paddingLeft;
                            this.textAlign = Paint.Align.LEFT;
                        }
                    } else {
                        this.textBounds.left = (width - this.iconWidth) / 2;
                        textX = (width - this.textWidth) / 2;
                        this.textAlign = Paint.Align.LEFT;
                    }

                    this.textBounds.right = this.textBounds.left + this.iconWidth;
                    gravityBits = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    if (gravityBits != Gravity.CENTER_VERTICAL) {
                        if (gravityBits != Gravity.TOP) {
                            if (gravityBits == Gravity.BOTTOM) {
                                this.textBounds.top = height - paddingBottom - this.iconHeight;
                            }
                        } else {
                            this.textBounds.top = paddingTop + this.textHeight;
                        }
                    } else {
                        // The same centred stack as case 2, but the text comes first. For example,
                        // height 100, textHeight 20 and iconHeight 40 give an icon top of 40, with
                        // the text at 20.
                        this.textBounds.top = this.textHeight + (height - this.textHeight - this.iconHeight) / 2;
                    }

                    this.textBounds.bottom = this.textBounds.top + this.iconHeight;
                    // The text line ends where the icon begins.
                    textY = this.textBounds.top - this.textHeight;
                    break;
                default:
                    textX = 0.0F;
                    textY = 0.0F;
                    break;
            }
            // Content wider or taller than the view can centre to a negative edge. For example,
            // (40 - 30 - 24) / 2 = -7 moves to 0 with the frame size kept.
            if (this.textBounds.left < 0) {
                this.textBounds.left = 0;
                this.textBounds.right = this.textBounds.left + this.iconWidth;
            }

            if (this.textBounds.top < 0) {
                this.textBounds.top = 0;
                this.textBounds.bottom = this.textBounds.top + this.iconHeight;
            }
            if(iconCollet != null) {
                if (iconColletPadding != 0) {
                    // For example, a 48 px frame at (0, 0) with padding 8 draws the icon in (8, 8,
                    // 40, 40).
                    iconBounds.set(textBounds.left + iconColletPadding, textBounds.top + iconColletPadding, textBounds.right - iconColletPadding, textBounds.bottom - iconColletPadding);
                } else {
                    iconBounds.set(textBounds);
                }
                // The collet always gets the full frame, not the inset one.
                iconCollet.setBounds(textBounds);
                iconCollet.draw(canvas);
            } else {
                iconBounds.set(textBounds);
            }
            this.icon.setBounds(iconBounds);

            // Passing the view's drawable state lets stateful icons follow pressed, focused and
            // similar states.
            this.icon.setState(this.getDrawableState());
            this.icon.draw(canvas);
        } else {
            // Without an icon, only the text is placed, by the same gravity rules.
            gravityBits = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravityBits != Gravity.CENTER_HORIZONTAL) {
                if (gravityBits == Gravity.LEFT) {
                    textX = paddingLeft;
                    this.textAlign = Paint.Align.LEFT;
                } else if (gravityBits == Gravity.RIGHT) {
                    textX = width - paddingRight;
                    this.textAlign = Paint.Align.RIGHT;
                } else {
                    textX = 0.0F;
                }
            } else {
                // Centring ignores padding and keeps left alignment from the computed start.
                textX = (width - this.textWidth) / 2;
                this.textAlign = Paint.Align.LEFT;
            }

            gravityBits = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (gravityBits != Gravity.CENTER_VERTICAL) {
                if (gravityBits != Gravity.TOP) {
                    if (gravityBits == Gravity.BOTTOM) {
                        textY = height - paddingBottom - this.textHeight;
                    } else {
                        textY = 0.0F;
                    }
                } else {
                    textY = paddingTop;
                }
            } else {
                textY = (height - this.textHeight) / 2;
            }
        }

        // Text is drawn only after onLayout has stored a non-empty string with non-zero width and
        // height.
        if (this.truncatedText != null && this.textPaint != null) {
            if (this.textWidth != 0 && this.textHeight != 0) {
                int color;
                if (this.textColors != null) {
                    // A colour list with no entry for the current state yields 0 as its default.
                    color = this.textColors.getColorForState(this.getDrawableState(), 0);
                } else {
                    color = Color.BLACK;
                }

                this.textPaint.setColor(color);
                this.textPaint.setTextAlign(this.textAlign);
                // drawText takes a baseline, and ascent is negative. For example, textY 10 with
                // ascent -14 puts the baseline at 24, so textY is the top of the line.
                canvas.drawText(this.truncatedText, textX, textY - this.textPaint.getFontMetrics().ascent, this.textPaint);
            }
        }

    }

    /**
     * Recomputes the text that fits the laid-out width, minus padding and the icon width when the
     * icon sits beside the text. It stores the results that onDraw reads.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int availableWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        if (this.icon != null && (1 == this.iconPosition || 3 == this.iconPosition)) {
            availableWidth -= this.iconWidth;
        }

        // In this branch textHeight and truncatedText keep their old values. The zero width alone
        // stops onDraw from drawing text.
        if (availableWidth <= 0) {

            this.textWidth = 0;
        } else {

            this.textWidth = availableWidth;
            this.textHeight = 0;
            if (this.text != null && this.text.length() > 0 && this.textPaint != null) {
                // Starts from the full text on every layout, so an earlier ellipsized string is
                // never reused.
                this.truncatedText = this.text.toString();
                this.textPaint.getTextBounds(this.truncatedText, 0, this.truncatedText.length(), this.textBounds);
                this.textHeight = measureTextHeight(this.textPaint);
                int measuredWidth = this.textBounds.width();
                if (measuredWidth > availableWidth) {

                    // truncateText replaces truncatedText with an ellipsized copy, or returns -1
                    // when even "..." is too wide.
                    if (this.truncateText(availableWidth) == -1) {

                        // When even the ellipsis does not fit, only the first character is kept,
                        // without an ellipsis.
                        this.truncatedText = this.truncatedText.substring(0, 1);
                    }

                    // Measured again because truncateText used textBounds as scratch and the
                    // string changed.
                    this.textPaint.getTextBounds(this.truncatedText, 0, this.truncatedText.length(), this.textBounds);
                    this.textWidth = this.textBounds.width();
                } else {

                    this.textWidth = measuredWidth;
                }
            } else {

                this.truncatedText = null;
                this.textWidth = 0;
            }
        }

    }

    /**
     * Shortens truncatedText with an ellipsis to fit the given width.
     * Returns the new length, or -1 if not even the ellipsis fits.
     */
    private int truncateText(int maxWidth) {
        // The ellipsis width is taken from the same paint, so maxWidth below becomes the room left
        // for text.
        this.textPaint.getTextBounds("...", 0, 3, this.textBounds);
        int ellipsisWidth = this.textBounds.width();
        if (ellipsisWidth >= maxWidth) {
            return -1;
        } else {
            maxWidth -= ellipsisWidth;
            int index;
            int length;
            int start;
            // ellipsize starts as END. START trims the front; every other mode trims the end.
            switch (this.ellipsize) {
                case START:
                    length = this.truncatedText.length();
                    // Grows a suffix from the end until it is wider than maxWidth; the suffix one
                    // shorter is kept. If none is wider, index ends at 0 and the text from 1 is kept.
                    for (index = length - 1; index > 0; --index) {
                        this.textPaint.getTextBounds(this.truncatedText, index, length, this.textBounds);
                        if (this.textBounds.width() > maxWidth) {
                            break;
                        }
                    }

                    // For example, "Hello" at 10 px per character with 25 px left: suffixes "o"
                    // (10) and "lo" (20) fit, "llo" (30) breaks at index 2. So start is 3, giving
                    // "...lo" with a returned length of 5.
                    start = index + 1;
                    if (index < 0) {
                        start = 0;
                    }

                    this.truncatedText = this.truncatedText.subSequence(start, length).toString();
                    this.truncatedText = "..." + this.truncatedText;
                    return this.truncatedText.length();
                default:
                    length = this.truncatedText.length();

                    // Grows a prefix until it is wider than maxWidth, and index is the first
                    // prefix length that is too wide. For example, "Hello" at 10 px per character
                    // with 25 px left breaks at index 3.
                    for (index = 0; index <= length; ++index) {
                        this.textPaint.getTextBounds(this.truncatedText, 0, index, this.textBounds);
                        if (this.textBounds.width() > maxWidth) {
                            break;
                        }
                    }

                    if (index == 0) {
                        return -1;
                    }

                    // Keeps index - 1 characters. In the example this is "He", giving "He..." with
                    // length 5. If no prefix is too wide, index ends at length + 1 and the whole
                    // text is kept.
                    this.truncatedText = this.truncatedText.subSequence(0, index - 1).toString();
                    this.truncatedText = this.truncatedText + "...";
                    return this.truncatedText.length();
            }
        }
    }

    /**
     * Desired size uses the full text's glyph-bounds width, not the truncated text, plus padding
     * and the icon.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.textBounds.setEmpty();
        int lineHeight;
        if (this.text != null && this.text.length() > 0) {

            String content = this.text.toString();
            // textPaint is non-null here because text is only set through setText, which creates
            // the paint for non-empty text.
            this.textPaint.getTextBounds(content, 0, content.length(), this.textBounds);
            lineHeight = measureTextHeight(this.textPaint);
        } else {
            lineHeight = 0;
        }

        int desired;
        // EXACTLY keeps widthSize.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.UNSPECIFIED) {
                widthSize = 0;
            } else {

                desired = this.textBounds.width() + this.getPaddingLeft() + this.getPaddingRight();
                // Icons beside the text add their width. Icons above or below make the width the
                // larger of text and icon.
                switch (this.iconPosition) {
                    case 1:
                    case 3:

                        desired += this.iconWidth;
                        break;
                    case 2:
                    case 4: {

                        int iconOnly = this.iconWidth + this.getPaddingLeft() + this.getPaddingRight();
                        if (iconOnly > desired) {

                            desired = iconOnly;
                        }
                        break;
                    }
                    default:
                }

                // The size the base class measured acts as a floor here.
                if (widthMode == MeasureSpec.UNSPECIFIED) {

                    widthSize = Math.max(desired, this.getMeasuredWidth());
                } else {

                    // When desired fits the limit, the result is the larger of desired and the
                    // suggested minimum. For example, with limit 200, desired 120 and minimum 48,
                    // the result is 120. When desired exceeds the limit, the limit is kept, and
                    // onLayout then ellipsizes.
                    int minimum = this.getSuggestedMinimumWidth();
                    if (widthSize >= desired) {
                        if (desired > minimum) {

                            widthSize = desired;
                        } else {

                            widthSize = minimum;
                        }
                    }
                }
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.UNSPECIFIED) {
                heightSize = 0;
            } else {

                desired = lineHeight + this.getPaddingTop() + this.getPaddingBottom();
                // Mirrors the width rules: icons above or below add their height, while icons
                // beside the text take the taller of line and icon.
                switch (this.iconPosition) {
                    case 1:
                    case 3: {

                        int iconOnly = this.iconHeight + this.getPaddingTop() + this.getPaddingBottom();
                        if (iconOnly > desired) {

                            desired = iconOnly;
                        }
                        break;
                    }
                    case 2:
                    case 4:

                        desired += this.iconHeight;
                        break;
                    default:
                }

                if (heightMode == MeasureSpec.UNSPECIFIED) {

                    heightSize = Math.max(desired, this.getMeasuredHeight());
                } else {

                    int minimum = this.getSuggestedMinimumHeight();
                    if (desired <= heightSize) {
                        if (desired > minimum) {

                            heightSize = desired;
                        } else {

                            heightSize = minimum;
                        }
                    }
                }
            }
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Converts a size in the given TypedValue unit to whole pixels.
     */
    private int toPixels(int unit, float size) {
        // Without a context, the system resources' display metrics are used.
        Context context = this.getContext();
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();
        float pixels;
        switch (unit) {
            // Unknown units give 0.
            case TypedValue.COMPLEX_UNIT_PX:
                pixels = size;
                break;
            case TypedValue.COMPLEX_UNIT_DIP:
                pixels = metrics.density * size;
                break;
            case TypedValue.COMPLEX_UNIT_SP:
                float scaledDensity = metrics.scaledDensity;
                // Scaled-pixel sizes use scaledDensity, but capped at 1.5 times density. For
                // example, density 2.0 and scaledDensity 3.5 give a factor of 3.0, so 10 sp is 30
                // px.
                float maxDensity = metrics.density * 1.5F;
                if (scaledDensity <= maxDensity) {
                    maxDensity = scaledDensity;
                }

                pixels = maxDensity * size;
                break;
            case TypedValue.COMPLEX_UNIT_PT:
                // A point is 1/72 inch, so xdpi times size divided by 72.
                pixels = metrics.xdpi * size * 0.013888889F;
                break;
            case TypedValue.COMPLEX_UNIT_IN:
                pixels = metrics.xdpi * size;
                break;
            case TypedValue.COMPLEX_UNIT_MM:
                // A millimetre is 1/25.4 inch.
                pixels = metrics.xdpi * size * 0.03937008F;
                break;
            default:
                pixels = 0.0F;
                break;
        }

        // Rounds half up for positive values. A non-zero size that rounds to 0, such as 0.3 px,
        // still returns 1, or -1 when negative, so it never vanishes.
        int rounded = (int) (pixels + 0.5F);
        if (rounded != 0) {
            return rounded;
        } else if (size == 0.0F) {
            return 0;
        } else {
            return size > 0.0F ? 1 : -1;
        }
    }

    /**
     * Uses the font's full ascent-to-descent span, not the glyphs' bounds, so lines have the same
     * height whatever the characters. For example, ascent -14.2 and descent 3.5 give 18.
     */
    private int measureTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }
}
