package eldania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.excoord.little.littleant_eldania.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import eldania.fragment.PDFViewFragment;
import eldania.utils.ResUtils;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.launch();
    }

    @After
    public void tearDown() {
        Host.server.stop();
        Host.server = null;
    }

    /** A real PDF of the given number of empty pages. */
    private static File pdf(int pages) throws IOException {
        StringBuilder kids = new StringBuilder();
        String[] objects = new String[pages + 2];
        for (int i = 0; i < pages; i++) {
            kids.append(i + 3).append(" 0 R ");
            objects[i + 2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>";
        }
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (pages + 3) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(pages + 3).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return file(".pdf", out.toString().getBytes("ISO-8859-1"));
    }

    private static File file(String suffix, byte[] bytes) throws IOException {
        File file = File.createTempFile("viewer", suffix);
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(bytes);
        stream.close();
        return file;
    }

    /** A PNG of width x 20 pixels in one colour (its width tells the images apart). */
    private static File png(File file, int width, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, 20);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void waitFor(Callable<Boolean> condition) {
        assertTrue(Host.describe(), Host.waitFor(condition));
    }

    private static Callable<Boolean> topIs(final Class<?> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(Host.topFragment());
            }
        };
    }

    private static String text(int id) {
        return ((TextView) Host.topFragment().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showPdfDownloadsIntoLittleAntOnceThenOpens() throws Exception {
        File pdf = pdf(2);
        String url = Host.server.addFile("docs/lesson.pdf", pdf);
        File saved = new File(LocalClassApp.getSaveFolder(), "lesson.pdf");
        Host.bridge("showPdf", url);
        System.out.println(Host.describe());
        waitFor(topIs(PDFViewFragment.class));
        System.out.println(Host.describe());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(saved.toPath()));
    }
}
