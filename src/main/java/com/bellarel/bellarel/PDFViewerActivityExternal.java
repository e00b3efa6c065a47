/*
 * Shows a PDF opened from an outside path as swipeable, zoomable pages, using the viewer state
 * from `BaseViewerActivity`. The adapter opens one `PdfRenderer` on `book.getPdf()`, used directly
 * as a file path. Each page is rendered into a full-size bitmap when the pager asks for it. If
 * opening fails, the exception message and a hint to copy the PDF into the Android data folder are
 * shown. A null renderer then makes each page show the damaged-file message.
 */
package com.bellarel.bellarel;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bellarel.bellarel.view.BaseViewerActivity;
import com.ortiz.touchview.TouchImageView;

import java.io.File;

public class PDFViewerActivityExternal extends BaseViewerActivity {


    @Override
    public PagerAdapter getAdapter() {
        return new PDFPageAdapter();
    }

    @Override
    public void initViewer() {

    }

    public class PDFPageAdapter extends PagerAdapter {

        PdfRenderer renderer;
        File pdfFile;

        public PDFPageAdapter() {
            try {
                // The path is used as given, with no lookup, so it must be an absolute path that
                // the app can read.
                renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(book.getPdf()), ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IllegalStateException e) {

                System.out.print(0);
            } catch (Exception e) {
                System.out.print(e);
                // Shows the raw exception text, followed by advice to copy the file into the
                // Android data folder and try again.
                Toast.makeText(PDFViewerActivityExternal.this,e.getMessage(),Toast.LENGTH_LONG).show();
                Toast.makeText(PDFViewerActivityExternal.this, "پی ڈی ایف کو اینڈرائیڈ ڈیٹا کے فولڈر میں کاپی کر کے دوبارہ کوشش کریں۔ شکریہ", Toast.LENGTH_LONG).show();

            }
        }

        @Override
        public int getCount() {

            // `totalPagesFromchild` is refreshed on every call, but `totalPages` is filled only
            // while it is still 0. With no renderer, `totalPages` keeps whatever value it already
            // had.
            if (renderer != null) {
                totalPagesFromchild = renderer.getPageCount();
                if (totalPages == 0 )
                    totalPages = renderer.getPageCount();
            }
            return totalPages;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            int pageIndex = getPageFromPosition(position);
            TouchImageView imageView = new TouchImageView(container.getContext());

            if (renderer != null ) {

                // Page numbers from `getPageFromPosition` start at 1, so 1 is subtracted for
                // `openPage`.
                PdfRenderer.Page page = renderer.openPage(pageIndex - 1);
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Must be closed before another page is opened, because the renderer holds only
                // one open page.
                page.close();
            } else
                Toast.makeText(PDFViewerActivityExternal.this, " اس فائل کو حذف کریں اور پھر ڈاؤن لوڈ کریں PDF , فائل خراب ہے", Toast.LENGTH_LONG).show();

            // Kept by page number even when the renderer is missing, so every page view created is
            // recorded.
            instantiatedViewsSparsedArray.put(pageIndex, imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object view) {

            container.removeView((View) view);
        }


        @Override
        public int getItemPosition(Object object) {
            // Forces all pages to be recreated whenever the pager is told the data changed.
            return POSITION_NONE;
        }
    }

}
