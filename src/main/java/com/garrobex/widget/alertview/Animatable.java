/*
 * Lets a view draw one animation frame given as fade and slide values.
 */
package com.garrobex.widget.alertview;

public interface Animatable {

    final class AnimationFrame {
        private float progress;
        private float alpha;
        private float slide;

        AnimationFrame() {
        }

        /**
         * Fade completes by 0.8, slide spans 0.8 to 1: progress 0.4 gives alpha 0.5, slide 0; 0.9
         * gives alpha 1, slide 0.5.
         */
        void setProgress(float progress) {
            this.progress = progress;
            alpha = Math.min(progress / 0.8f, 1f);
            slide = Math.min(Math.max(progress - 0.8f, 0f) / 0.2f, 1f);
        }

        public float getAlpha() {
            return alpha;
        }

        public float getSlide() {
            return slide;
        }
    }

    void applyFrame(AnimationFrame frame);
}
