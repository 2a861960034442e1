// Stand-in for the shuzilm device-id SDK (a cloud service that no registry serves).
package cn.shuzilm.core;

/** Takes an answer of the device-id service. */
public interface Listener {
    void handler(String s);
}
