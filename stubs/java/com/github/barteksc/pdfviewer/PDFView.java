/*
 * Stand-in for the PDF viewer library's PDFView (not served by any registry): only the members the
 * app calls. fromBytes(bytes).load() shows the document's first page, rendered with
 * android.graphics.pdf.PdfRenderer and scaled to the view's width; where the document can't be
 * rendered it shows a plain placeholder panel with a short note.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap page;
    private String note;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    /** Holds the document until load() is called. */
    public class Configurator {
        private final byte[] bytes;

        Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public void load() {
            page = null;
            note = null;
            File file = null;
            try {
                file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.close();
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(fd);
                try {
                    // Only the first page is rendered, on the calling thread; the library's load()
                    // renders every page in the background and lets the user scroll and zoom.
                    PdfRenderer.Page first = renderer.openPage(0);
                    Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    first.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    first.close();
                    page = bitmap;
                } finally {
                    renderer.close();
                }
            } catch (Throwable e) {
                note = "PDF (" + bytes.length + " bytes): page can't be shown here";
            } finally {
                if (file != null) {
                    file.delete();
                }
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page != null) {
            int width = getWidth();
            int height = page.getHeight() * width / Math.max(1, page.getWidth());
            canvas.drawBitmap(page, null, new Rect(0, 0, width, height), paint);
        } else if (note != null) {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(16, 16, getWidth() - 16, getHeight() - 16, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(32);
            canvas.drawText(note, 32, 64, paint);
        }
    }
}
