/*
 * Process-wide singleton holding one promotion record and one listener.
 */
package com.telralor.price.ui.promotion;

/**
 * Holds the promotion the main screen checks once per process. The app has no source for one, so
 * getPromotion stays null.
 */
public class PromotionManager {

    public interface PromotionListener {
        void onPromotionChanged();
    }

    /**
     * Public fields to be filled by whoever creates a promotion.
     */
    public static class Promotion {
        public boolean forceUpdate;
        public String minVersion;
        public String message;
        public String downloadUrl;
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PromotionManager instance = new PromotionManager();

    private Promotion promotion;
    private PromotionListener listener;

    public static PromotionManager getInstance() {
        return instance;
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setPromotionListener(PromotionListener listener) {
        this.listener = listener;
    }

    public Promotion getPromotion() {
        return promotion;
    }
}
