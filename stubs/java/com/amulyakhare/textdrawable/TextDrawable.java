/* Stand-in for the TextDrawable library's TextDrawable (com.amulyakhare:textdrawable, not served by any registry
   here): a ShapeDrawable filled with one colour, with a text centred on it. builder() gives the chain the app uses:
   [beginConfig().font/useFont(Typeface).textColor(int).endConfig().] buildRound(text, colour) -> round drawable. */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Shape shape, String text, int color, int textColor, Typeface font) {
        super(shape);
        // No intrinsic size of its own (-1): an ImageView then sets its bounds to the view's.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(textColor);
        textPaint.setTypeface(font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws the shape over the bounds, then the text centred, half as tall as the shorter side. */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        /** A round drawable of the given fill colour showing the text. */
        TextDrawable buildRound(String text, int color);
    }

    /**
     * Only the font and text colour can be set here; the library's config also sets font size,
     * bold, upper case and border.
     */
    public interface IConfigBuilder {
        IConfigBuilder font(Typeface font);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder textColor(int color);

        IShapeBuilder endConfig();
    }

    public static class Builder implements IShapeBuilder, IConfigBuilder {

        private Typeface font = Typeface.DEFAULT;
        private int textColor = Color.WHITE;

        private Builder() {
        }

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder font(Typeface font) {
            this.font = font;
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            return font(font);
        }

        @Override
        public IConfigBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        /**
         * Round is the only shape here; the library's builder also has buildRect and
         * buildRoundRect.
         */
        @Override
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(new OvalShape(), text, color, textColor, font);
        }
    }
}
