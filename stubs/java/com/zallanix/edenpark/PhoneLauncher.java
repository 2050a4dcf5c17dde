package com.zallanix.edenpark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;

import com.zallanix.edenpark.data.ParseURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the phone (Robolectric is the app's host here): starts the app from its launcher
 * intent as a phone's home screen does, follows SplashActivity into MainActivity, then swipes to
 * each tab, prints the texts on its screen (a web page's as plain text) and writes a picture of it
 * to target/screens/.
 * README's start command runs it; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity main = Phone.launch();

        File screens = new File("target/screens");
        screens.mkdirs();
        for (int tab = 0; tab < main.getSupportActionBar().getTabCount(); tab++) {
            main.mViewPager.setCurrentItem(tab);
            Phone.settle(3000);
            String title = main.mSectionsPagerAdapter.getPageTitle(tab).toString();
            System.out.println("== " + title + " ==");
            Fragment page = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
            for (String text : Phone.texts(page.getView())) {
                System.out.println("  " + text);
                // Robolectric has no web engine: show what the page holds as plain text instead
                if (text.startsWith("[web page] ")) {
                    String html = ParseURL.getStringFromUrl(text.substring("[web page] ".length()));
                    System.out.println("    " + Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim());
                }
            }

            View screen = main.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File(screens, tab + "-" + title.replaceAll("[^A-Za-z]+", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screen written to " + file + ")");
        }
    }
}
