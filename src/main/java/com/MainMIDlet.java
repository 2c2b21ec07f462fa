/*
 * Entry point: the constructor copies the application properties Tj1Url through Tj5Url into
 * url[0..4] and one more URL property into qqaddr. It then shows a new MainCanvas and stores
 * itself in the static midlet field.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class MainMIDlet extends MIDlet {

    public MainCanvas game;
    public static Display display;
    public static MainMIDlet midlet;
    
    public static String qqaddr;

    public static String[] url;

    public MainMIDlet() {
        url = new String[5];
        for (int i = 1; i <= url.length; i++) {
            url[i - 1] = getAppProperty("Tj"+i+"Url");
        }
        qqaddr = getAppProperty("QQGameUrl");

        game = new MainCanvas();
        display = Display.getDisplay(this);
        display.setCurrent(game);
        midlet = this;
    }

    public final void startApp() {
    }
    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
