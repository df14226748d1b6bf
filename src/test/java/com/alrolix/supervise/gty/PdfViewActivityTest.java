/*
 * Robolectric test of PDF viewing. It checks that the VIEW_PDF intent resolves to PdfViewActivity,
 * and that a copied three-page PDF opens at page one with the title extra as the activity title. A
 * right-to-left swipe must move it to page two. A text file with a .pdf name must bring up a
 * failure dialog. The page position is read from the latest toast, in the form "page / total".
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.alrolix.supervise.gty.TestSupport.latestDialog;
import static com.alrolix.supervise.gty.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The VIEW_PDF action opens a PDF file in PdfViewActivity, a swipe pages; a file that is no PDF is refused. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewActivityTest {

    /**
     * The intent carries a file URI typed application/pdf and the title that the activity shows.
     */
    private static Intent viewPdf(File file) {
        return new Intent(SuperviseIntent.ACTION_VIEW_PDF).setDataAndType(Uri.fromFile(file), "application/pdf")
                .putExtra(PdfViewActivity.P_OPTION_TITLE, "中华人民共和国环境保护法");
    }

    @Test
    public void opensPdfAtFirstPageAndRefusesOtherFiles() throws Exception {
        // The directory and file names contain a space and non-ASCII characters, and the PDF must
        // still open from them.
        File dir = new File(TestSupport.app().getCacheDir(), "pdf view");
        dir.mkdirs();
        File pdf = new File(dir, "环保 法.pdf");
        Files.copy(new File("stubs/server/data/files/HB010101.pdf").toPath(), pdf.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Intent intent = viewPdf(pdf);
        assertEquals(PdfViewActivity.class.getName(),
                TestSupport.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        Activity a = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        assertEquals("中华人民共和国环境保护法", a.getTitle().toString());
        assertEquals("1 / 3", ShadowToast.getTextOfLatestToast());
        // A readable PDF opens without any error dialog.
        assertTrue(latestDialog() == null);
        View screen = a.getWindow().getDecorView();
        // The swipe runs at half height from 80% to 20% of the width, as down, move and up events
        // over 100 ms.
        float y = screen.getHeight() / 2f, right = screen.getWidth() * 0.8f, left = screen.getWidth() * 0.2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, left, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, left, y, 0));
        assertEquals("2 / 3", ShadowToast.getTextOfLatestToast()); // a swipe across the middle pages on

        File txt = new File(dir, "notes.pdf");
        // Only the name ends in .pdf; the content is text, so the activity has to detect the
        // problem from the file itself.
        Files.copy(new File("stubs/server/data/files/HB010102.txt").toPath(), txt.toPath());
        Robolectric.buildActivity(PdfViewActivity.class, viewPdf(txt)).setup();
        assertTrue(latestDialog().isShowing());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("文件打开失败！"));
    }
}
