/*
 * Loads resources through the R ids to show that they resolve to the compiled resources: the
 * launcher layout must inflate with the app name in its first child, and a navigation animation
 * must load with a duration. Ids pointing at the wrong entries would make the inflate or the cast
 * fail or the text differ.
 */
package com.lenovo.smbedgeserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checked-in R matches the resources aapt compiled. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void launcherLayoutAndNavAnimationLoadThroughCheckedInR() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.activity_launcher, null);
        // The cast requires the layout's first child to be a TextView.
        TextView name = (TextView) ((ViewGroup) root).getChildAt(0);
        assertEquals(context.getString(R.string.app_name), name.getText().toString());

        Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_nav_in_from_left);
        // A positive duration shows the animation file was parsed, not just found.
        assertTrue(in.getDuration() > 0);
    }
}
