package com.renlavex.widget;

/**
 * The presenter a screen of IBase hands out.
 */
public interface BasePresenter {
}
