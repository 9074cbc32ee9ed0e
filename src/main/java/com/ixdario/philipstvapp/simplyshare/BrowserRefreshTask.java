/*
 * Runnable that passes the fragment's currentMenu back to applyMenu; the menu is read when the
 * task runs, not when it is created.
 */
package com.ixdario.philipstvapp.simplyshare;

final class BrowserRefreshTask implements Runnable {

    final ContentBrowserFragment browser;

    BrowserRefreshTask(ContentBrowserFragment browser) {
        this.browser = browser;
    }

    @Override
    public final void run() {
        browser.applyMenu(browser.currentMenu);
    }
}
