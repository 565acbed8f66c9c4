/*
 * Posted with a delay by SelectorGestureListener; when it runs, it asks the activity to hide the
 * system UI.
 */
package com.vivo.livewallpaper.behavior.settings;

final class HideSystemUiRunnable implements Runnable {
    final SelectorGestureListener owner;

    HideSystemUiRunnable(SelectorGestureListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        this.owner.owner.hideSystemUi();
    }
}
