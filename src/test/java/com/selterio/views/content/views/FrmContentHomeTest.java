package com.selterio.views.content.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evmevia.customsearch.views.ScrSearch;
import com.selterio.R;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.ScrBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrmContentHomeTest {

    private ScrBase startContentHome(String packageId, int uiType) throws Exception {
        ContentTestHost.seed(packageId, uiType);
        ConfigProvider.getInstance().setLastViewedPackageScreen(0);
        ScrBase base = Robolectric.buildActivity(ScrBase.class).setup().get();
        ShadowLooper.idleMainLooper();
        return base;
    }

    @Test
    public void contentHomeShowsThePackageInTheChosenUi() throws Exception {
        ScrBase base = startContentHome("300", 0);
        assertTrue(ContentTestHost.texts(base).toString(),
                ContentTestHost.texts(base).containsAll(Arrays.asList("Plants", "Sounds of nature")));
    }
}
