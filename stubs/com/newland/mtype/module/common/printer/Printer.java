/*
 * Stand-in for the Newland device SDK, which ships only with the N910 terminal: its thermal
 * printer. What it prints goes onto a paper roll that it keeps, one bitmap per printed piece.
 */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Printer {
    private static final int PAPER_WIDTH = 384;
    private static final int LINE_HEIGHT = 24;
    private static final Pattern IMAGE = Pattern.compile("\\*image \\w \\d+\\*\\d+ path:(\\S+)");
    private static final Pattern FEEDLINE = Pattern.compile("\\*feedline (\\d+)");
    private final List<Bitmap> paper = new ArrayList<>();
    private PrinterStatus status = PrinterStatus.NORMAL;

    /**
     * Prints each line of the script: an image from the map, or blank lines fed. While the status
     * is not NORMAL nothing is printed and the result of the same name comes back.
     */
    public PrinterResult printByScript(PrintContext context, String script, Map<String, Bitmap> images, long timeout, TimeUnit unit) {
        if (status != PrinterStatus.NORMAL) {
            return PrinterResult.valueOf(status.name());
        }
        for (String line : script.split("\n")) {
            Matcher image = IMAGE.matcher(line);
            Matcher feed = FEEDLINE.matcher(line);
            if (image.matches()) {
                paper.add(images.get(image.group(1)).copy(Bitmap.Config.ARGB_8888, false));
            } else if (feed.matches()) {
                Bitmap blank = Bitmap.createBitmap(PAPER_WIDTH, LINE_HEIGHT * Integer.parseInt(feed.group(1)), Bitmap.Config.ARGB_8888);
                blank.eraseColor(Color.WHITE);
                paper.add(blank);
            }
        }
        return PrinterResult.SUCCESS;
    }

    public PrinterStatus getStatus() {
        return status;
    }

    public void setStatus(PrinterStatus status) {
        this.status = status;
    }

    public List<Bitmap> getPaper() {
        return paper;
    }
}
