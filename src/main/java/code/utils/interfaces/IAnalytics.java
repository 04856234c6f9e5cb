/*
 * One no-argument callback that implementers use to send an event.
 */
package code.utils.interfaces;

public interface IAnalytics {
    void sendEvent();
}
