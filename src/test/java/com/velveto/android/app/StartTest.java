/*
 * Launches with a deep link and checks that the engine receives its setup calls in a fixed order
 * ending with onOpenLink, which carries the link. It also checks that the documents directory
 * arrives as raw bytes plus a length.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.util.List;

import ae.ShadowApi;

public class StartTest extends EngineTest {

    @Test
    public void splashStartsTheEngineAndHandsItTheLaunchLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("velveto://open/42"));
        launch(intent);

        List<String> names = ShadowApi.names();
        int last = -1;
        // indexOf finds the first occurrence, and a missing name gives -1, which fails at > last;
        // each name must appear strictly after the one before it.
        for (String name : new String[] {"setScreenDensityScale", "setDocumentsDir", "setCacheDir",
                "setAssetManager", "setLanguage", "setEnvironment", "onOpenLink"}) {
            int at = names.indexOf(name);
            assertTrue(name + " after the ones before it in " + names, at > last);
            last = at;
        }
        assertEquals("velveto://open/42", calls("onOpenLink").get(0)[0]);
        String files = activity.getFilesDir().getAbsolutePath();
        Object[] documents = calls("setDocumentsDir").get(0);
        // The directory arrives as bytes followed by a count. Comparing that count with the string
        // length holds only while every character of the path encodes as one byte.
        assertEquals(files, new String((byte[]) documents[0]));
        assertEquals(files.length(), documents[1]);
    }
}
