package com.taltazo.myorganizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a launcher would: installs the apps named in
 * -Dapps (package=label or package=label=system, comma separated), launches ActivityOrganizerHome,
 * prints the title and the grid's labels, and writes target/organizer-home.png.
 * Run by README's start command; not a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOrganizer extends OrganizerTestBase {

    @Test
    public void start() {
        for (String app : System.getProperty("apps", "").split(",")) {
            String[] parts = app.trim().split("=");
            if (parts.length >= 2) {
                install(parts[0], parts[1], parts.length > 2 && "system".equals(parts[2]));
            }
        }
        super.start();

        System.out.println("Title: " + mActivity.getActionBar().getTitle());
        for (String label : labels()) {
            System.out.println("  " + label);
        }

        View decor = mActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The device's wallpaper shows behind the window.
        canvas.drawColor(Color.rgb(0x37, 0x47, 0x4F));
        decor.draw(canvas);
        File png = new File("target", "organizer-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("Screen: " + png.getPath());
    }
}
