/*
 * Gives BaseViewerActivity a ViewPager adapter that draws pages with PdfRenderer from a PDF
 * outside the library, treating book.getPdf() directly as a file path. If opening fails, the
 * exception is printed and two toasts show its message and guidance for the user, leaving the
 * renderer null. Each page is drawn into a zoomable image, and its view is stored by page number
 * in instantiatedViewsSparsedArray, with page numbers supplied by getPageFromPosition.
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


        PdfRenderer renderer;
        File pdfFile;

        public PDFPageAdapter() {
            try {
                // A failure in either the file open or the renderer constructor leaves renderer
                // null, which the later methods check.
                renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(book.getPdf()), ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IllegalStateException e) {
                System.out.print(0);
            } catch (Exception e) {
                System.out.print(e);
                Toast.makeText(PDFViewerActivityExternal.this, e.getMessage(), Toast.LENGTH_LONG).show();
                Toast.makeText(PDFViewerActivityExternal.this, "پی ڈی ایف کو اینڈرائیڈ ڈیٹا کے فولڈر میں کاپی کر کے دوبارہ کوشش کریں۔ شکریہ", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public int getCount() {
            if (renderer != null) {
                // totalPagesFromchild is refreshed from the renderer on every call, while
                // totalPages is set only while it is still 0.
                totalPagesFromchild = renderer.getPageCount();
                if (totalPages == 0) {
                    totalPages = renderer.getPageCount();
                }
            }
            // Without a renderer, totalPages is returned unchanged rather than reset, so it keeps
            // whatever value the base class holds.
            return totalPages;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            int page = getPageFromPosition(position);
            TouchImageView touchImageView = new TouchImageView(container.getContext());
            if (renderer != null) {
                // Converts the 1-based page number to PdfRenderer's index from 0; for example,
                // page 3 opens index 2.
                PdfRenderer.Page pdpage = renderer.openPage(page - 1);
                Bitmap bitmap = Bitmap.createBitmap(pdpage.getWidth(), pdpage.getHeight(), Bitmap.Config.ARGB_8888);
                pdpage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                touchImageView.setImageBitmap(bitmap);
                touchImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(touchImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Closed before returning, because PdfRenderer refuses to open another page while
                // one is still open.
                pdpage.close();
            } else
                Toast.makeText(PDFViewerActivityExternal.this, " اس فائل کو حذف کریں اور پھر ڈاؤن لوڈ کریں PDF , فائل خراب ہے", Toast.LENGTH_LONG).show();
            // Stored even when the renderer is null, so the page maps to a blank view.
            instantiatedViewsSparsedArray.put(page, touchImageView);
            return touchImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE forces every page to be recreated on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
