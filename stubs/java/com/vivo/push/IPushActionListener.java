// Stand-in for vivo's push SDK (a push service that no registry serves): the turnOnPush callback.
package com.vivo.push;

/** Gets the state of a push action (0 when done). */
public interface IPushActionListener {
    void onStateChanged(int state);
}
