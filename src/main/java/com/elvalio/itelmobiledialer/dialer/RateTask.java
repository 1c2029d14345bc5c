/*
 * Shows a rate and cost, fixed when the task is built, in the dialer's two views.
 */
package com.elvalio.itelmobiledialer.dialer;

final class RateTask extends DialerAction {

    private final String rate;
    private final String cost;

    RateTask(ITelMobileDialerGUI gui, String rate, String cost) {
        super(gui);
        this.rate = rate;
        this.cost = cost;
    }

    public void run() {
        gui.rateView.setText(rate);
        gui.costView.setText(cost);
    }
}
