package com.sydelia.wifix.ui.home;

/**
 * Settings shared by the home screen and the result screen.
 */
public class ConnectConfig {
    /**
     * Start type of the result screen that is open (187 check, 188 share, 189 connect, 204
     * recovery).
     */
    public static int connectType;

    /**
     * Password recovery is offered while DeviceInfo.crackTries <= 400 / crackFactor.
     */
    public static int crackFactor = 100;

    /**
     * Callbacks from ResultPage to its activity. WifiXResultActivity finishes on onFinish and only
     * logs the score.
     */
    public interface ResultPageListener {
        void onFinish();

        void onScore(int score);
    }
}
