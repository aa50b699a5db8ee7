package com.selnenia.cedarkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.selnenia.cedarkiosk.animation.EasingType.Type;
import com.selnenia.cedarkiosk.animation.ElasticInterpolator;
import com.selnenia.cedarkiosk.animation.Rotate3dAnimation;
import com.selnenia.cedarkiosk.animation.SineInterpolator;
import com.selnenia.cedarkiosk.animation.SkewView;

import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** J21: the easing and rotation helpers give the values their comments state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnimationTest.CameraShadow.class)
public class AnimationTest {
    private static final float E = 1e-4f;

    /** Where point (x, y) lands under the animation's transformation at the given time fraction. */
    private static float[] map(Animation a, float fraction, float x, float y) {
        a.setInterpolator(new LinearInterpolator());
        a.setStartTime(0);
        Transformation t = new Transformation();
        a.getTransformation((long) (a.getDuration() * fraction), t);
        float[] p = {x, y};
        t.getMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void helpersGiveTheirStatedValues() {
        // Sine: in 1-cos(pi x/2), out sin(pi x/2), inout (1-cos pi x)/2; null type gives 0.
        float h = (float) Math.sqrt(0.5);
        float[][] sine = {{0, 1 - h, 1}, {0, h, 1}, {0, 0.5f, 1}};
        for (Type type : Type.values()) {
            for (int i = 0; i < 3; i++) {
                assertEquals(sine[type.ordinal()][i], new SineInterpolator(type).getInterpolation(i / 2f), E);
            }
        }
        assertEquals(0, new SineInterpolator(null).getInterpolation(0.7f), 0);

        // Elastic: both ends pinned; out(0.5) with amplitude 1, period 0.3 is about 1.0156, in is
        // its mirror; amplitudes below 1 act as 1; a period of 0 takes the default; inout(0.5) = 0.5.
        for (Type type : Type.values()) {
            ElasticInterpolator elastic = new ElasticInterpolator(type, 1, 0.3f);
            assertEquals(0, elastic.getInterpolation(0), 0);
            assertEquals(1, elastic.getInterpolation(1), 0);
            assertEquals(1, elastic.getInterpolation(1.5f), 0);
        }
        assertEquals(1.015625f, new ElasticInterpolator(Type.OUT, 1, 0.3f).getInterpolation(0.5f), E);
        assertEquals(1.015625f, new ElasticInterpolator(Type.OUT, 0.5f, 0.3f).getInterpolation(0.5f), E);
        assertEquals(-0.015625f, new ElasticInterpolator(Type.IN, 1, 0.3f).getInterpolation(0.5f), E);
        assertEquals(new ElasticInterpolator(Type.OUT, 1, 0.3f).getInterpolation(0.3f),
                new ElasticInterpolator(Type.OUT, 1, 0).getInterpolation(0.3f), 0);
        assertEquals(0.5f, new ElasticInterpolator(Type.INOUT, 0, 0).getInterpolation(0.5f), E);
        assertEquals(0, new ElasticInterpolator(null, 1, 0.3f).getInterpolation(0.5f), 0);

        // Rotate3d: the angle blends linearly (0 to 180 about X is 90 at half time), each frame
        // from an unrotated camera (180 at the end, not 270), about the given center.
        Rotate3dAnimation.RotationInfo rx = new Rotate3dAnimation.RotationInfo();
        rx.toDegrees = 180;
        rx.centerX = 50;
        rx.centerY = 40;
        Rotate3dAnimation rotate = new Rotate3dAnimation(rx, null);
        rotate.initialize(100, 80, 100, 80);
        rotate.setDuration(1000);
        assertPoint(90, 40, map(rotate, 0.5f, 50, 0));
        assertAngles(90, 0);
        assertPoint(50, 80, map(rotate, 1, 50, 0));
        assertAngles(180, 0);

        // SkewView: a 10 ms fill-after animation to the end angle, about the view's middle (X) or
        // the given point (Y: 3D, 2Y: in the screen plane).
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 80);
        SkewView.applyRotationX(view, 0, 90);
        assertPoint(90, 40, end(view, Rotate3dAnimation.class, 50, 0));
        assertAngles(90, 0);
        SkewView.applyRotationY(view, 20, 30, 0, 90);
        assertPoint(10, 30, end(view, Rotate3dAnimation.class, 20, 40));
        assertAngles(0, 90);
        SkewView.applyRotation2Y(view, 20, 30, 0, 90);
        assertPoint(10, 30, end(view, RotateAnimation.class, 20, 40));
    }

    /** Checks the view's animation type, duration and fill-after; maps (x, y) at its end. */
    private static float[] end(View view, Class<?> type, float x, float y) {
        Animation a = view.getAnimation();
        assertTrue(type.isInstance(a));
        assertEquals(10, a.getDuration());
        assertTrue(a.getFillAfter());
        a.initialize(100, 80, 100, 80);
        return map(a, 1, x, y);
    }

    private static void assertPoint(float x, float y, float[] p) {
        assertEquals(x, p[0], 1e-3f);
        assertEquals(y, p[1], 1e-3f);
    }

    private static void assertAngles(float x, float y) {
        assertEquals(x, CameraShadow.sX, 0);
        assertEquals(y, CameraShadow.sY, 0);
    }

    /**
     * The host's graphics Camera does nothing under Robolectric: this one keeps the angles it is
     * turned by (save/restore included) and hands them out as a turn in the screen plane.
     */
    @Implements(Camera.class)
    public static class CameraShadow {
        static float sX, sY;
        private float mX, mY;
        private final ArrayDeque<float[]> mSaved = new ArrayDeque<>();

        @Implementation
        protected void save() {
            mSaved.push(new float[] {mX, mY});
        }

        @Implementation
        protected void restore() {
            float[] saved = mSaved.pop();
            mX = saved[0];
            mY = saved[1];
        }

        @Implementation
        protected void rotateX(float degrees) {
            mX += degrees;
        }

        @Implementation
        protected void rotateY(float degrees) {
            mY += degrees;
        }

        @Implementation
        protected void getMatrix(Matrix matrix) {
            sX = mX;
            sY = mY;
            matrix.setRotate(mX + mY);
        }
    }
}
