/*
 * Exercises the emoticon helpers under Robolectric. TextBrowUtils turns bracketed codes into image
 * spans and colour spans. GifWindowUtils places, moves and hides a preview window.
 * EmoticonsOrderUtils filters and orders sets from a saved preference, and EmoticonShareUtils
 * remembers a page for each set. Each test builds its own views or activity, then reads back
 * spans, window layout params or stored values.
 */
package eldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.bean.EmoticonBean;
import com.lantavel.bean.EmoticonSetBean;
import com.lantavel.utils.EmoticonShareUtils;
import com.lantavel.utils.EmoticonsOrderUtils;
import com.lantavel.utils.GifWindowUtils;
import com.lantavel.utils.TextBrowUtils;
import com.lantavel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Host;

/** The emoticons: codes shown as images, the preview popup, the saved order and page of the sets. */
@RunWith(RobolectricTestRunner.class)
public class RestEmoticonsTest {

    @Test
    public void textBrowShowsCodesAsImages() {
        TextView text = new TextView(Host.app());
        TextBrowUtils brow = TextBrowUtils.getInstance(Host.app());
        // Each bracketed code becomes one U+FFFC object-replacement character carrying an
        // ImageSpan. Plain text and the newline stay as they are, so two codes give two spans in
        // text order.
        brow.setBrowText(text, "上课[bexp_0001]了\n[bexp_0030]");
        Spanned shown = (Spanned) text.getText();
        assertEquals("上课\uFFFC了\n\uFFFC", shown.toString());
        ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(2, images.length);
        // The span's source is the drawable resource id written as a string, so each code resolves
        // to the drawable of the same name.
        assertEquals(String.valueOf(R.drawable.bexp_0001), images[0].getSource());
        assertEquals(String.valueOf(R.drawable.bexp_0030), images[1].getSource());
        // The expected image side is 1.5 times the dp_17 dimension, truncated to int. For example,
        // 17.0 px becomes 25.5 and truncates to 25.
        int size = (int) (text.getResources().getDimension(R.dimen.dp_17) * 1.5);
        assertEquals(size, images[0].getDrawable().getBounds().height());
        assertEquals(size, images[0].getDrawable().getBounds().width());
        // Different codes must not end up sharing one drawable state.
        assertNotSame(images[0].getDrawable().getConstantState(), images[1].getDrawable().getConstantState());

        // filterExpression removes codes but keeps the spaces and punctuation around them, and
        // null gives an empty string.
        assertEquals("好 !", brow.filterExpression("好 [bexp_0002]!"));
        assertEquals("", brow.filterExpression(null));
        // replaceHtml removes codes and then trims, so " [c]好 [c]" becomes " 好 " and then "好".
        // Null passes through as null.
        assertEquals("好", brow.replaceHtml(" [bexp_0003]好 [bexp_0004]"));
        assertNull(brow.replaceHtml(null));
        // getHtmlToString maps an entry of the images table back to the code that keys it.
        assertEquals("[bexp_0005]好", brow.getHtmlToString(brow.images.get("[bexp_0005]") + "好"));
    }

    /**
     * Returns the colour of the first ForegroundColorSpan covering index at, and throws an index
     * error if no span covers it.
     */
    private static int colourAt(TextView text, int at) {
        Spanned shown = (Spanned) text.getText();
        return shown.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void colouredTextsShowCodesAsImagesAndColourTheName() {
        TextView text = new TextView(Host.app());
        TextBrowUtils brow = TextBrowUtils.getInstance(Host.app());
        // The hex colour given first is applied to the text, and index 1 is the image character.
        brow.setBrowText("#ff0000", text, "好[bexp_0001]");
        assertEquals("好\uFFFC", text.getText().toString());
        assertEquals(Color.RED, colourAt(text, 1));

        brow.setBrowText2color(text, "[bexp_0002]Tom: hi", "Tom");
        assertEquals("\uFFFCTom: hi", text.getText().toString());
        assertEquals(Color.parseColor("#7a809b"), colourAt(text, 3));
        assertEquals(Color.parseColor("#666666"), colourAt(text, 5));
        Spanned shown = (Spanned) text.getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // The last argument is the reply prefix. Index 8 falls inside the second name, "Ann".
        brow.setBrowText(text, "Tom 回复 Ann: [bexp_0003]好", "Tom", "Ann", "Tom 回复 Ann: ");
        assertEquals("Tom 回复 Ann: \uFFFC好", text.getText().toString());
        assertEquals(Color.parseColor("#576b95"), colourAt(text, 8));

        // A text without the name is shown all in the second colour.
        brow.setChatDraftText(text, "hi[bexp_0004]", "Tom");
        assertEquals("hi\uFFFC", text.getText().toString());
        assertEquals(Color.parseColor("#797979"), colourAt(text, 0));
    }

    @Test
    public void gifWindowShowsAboveATouchInTheUpperHalf() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifWindowUtils popup = new GifWindowUtils(activity, true);
        EmoticonBean bean = new EmoticonBean();
        bean.setIconUri("drawable://bexp_0007");
        // A touch ten pixels above the display's middle is in the upper half, and the popup must
        // still be attached, which a non-null parent shows.
        int half = activity.getWindowManager().getDefaultDisplay().getHeight() / 2;
        popup.updateGifPopwindow(bean, 100, half - 10);
        assertTrue(popup.getRootView().getParent() != null);
        popup.hide();
    }

    @Test
    public void gifWindowShowsAndMoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(40, 30));
        activity.setContentView(root);
        // Runs pending main-looper work so the anchor is laid out and has a window location before
        // the popup reads it.
        shadowOf(Looper.getMainLooper()).idle();

        GifWindowUtils popup = new GifWindowUtils(activity, true);
        final ImageView image = (ImageView) popup.getRootView().findViewById(R.id.im_gif);
        // The drawable present before loading is kept so the test can tell when the emoticon image
        // has replaced it.
        final Object placeholder = image.getDrawable();
        EmoticonBean bean = new EmoticonBean();
        bean.setIconUri("drawable://bexp_0006");
        popup.show(bean, anchor);
        assertTrue(popup.getRootView().getParent() != null);
        WindowManager wm = activity.getWindowManager();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getRootView().getLayoutParams();
        // Window params are measured from the display centre: x is the anchor's left edge, minus
        // half the display width, plus 20 (half the anchor's 40 px width).
        assertEquals(at[0] - wm.getDefaultDisplay().getWidth() / 2 + 20, params.x);
        // y puts the popup above the anchor: the anchor's top, minus half the display height,
        // minus the anchor's 30 px height, minus a further 10 px.
        assertEquals(at[1] - wm.getDefaultDisplay().getHeight() / 2 - 30 - 10, params.y);
        // Loading does not finish at once, so Host.waitFor polls until the placeholder is gone.
        assertTrue(Host.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != placeholder;
            }
        }));

        // Dragged above the top of the screen, it hides; dragged back, it shows again.
        popup.updateGifPopwindow(bean, 100, 10);
        assertNull(popup.getRootView().getParent());
        // The two-int overload moves the window without a new bean, and x = 100 gives 100 minus
        // half the display width plus 10.
        popup.updateGifPopwindow(100, 400);
        params = (WindowManager.LayoutParams) popup.getRootView().getLayoutParams();
        assertEquals(100 - wm.getDefaultDisplay().getWidth() / 2 + 10, params.x);
        assertTrue(popup.getRootView().getParent() != null);
        popup.hide();
        assertNull(popup.getRootView().getParent());
    }

    /**
     * Builds a set bean carrying only a name, which is all the ordering is checked against.
     */
    private static EmoticonSetBean set(String name) {
        EmoticonSetBean set = new EmoticonSetBean();
        set.setName(name);
        return set;
    }

    @Test
    public void setsFollowTheSavedOrderAndKeepTheirPage() {
        // The saved order for key "7" is a comma-separated list of names in the emj_new
        // preferences, and it includes "gif", which no set has.
        Host.app().getSharedPreferences("emj_new", 0).edit().putString("7", "face,gif,classic").commit();
        List<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();
        sets.add(set("classic"));
        sets.add(set("face"));
        sets.add(set("other"));
        // Only sets named in the saved order are kept, in that order. "other" is dropped and the
        // absent "gif" is skipped, leaving two.
        List<EmoticonSetBean> ordered = EmoticonsOrderUtils.getInstance(Host.app()).orderEmoticonList("7", sets);
        assertEquals(2, ordered.size());
        assertEquals("face", ordered.get(0).getName());
        assertEquals("classic", ordered.get(1).getName());
        // A key with no saved order yields an empty list rather than the input.
        assertTrue(EmoticonsOrderUtils.getInstance(Host.app()).orderEmoticonList("8", sets).isEmpty());

        EmoticonShareUtils pages = EmoticonShareUtils.getInstance(Host.app());
        pages.putEmoticonPage("face", 2);
        // A fresh getInstance call reads the stored page, and a set with no stored page reads 0.
        assertEquals(2, EmoticonShareUtils.getInstance(Host.app()).getEmoticonPage("face"));
        assertEquals(0, pages.getEmoticonPage("classic"));
    }
}
