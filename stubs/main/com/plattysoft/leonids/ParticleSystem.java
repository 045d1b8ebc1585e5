// Stand-in for Leonids (com.plattysoft.leonids.ParticleSystem): a plain particle renderer that keeps its settings and draws nothing.
package com.plattysoft.leonids;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ParticleSystem {

    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private float minScale = 1f, maxScale = 1f;
    private float minSpeed, maxSpeed;
    private int minRotationSpeed, maxRotationSpeed;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;
    private int emitX, emitY;
    private int particlesPerSecond;
    private boolean emitting;

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parentView;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.minSpeed = speedMin;
        this.maxSpeed = speedMax;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(int minRotationSpeed, int maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        this.fadeOutMillis = millisecondsBeforeEnd;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * Only records the emitter here, while Leonids starts adding particles to the parent view and
     * animating them.
     */
    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
        this.emitX = emitterX;
        this.emitY = emitterY;
        this.particlesPerSecond = particlesPerSecond;
        this.emitting = true;
    }

    public void updateEmitPoint(int emitterX, int emitterY) {
        this.emitX = emitterX;
        this.emitY = emitterY;
    }

    public void stopEmitting() {
        this.emitting = false;
    }
}
