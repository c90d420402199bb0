package com.ralvivan.function.newonu;

/**
 * Lifecycle contract for presenters that OnuView receives through setPresenter.
 */
public interface Startable {
    void start();

    void stop();
}
