package net.evvotec.lib;

/**
 * Implemented by a host that shows the players' debug and status text.
 */
public interface CommonDebugInterface {

    void showDebugInfo(String info);
}
