/*
 * Callbacks a Croller reports to: progress changes, and touch tracking start and stop.
 */
package com.music.radio.tamil.Croller;

/**
 * Crollerのスクロール状態を監視するリスナ
 */
public interface OnCrollerChangeListener {

    void onProgressChanged(Croller croller, int progress);

    void onStartTrackingTouch(Croller croller);

    void onStopTrackingTouch(Croller croller);
}
