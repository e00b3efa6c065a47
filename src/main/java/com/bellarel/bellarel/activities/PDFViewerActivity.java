/*
 * Gives BaseViewerActivity a ViewPager adapter that draws each page of a downloaded book's PDF
 * with PdfRenderer into a zoomable image. The file comes from MaktabaUtils.getPDFFile for
 * book.getPdf(). If opening fails, the renderer stays null, the page count becomes 0 and a toast
 * says the file is damaged. Page numbers come from the base class's getPageFromPosition, and
 * each view created is stored by page in instantiatedViewsSparsedArray.
 */
package com.bellarel.bellarel.activities;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bellarel.bellarel.utils.MaktabaUtils;
import com.ortiz.touchview.TouchImageView;

import java.io.File;

public class PDFViewerActivity extends BaseViewerActivity {

    @Override
    public PagerAdapter getAdapter() {
        return new PDFPageAdapter();
    }


    @Override
    public void initViewer() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the renderer also closes the file descriptor it was opened with.
        PDFPageAdapter adapter = (PDFPageAdapter) viewPager.getAdapter();
        if (adapter != null && adapter.renderer != null) {
            adapter.renderer.close();
        }
    }


    public class PDFPageAdapter extends PagerAdapter {


        /**
         * Null when the file could not be opened; each method below checks it.
         */
        PdfRenderer renderer;
        File pdfFile;

        public PDFPageAdapter() {
            try {
                pdfFile = MaktabaUtils.getPDFFile(book.getPdf());
                renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IllegalStateException e) {
                System.out.print(0);
            } catch (Exception e) {
                System.out.print(0);
            }
            // With no pages no page is made, so the message is shown here.
            if (renderer == null)
                Toast.makeText(PDFViewerActivity.this, " اس فائل کو حذف کریں اور پھر ڈاؤن لوڈ کریں PDF , فائل خراب ہے", Toast.LENGTH_LONG).show();
        }

        @Override
        public int getCount() {
            // The renderer's count is cached into totalPages only while totalPages is 0; without a
            // renderer it is forced to 0.
            if (renderer != null) {
                if (totalPages == 0) {
                    totalPages = renderer.getPageCount();
                }
            } else {
                totalPages = 0;
            }
            return totalPages;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            int page = getPageFromPosition(position);
            TouchImageView touchImageView = new TouchImageView(container.getContext());
            if (renderer != null) {
                // page is 1-based and openPage takes an index from 0, so page 1 opens index 0.
                PdfRenderer.Page pdpage = renderer.openPage(page - 1);
                // The bitmap has the page's own width and height, and each instantiated page keeps
                // its own bitmap.
                Bitmap bitmap = Bitmap.createBitmap(pdpage.getWidth(), pdpage.getHeight(), Bitmap.Config.ARGB_8888);
                pdpage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                touchImageView.setImageBitmap(bitmap);
                touchImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(touchImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // PdfRenderer allows only one open page at a time, so the page must be closed
                // before the next one is instantiated.
                pdpage.close();
            } else
                Toast.makeText(PDFViewerActivity.this, " اس فائل کو حذف کریں اور پھر ڈاؤن لوڈ کریں PDF , فائل خراب ہے", Toast.LENGTH_LONG).show();
            // Stored even when nothing was rendered, so the page still maps to its empty view.
            instantiatedViewsSparsedArray.put(page, touchImageView);
            return touchImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page when the data changes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
