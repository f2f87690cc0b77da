package h7tmp;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.selterio.MainApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H7ScratchTest {
    @Test
    public void inflate() {
        android.content.Context c = new android.view.ContextThemeWrapper(MainApplication.sContext, com.selterio.R.style.AppTheme);
        System.out.println("A");
        LayoutInflater.from(c).inflate(com.selterio.R.layout.player_controls, new android.widget.RelativeLayout(c), false);
        System.out.println("B");
        new com.evmevia.customfontviews.RobotoRegularTextView(c);
        System.out.println("B1");
        android.widget.ImageView iv = new android.widget.ImageView(c); iv.setImageResource(com.selterio.R.drawable.ic_fullscreen);
        System.out.println("B2");
        new android.widget.SeekBar(c);
        System.out.println("B3");
        new android.widget.ProgressBar(c);
        System.out.println("C");
        c.getResources().getDrawable(com.evmevia.contentviewer.R.drawable.ic_play);
        System.out.println("D " + c.getString(com.evmevia.contentviewer.R.string.fullscreen_on));
    }
}
