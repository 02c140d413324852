/*
 * Runs a minimal game against the SDK. onCreate passes GameSdk.init a listener, and only
 * onInitSuccess starts login, so login never runs before a successful init. Every callback records
 * a line through hear. An init failure and each of the three login outcomes also set finished,
 * which ends the host's wait. Link, logout, deletion, exit and payment callbacks only record.
 * heard and finished are static so that ExampleHost can read them after the activity has been
 * created.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import api.SdkListener;
import app.GameSdk;
import app.tracking.PurchaseInfo;
import entity.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small game screen: it initializes the SDK, logs in once init succeeds and writes down what its
 * listener hears.
 */
public class GameActivity extends Activity {
    /**
     * A synchronized list, because the listener adds to it while the host's thread reads it once
     * the wait is over.
     */
    static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * volatile, so the host's polling loop sees the write made by whichever thread runs the
     * callback.
     */
    static volatile boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSdk.getInstance().init(this, new SdkListener() {
            @Override
            public void onInitSuccess() {
                hear("onInitSuccess");
                // login reports its outcome to this same listener, so one of the three login
                // callbacks below ends the run.
                GameSdk.getInstance().login(GameActivity.this);
            }

            @Override
            public void onInitFailed(int code, String message) {
                hear("onInitFailed code=" + code + " message=" + message);
                // After a failed init no login follows, so the wait ends here.
                finished = true;
            }

            @Override
            public void onLoginSuccess(User user) {
                hear("onLoginSuccess uid=" + user.getUid() + " accountType=" + user.getAccountType());
                // Any login outcome, whether success, success waiting for network or failure, ends
                // the wait.
                finished = true;
            }

            @Override
            public void onLoginSuccessWaitForNetwork(User user) {
                hear("onLoginSuccessWaitForNetwork uid=" + user.getUid());
                finished = true;
            }

            @Override
            public void onLoginFailed(int code, String message) {
                hear("onLoginFailed code=" + code + " message=" + message);
                finished = true;
            }

            @Override
            public void onLinkSuccess(User user) {
                hear("onLinkSuccess uid=" + user.getUid());
            }

            @Override
            public void onLinkFailed(int code, String message) {
                hear("onLinkFailed code=" + code + " message=" + message);
            }

            @Override
            public void onLogout() {
                hear("onLogout");
            }

            @Override
            public void onDeleted() {
                hear("onDeleted");
            }

            @Override
            public void onExitGame() {
                hear("onExitGame");
            }

            @Override
            public void onPaymentSuccess(PurchaseInfo purchaseInfo) {
                hear("onPaymentSuccess");
            }

            @Override
            public void onPaymentFailed(int code, String message) {
                hear("onPaymentFailed code=" + code + " message=" + message);
            }
        });
    }

    /**
     * Each line is stored for the host's final summary and also printed at once, so the output
     * shows the callbacks in the order they arrived.
     */
    private static void hear(String line) {
        heard.add(line);
        System.out.println("[game] " + line);
    }
}
