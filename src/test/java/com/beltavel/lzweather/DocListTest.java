/*
 * Tests the document lists a staff member sees: openAsStaff logs in from the Product tab, waits
 * until the member's functions are marked for unread counts, opens a function's DocListActivity
 * and waits for rows. Text documents open in ZhTextActivity and are marked read both on the server
 * and in the list's title colour; PDF documents download into PDFActivity, which shows a failure
 * title when a download breaks, and a later tap fetches the file again without leaving it open.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.lzweather.activity.DocListActivity;
import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.PDFActivity;
import com.beltavel.lzweather.activity.ZhTextActivity;
import com.beltavel.lzweather.data.LZWApp;
import com.beltavel.lzweather.data.ProductEntry;
import com.beltavel.lzweather.view.L2NavBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DocListTest extends TestSupport {

    /** Logs in as 1003 (staff) from the Product tab, opens the document list of a function and waits for its rows. */
    private static ListView openAsStaff(String code) {
        MainActivity main = start(MainActivity.class, new Intent());
        View tab = showTab(main, 2);
        // The nav bar's left button opens the log-in page from this tab.
        click(((L2NavBar) tab.findViewById(R.id.nb_top)).getLeftButton());
        LoginActivity login = logIn(main, "13893100003", "yuzhong88");
        // show_unread turning true on the function is taken as the member's functions having
        // loaded after log-in.
        waitFor("log-in and the member's functions", () -> login.isFinishing() && LZWApp.getAction(code).show_unread);
        click(functionButton(tab, code));
        ListView lv = next(main, DocListActivity.class).findViewById(R.id.lv_list);
        waitFor("the list", () -> lv.getChildCount() > 0);
        return lv;
    }

    /**
     * The title colour marks a document read (gray_text_color) or unread (doc_text_color).
     */
    private static int titleColour(ListView lv, int position) {
        return ((TextView) lv.getChildAt(position).findViewById(R.id.tv_title)).getCurrentTextColor();
    }

    @Test
    public void textOpensAndIsMarkedRead() {
        ListView lv = openAsStaff("2020");
        assertEquals(3, lv.getCount());
        int first = 0;
        // Skips read rows to the first unread one; the list must hold at least one.
        while (((ProductEntry) lv.getItemAtPosition(first)).read)
            first++;
        int unread = first;
        ProductEntry en = (ProductEntry) lv.getItemAtPosition(unread);
        assertEquals(lv.getContext().getColor(R.color.doc_text_color), titleColour(lv, unread));
        shadowOf(lv).performItemClick(unread);
        ZhTextActivity text = next((DocListActivity) lv.getContext(), ZhTextActivity.class);
        assertEquals(en.title, ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        WebView web = text.findViewById(R.id.wv_content);
        // The text is loaded into the WebView as paragraphs wrapped in p tags.
        waitFor("the text", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("</p>"));
        // The server records the read mark under the member and the document's ID.
        assertTrue(server.readMarks().stream().anyMatch(m -> m.get("MemberID").equals("1003") && m.get("PrdtID").equals(en.ID)));
        int grey = lv.getContext().getColor(R.color.gray_text_color);
        // The list recolours some time after the text is opened, so it is waited for.
        waitFor("the list to show it read", () -> titleColour(lv, unread) == grey);
    }

    @Test
    public void pdfDownloadsOrReportsFailure() {
        ListView lv = openAsStaff("2010");
        DocListActivity docs = (DocListActivity) lv.getContext();
        shadowOf(lv).performItemClick(0);
        PDFActivity pdf = next(docs, PDFActivity.class);
        TextView pages = pdf.findViewById(R.id.pv_pdf);
        waitFor("the document", () -> pages.getText().length() > 0);
        // Ends with the file name and a three-page count (共3页).
        assertTrue(pages.getText().toString().endsWith("jcfw_20240601.pdf\n共3页"));
        assertEquals("兰州市端午节假日天气专报", ((L2NavBar) pdf.findViewById(R.id.lnb_top)).getTitleView().getText().toString());
        // Tapping row 3 must end in the download-failed title.
        shadowOf(lv).performItemClick(3);
        PDFActivity lost = next(docs, PDFActivity.class);
        TextView title = ((L2NavBar) lost.findViewById(R.id.lnb_top)).getTitleView();
        waitFor("the failure", () -> title.getText().toString().equals("文件下载失败"));
    }

    @Test
    public void textShowsAfterRotation() {
        ListView lv = openAsStaff("2020");
        shadowOf(lv).performItemClick(0);
        ZhTextActivity text = Robolectric.buildActivity(ZhTextActivity.class, shadowOf((DocListActivity) lv.getContext()).getNextStartedActivity()).setup().recreate().get();
        WebView web = text.findViewById(R.id.wv_content);
        waitFor("the text", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>"));
    }

    @Test
    public void brokenDownloadFailsAndIsFetchedAgain() throws java.io.IOException {
        ListView lv = openAsStaff("2010");
        DocListActivity docs = (DocListActivity) lv.getContext();
        // cut makes the server break this file's download, once, as the second tap shows.
        server.cut("jcfw_20240601.pdf");
        shadowOf(lv).performItemClick(0);
        TextView title = ((L2NavBar) next(docs, PDFActivity.class).findViewById(R.id.lnb_top)).getTitleView();
        waitFor("the failure", () -> title.getText().toString().equals("文件下载失败"));
        // The failed copy is not kept as finished, so this tap downloads it again and shows three
        // pages.
        shadowOf(lv).performItemClick(0);
        TextView pages = next(docs, PDFActivity.class).findViewById(R.id.pv_pdf);
        waitFor("the document", () -> pages.getText().toString().endsWith("jcfw_20240601.pdf\n共3页"));
        // On Linux each open file of the process has an entry here; none may point at the PDF
        // after both downloads.
        for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles())
            assertFalse("left open: " + fd.getCanonicalPath(), fd.getCanonicalPath().endsWith("jcfw_20240601.pdf"));
    }
}
