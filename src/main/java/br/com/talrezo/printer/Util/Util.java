/*
 * Both drawing methods share one path: draw lays the text out with StaticLayout using a fresh
 * black monospace TextPaint and paints it onto a white ARGB bitmap, so plain strings and HTML come
 * out in the same font and size. The file helpers write into the files directory of the Context
 * given at construction: saveBitmap overwrites one PNG on every call, while extractLogToFile
 * appends timestamped lines to a text log.
 */
package br.com.talrezo.printer.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Renders receipts to bitmaps and keeps the printer's files (last receipt, log) in the app's files
 * directory.
 */
public class Util {
    private static final String TAG = "Util";
    private final Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * How many monospace characters of the font size fit in the width in pixels.
     */
    public int converteLarguraParaNumeroColunas(int largura, int tamanhoFonte) {
        // Every monospace glyph is as wide as 'M', so the truncated quotient gives whole columns;
        // if 'M' measured 12.5 pixels, 384 / 12.5 = 30.72 becomes 30.
        return (int) (largura / paint(tamanhoFonte).measureText("M"));
    }

    /**
     * The text in monospace, black on white. Each '\n' starts a new line; a height of 0 means as
     * tall as the text.
     */
    public Bitmap generatePrintBitmap(String text, int width, int height, int fontSize) {
        return draw(text, width, height, fontSize);
    }

    public Bitmap generateBitmapHtml(String html, int width, int height, int fontSize) {
        // Html.fromHtml turns the tags into a styled Spanned that draw lays out exactly like plain
        // text; <br> becomes a line break and <b> a bold span in the same font size.
        return draw(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), width, height, fontSize);
    }

    public void saveBitmap(Bitmap bitmap) throws IOException {
        // The file name is fixed, so each saved receipt replaces the previous one. PNG is lossless
        // and ignores the quality 100. Open or write failures propagate to the caller, unlike in
        // extractLogToFile.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "comprovante.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void extractLogToFile(String module, String message) {
        // The true flag appends, so the log keeps growing across runs. Date.toString supplies the
        // timestamp prefix, and a failure is only sent to Logcat and never reaches the caller.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "printer_log.txt"), true)) {
            writer.write(new Date() + " " + module + ": " + message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "extractLogToFile", e);
        }
    }

    private static Bitmap draw(CharSequence text, int width, int height, int fontSize) {
        // Lines wrap at width pixels as well as at each '\n'. setIncludePad(false) drops the
        // font's extra top and bottom padding, so the layout height covers only the lines.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint(fontSize), width)
                .setIncludePad(false).build();
        // A height of zero or less takes the layout height. A fixed height taller than the text
        // leaves white below it; a shorter one crops the bottom lines.
        Bitmap bitmap = Bitmap.createBitmap(width, height > 0 ? height : layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts fully transparent; this fill makes every area the text
        // does not cover white.
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    private static TextPaint paint(int fontSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(fontSize);
        paint.setColor(Color.BLACK);
        return paint;
    }
}
