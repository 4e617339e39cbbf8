/*
 * Receives one int state through setState and has no other member.
 */
package states;

/**
 * Whatever takes UiRunnable's state value; the caller hands it in.
 */
public interface StateHolder {
    void setState(int state);
}
