/*
 * Builds the app's screens in Robolectric and uses them as a user would: it clicks views, fills
 * dialogs and checks toasts, started intents, database rows and shown content. Before each test,
 * the app's static data is reset and the local test server is started or reused, and its URL is
 * kept for comparisons and file fetches. Dialogs are reached through ShadowDialog's latest dialog.
 * A screen that another screen starts is rebuilt from the intent that its shadow recorded. Answers
 * from the server are awaited with TestSupport.waitFor, which keeps idling the main looper.
 */
package com.bellarel.bellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.bellarel.Utils.DragItemTouchHelper;
import com.bellarel.bellarel.activities.AboutAppSimpleBlue;
import com.bellarel.bellarel.activities.EcodeActivity;
import com.bellarel.bellarel.activities.GalleryActivity;
import com.bellarel.bellarel.activities.HowToUseActivity;
import com.bellarel.bellarel.activities.SearchResultListActivity;
import com.bellarel.bellarel.activities.SettingsActivity;
import com.bellarel.bellarel.activities.SplashScreen;
import com.bellarel.bellarel.activities.WebReaderActivity;
import com.bellarel.bellarel.db.Settings;
import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;
import com.bellarel.bellarel.utils.ThemeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

// The home screen's tools and the screens beside it, each driven through the app's own views.
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {
    private String server;

    /**
     * Data is reset before the server call; after the first test, startServer only returns the
     * running server's URL and sets the property again.
     */
    @Before
    public void freshData() throws Exception {
        TestSupport.freshData();
        server = TestSupport.startServer();
    }

    /**
     * Builds the home screen with no intent and moves it through create, start and resume, so its
     * tool buttons can be clicked.
     */
    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Depth-first search for the first view of the given type, used for dialog views the tests
     * reach by type rather than by ID.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, so a dialog whose decor view is the wanted type returns at once.
        if (type.isInstance(root)) return (T) root;
        // A leaf view fails the ViewGroup check and loops zero times; children are tried left to
        // right, and the first match deeper in the tree wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        // Null means that no view in the tree has the type; callers that click or read the result
        // would then throw.
        return null;
    }

    @Test
    public void detailedSearchListsHitsOfChosenDownloadedCategory() throws Exception {
        MainActivity main = home();
        // The book is placed and recorded while the home screen is already open, before the search
        // dialog is opened.
        TestSupport.downloadBook(101);
        main.findViewById(R.id.detail_search_books).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_save).performClick();
        // With no words typed, saving is refused with a toast before the scope is checked.
        assertEquals("تلاش کے الفاظ داخل کریں", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.search_words)).setText(" حدیث   اصول ");
        dialog.findViewById(R.id.bt_save).performClick();
        // Words alone are not enough: with no category chosen, a second, different toast appears.
        assertEquals("تلاش کا دائرہ کار منتخب کریں", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.choose).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // Checks the first item of the category dialog's list; TestSupport.ok then presses its
        // positive button and idles the looper so the choice reaches the outer dialog.
        shadowOf((android.app.AlertDialog) choose).clickOnItem(0);
        TestSupport.ok(choose);
        // assertEquals compares the label exactly, including its trailing space.
        assertEquals("قرآن و تفسیر ", ((TextView) dialog.findViewById(R.id.books_selected)).getText().toString());
        ((RadioButton) dialog.findViewById(R.id.any_word)).setChecked(true);
        dialog.findViewById(R.id.bt_save).performClick();

        // A valid search starts the results screen instead of showing a toast; its intent is taken
        // from the home screen's shadow.
        Intent next = shadowOf(main).getNextStartedActivity();
        SearchResultListActivity results = Robolectric.buildActivity(SearchResultListActivity.class, next).setup().get();
        TextView title = results.findViewById(R.id.toolbar).findViewById(R.id.title);
        // Polls until the toolbar title takes on its result-count form, giving up after waitFor's
        // 15 s, which fails the test.
        assertTrue(TestSupport.waitFor(() -> title.getText().toString().startsWith("1 کتب میں")));
        // One summary row for the book, then its pages 1 (اصولوں), 2 (حدیث) and 3 (اصول).
        assertEquals("1 کتب میں 3 نتائج حاصل ہوئے", title.getText().toString());
        ListView list = results.findViewById(R.id.list_search_result_collection);
        assertEquals(4, list.getAdapter().getCount());
        // A hit shows its page's text with the found word coloured, and no markup.
        CharSequence hit = ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text)).getText();
        // The hit's text is passed as the assertion message, so a failure shows what the row held.
        assertTrue(hit.toString(), hit.toString().contains("حدیث") && !hit.toString().contains("<font"));
        ForegroundColorSpan[] marks = ((Spanned) hit).getSpans(0, hit.length(), ForegroundColorSpan.class);
        // Reads the first colour span's start and end and slices the text there; with no span,
        // marks[0] throws and the test fails.
        assertEquals("حدیث", hit.subSequence(((Spanned) hit).getSpanStart(marks[0]), ((Spanned) hit).getSpanEnd(marks[0])).toString());

        // Started without search options (the process made again), the screen is not held.
        SearchResultListActivity.setSearchOptions(null);
        // Built with no intent, after the search options were cleared.
        SearchResultListActivity empty = Robolectric.buildActivity(SearchResultListActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waiting for the progress dialog to close means that the screen has finished its load
        // with no options.
        assertTrue(TestSupport.waitFor(() -> !progress.isShowing()));
        // SCREEN_ORIENTATION_BEHIND makes the screen follow the orientation of the activity
        // beneath it rather than fixing its own.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_BEHIND, empty.getRequestedOrientation());
    }

    @Test
    public void summaryOfTypedTextComesFromServer() throws Exception {
        MainActivity main = home();
        // Studied books that are downloaded and have no Pdf are offered for a page range.
        Constants.db.addRecentBook(TestSupport.downloadBook(102));
        // With both ends empty, the message is shown in the dialog's own error view, not as a
        // toast.
        Dialog dialog = summaryOfBook(main, "", "");
        TextView error = dialog.findViewById(R.id.errorText);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("براہ کرم آغاز اور اختتام صفحہ درج کریں!", error.getText().toString());
        // A start of 2 after an end of 1 is rejected with a toast instead.
        summaryOfBook(main, "2", "1");
        assertEquals("غلط صفحہ نمبر! اختتام صفحہ، آغاز صفحہ سے بڑا ہونا چاہئے!", ShadowToast.getTextOfLatestToast());
        // The book's last page is read, and both ends of a range.
        summaryOfBook(main, "2", "2");
        // A one-page range of 2 yields only the first expected word, so the request covers page 2
        // alone; the next range of 1 to 2 must yield both.
        String html = summaryShown();
        assertTrue(html, html.contains("زبر") && !html.contains("تہجی"));
        summaryOfBook(main, "1", "2");
        html = summaryShown();
        assertTrue(html, html.contains("زبر") && html.contains("تہجی"));

        // The same dialog also accepts typed text in place of a book range.
        main.findViewById(R.id.ai_summary).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioEnterText)).setChecked(true);
        dialog.findViewById(R.id.btnSelect).performClick();
        // Empty typed text is refused with a toast, and no request is made.
        assertEquals("براہ کرم اپنا مواد درج کریں!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.userInputText)).setText("قرآن ہدایت ہے۔ قرآن کی تفسیر علم ہے۔ آج بارش ہوئی۔");
        dialog.findViewById(R.id.btnSelect).performClick();
        html = summaryShown();
        // The expected HTML has the first typed sentence as a list item and the word "sentences",
        // both of which must come back in the server's answer.
        assertTrue(html, html.contains("<li>قرآن ہدایت ہے۔</li>") && html.contains("sentences"));
    }

    /**
     * Opens the summary dialog afresh on each call and picks the first book in its group; that
     * group needs at least one radio child, or getChildAt(0) is null and the cast call throws.
     */
    private static Dialog summaryOfBook(MainActivity main, String start, String end) {
        main.findViewById(R.id.ai_summary).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioSelectBook)).setChecked(true);
        RadioGroup books = dialog.findViewById(R.id.radioGroupBooks);
        ((RadioButton) books.getChildAt(0)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.startPage)).setText(start);
        ((EditText) dialog.findViewById(R.id.endPage)).setText(end);
        dialog.findViewById(R.id.btnSelect).performClick();
        return dialog;
    }

    /** Waits for the answer's dialog and gives the HTML that its WebView shows. */
    private static String summaryShown() throws Exception {
        // The dialog that is current before the answer is remembered, so the answer's dialog is
        // known by being a different object that also holds a WebView.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != asked
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null));
        WebView answer = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The WebView's shadow records the last loadDataWithBaseURL call, and its data field is
        // the HTML that was shown.
        return shadowOf(answer).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void complaintFormNeedsAllFieldsAndSendsContent() {
        MainActivity main = home();
        main.findViewById(R.id.complaint).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("احمد");
        ((EditText) dialog.findViewById(R.id.subject)).setText("کتاب");
        ((EditText) dialog.findViewById(R.id.content)).setText("صفحہ 2 نہیں کھلتا");
        dialog.findViewById(R.id.bt_send).performClick();
        // Three of the four fields are filled and the WhatsApp number is missing, so sending is
        // refused.
        assertEquals(" برائے کرم مضمون, نمبر، نام  اور تفصیلات درج کریں ", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.whatsapp_number)).setText("03001234567");
        dialog.findViewById(R.id.bt_send).performClick();
        // With all fields filled, the form starts a chooser rather than a direct send.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and only the content
        // field becomes its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("صفحہ 2 نہیں کھلتا", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webReaderLoadsTheTileUrl() {
        MainActivity main = home();
        main.findViewById(R.id.my_gallery).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        WebReaderActivity reader = Robolectric.buildActivity(WebReaderActivity.class, next).setup().get();
        WebView web = reader.findViewById(R.id.webview);
        // The reader's URL begins with the test server's address, so the page comes from that
        // server.
        assertEquals(server + "/web_reader.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void galleryListsAddsReordersAndDeletes() {
        // The screen reads its arguments from a Bundle under the extra "data".
        Bundle data = new Bundle();
        data.putString("p_maktaba_name", "گیلری");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("data", data);
        GalleryActivity root = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView rootList = root.findViewById(R.id.recyclerView);
        // The top level holds one entry, and clicking it starts a second GalleryActivity for that
        // folder.
        assertEquals(1, rootList.getAdapter().getItemCount());
        TestSupport.item(rootList, 0).performClick();
        Intent folder = shadowOf(root).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, folder).setup().get();
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        gallery.findViewById(R.id.fab_folder).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // The name dialog's EditText is found by type, since it is looked up by no ID here.
        find(name.getWindow().getDecorView(), EditText.class).setText("حدیث");
        TestSupport.ok(name);
        assertEquals(3, list.getAdapter().getItemCount());
        // The new folder is both in the adapter and stored: three rows under the folder are read
        // with argument 1.
        assertEquals(3, Constants.db.getSyncGalleryItems(1, new ArrayList<>()).size());

        // Calls the helper's onMove directly, with positions 0 and 1, in the same way a drag
        // would, without touch events; idling then runs what the move posted.
        DragItemTouchHelper drag = new DragItemTouchHelper((DragItemTouchHelper.MoveHelperAdapter) list.getAdapter());
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        ShadowLooper.idleMainLooper();
        assertEquals("نمونہ.pdf", ((TextView) TestSupport.item(list, 0).findViewById(R.id.name)).getText().toString());

        // The folder just added is deleted; the rest of the tree stays.
        TestSupport.deleteRow(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, Constants.db.getSyncGalleryItems(1, new ArrayList<>()).size());
        // After the delete, the query with argument 0 still returns one row, which matches the
        // single top-level entry that the first screen listed.
        assertEquals(1, Constants.db.getSyncGalleryItems(0, new ArrayList<>()).size());
        // The order of the drag is stored.
        assertEquals("نمونہ.pdf", Constants.db.getSyncGalleryItems(1, new ArrayList<>()).get(0).getName());
    }

    @Test
    public void eCodesFilterAndShowDetails() {
        EcodeActivity ecodes = Robolectric.buildActivity(EcodeActivity.class).setup().get();
        RecyclerView list = ecodes.findViewById(R.id.recyclerView);
        // The unfiltered list holds five codes.
        assertEquals(5, list.getAdapter().getItemCount());
        EditText search = ecodes.findViewById(R.id.search);
        search.setText("acid");  // Citric Acid, Carminic Acid, fatty acids
        // The filter applies without idling the looper and ignores case, so "acid" also matches
        // "Acid".
        assertEquals(3, list.getAdapter().getItemCount());
        search.setText("E44");
        // Here the looper is idled before the count is read, so that any work the filter posted
        // has run.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        TestSupport.item(list, 0).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking a row adds a details fragment, which is the first fragment in the support
        // manager's list.
        View details = ecodes.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Gelatine", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Haraam", ((TextView) details.findViewById(R.id.status)).getText().toString());
        assertEquals("E441", ((TextView) details.findViewById(R.id.ecode)).getText().toString());
    }

    @Test
    public void settingsChangeSizesThemeAndImportBooks() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_urdufontsize_plus).performClick();
        // One press of plus moves the Urdu font size from the fresh data's value to 19.
        assertEquals("19", Settings.getInstance().getUrduFontSize());
        settings.findViewById(R.id.tv_max_results).performClick();
        Dialog max = ShadowDialog.getLatestDialog();
        find(max.getWindow().getDecorView(), EditText.class).setText("7");
        TestSupport.ok(max);
        assertEquals(7, Settings.getInstance().getMaxResults());
        // The new maximum is held in Settings, stored as the string "7" under MaxSearchResults in
        // the preferences table, and shown on the label.
        assertEquals("7", Constants.db.readPreferences().get("MaxSearchResults"));
        assertEquals("7", ((TextView) settings.findViewById(R.id.tv_max_results)).getText().toString());

        settings.findViewById(R.id.theme_select).performClick();
        Dialog theme = ShadowDialog.getLatestDialog();
        // Clicks the item at position 2 with id 2 in the dialog's list.
        find(theme.getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);  // Green
        TestSupport.ok(theme);
        assertEquals("Green", ThemeUtil.getTheme(settings));
        // Changing the theme restarts the settings screen, and the new instance shows the green
        // status bar colour.
        Intent again = shadowOf(settings).getNextStartedActivity();
        SettingsActivity themed = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        assertEquals(Color.parseColor("#388E3C"), themed.getWindow().getStatusBarColor());
        ThemeUtil.setTheme(settings, ThemeUtil.THEME_NIGHT);  // the home screen's dialogs take the screens' style
        assertEquals(R.style.AppTheme_Night, ThemeUtil.getThemeResourceID(settings));

        File imports = new File(Settings.getInstance().getStorageLocation() + File.separator + MaktabaUtils.DIR_IMPORT);
        TestSupport.fetch(server + "/import/102.mjbz", new File(imports, "102.mjbz"));
        TestSupport.fetch(server + "/import/103.mjbz", new File(imports, "103.mjbz"));
        // A directory now sits at 103.mjbz's target path in the books folder, so that copy fails
        // while 102 still imports; 103's file stays in the import folder.
        assertTrue(new File(Settings.getInstance().getBooksDir(), "103.mjbz").mkdirs());  // its copy fails
        themed.findViewById(R.id.books_import).performClick();
        Dialog how = ShadowDialog.getLatestDialog();
        // The how-to dialog opens full screen before the import starts.
        assertTrue((how.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        how.findViewById(R.id.positive_button).performClick();
        // The import finishes asynchronously, so the success toast is polled for.
        assertTrue(TestSupport.waitFor(() -> "درآمد کامیابی سے کردی گئی ہے۔".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(102, Constants.db.getBooks(11).get(0).getMJBN());
        assertTrue(new File(Settings.getInstance().getBooksDir(), "102.mjbz").exists());
        assertTrue(new File(imports, "103.mjbz").exists());
    }

    @Test
    public void aboutShowsContentAndOpensHowToUse() {
        AboutAppSimpleBlue about = Robolectric.buildActivity(AboutAppSimpleBlue.class).setup().get();
        assertEquals(about.getString(R.string.label_about_us), ((TextView) about.findViewById(R.id.about_us)).getText().toString());
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.use).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        HowToUseActivity howTo = Robolectric.buildActivity(HowToUseActivity.class, next).setup().get();
        ArrayList<View> found = new ArrayList<>();
        howTo.getWindow().getDecorView().findViewsWithText(found, howTo.getString(R.string.label_how_to_use_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void splashWithStoragePermissionRegistersBooksInTheBooksFolder() throws Exception {
        // Settings is created with the application before downloadBook, which uses
        // Settings.getInstance() and Constants.db.
        Settings.getInstance(RuntimeEnvironment.getApplication());
        // The book's files are placed and its record is then deleted, so the row that waitFor
        // later finds has to be registered again by the splash from the books folder.
        Constants.db.deleteBook(TestSupport.downloadBook(103));
        // With write permission already granted, the splash takes its path that registers books,
        // unlike the launch in StartTest, which asks for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf((android.widget.VideoView) splash.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        // Polls up to 15 s until at least one book is returned by getBooks(12), and then checks
        // that it is book 103.
        assertTrue(TestSupport.waitFor(() -> !Constants.db.getBooks(12).isEmpty()));
        assertEquals(103, Constants.db.getBooks(12).get(0).getMJBN());
    }
}
