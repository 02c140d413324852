/*
 * Gives empty bodies for the SdkListener callbacks it overrides, covering init, login, link,
 * logout, deletion, game exit and payment results. None of these events has any effect unless a
 * subclass overrides it; no state is kept and each method returns at once.
 */
package app;

import api.SdkListener;

import app.tracking.PurchaseInfo;

import entity.User;

/**
 * An SdkListener that ignores every event; a game can extend it and override only what it needs.
 */
public class NoopListener implements SdkListener {
    @Override
    public void onInitSuccess() {
    }

    @Override
    public void onInitFailed(int code, String message) {
    }

    @Override
    public void onLoginSuccess(User user) {
    }

    @Override
    public void onLoginSuccessWaitForNetwork(User user) {
    }

    @Override
    public void onLoginFailed(int code, String message) {
    }

    @Override
    public void onLinkSuccess(User user) {
    }

    @Override
    public void onLinkFailed(int code, String message) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onDeleted() {
    }

    @Override
    public void onExitGame() {
    }

    @Override
    public void onPaymentSuccess(PurchaseInfo purchaseInfo) {
    }

    @Override
    public void onPaymentFailed(int code, String message) {
    }
}
