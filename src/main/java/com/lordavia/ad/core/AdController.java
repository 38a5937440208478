package com.lordavia.ad.core;

/**
 * Lifecycle of a placed ad, forwarded from the screen that holds it.
 */
public interface AdController {
    void resume();

    void pause();

    void destroy();
}
