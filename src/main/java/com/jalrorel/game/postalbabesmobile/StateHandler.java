/*
 * Calls onEnter or onLeave when the handler switches to state 1 or 2. It also offers static
 * helpers that read the app's version from the package manager and open a URL through a browser
 * intent. setState records the new state even when a callback throws, so the same switch is not
 * repeated.
 */
package com.jalrorel.game.postalbabesmobile;

public abstract class StateHandler {

    // 0 = init, 1 = enter, 2 = exit
    private int currentState = 0;

    protected StateHandler() {
    }

    /**
     * Setting the current state again does nothing; state 0 or any other value is recorded without
     * a callback.
     */
    protected final void setState(int s) {
        if (s != currentState) {
            try {
                switch (s) {
                    case 1:
                        onEnter();
                        break;

                    case 2:
                        onLeave();
                        break;
                }
            }
            finally {
                // Runs even when onEnter or onLeave throws, so the state is stored and the
                // exception still reaches the caller.
                currentState = s;
            }
        }
    }

    public static String getAppInfo(String id) {
        String ret = null;

        try {
            android.content.pm.PackageManager pm = AppCtrl.context.getPackageManager();
            android.content.pm.PackageInfo pInfo =
                    pm.getPackageInfo(AppCtrl.context.getPackageName(), 0);

            // "MIDlet-Version" and "versionName" both return the version name, and "versionCode"
            // returns the code as text. Any other id, or a missing package, gives null.
            if (id.equals("MIDlet-Version") || id.equals("versionName"))
                ret = pInfo.versionName;

            else if (id.equals("versionCode"))
                ret = "" + pInfo.versionCode;
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        return ret;
    }

    public static boolean openUrl(String url) {
        try {
            android.content.Intent i = new android.content.Intent();
            // Opens the URL with a view intent in the browsable category through the app context.
            // Any failure is swallowed, and the method returns false in every case.
            i.setAction(android.content.Intent.ACTION_VIEW);
            i.addCategory(android.content.Intent.CATEGORY_BROWSABLE);

            android.net.Uri uri = android.net.Uri.parse(url);
            i.setData(uri);

            android.content.Context context = AppCtrl.context;
            context.startActivity(i);
        }
        catch (Exception e) {
        }
        return false;
    }


    protected abstract void onEnter();

    protected abstract void onLeave();

    protected abstract void onUpdate();

}
