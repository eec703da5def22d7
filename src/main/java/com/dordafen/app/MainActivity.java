/*
 * Declares the app's main activity, taking all behavior from Capacitor's BridgeActivity.
 */
package com.dordafen.app;

import com.getcapacitor.BridgeActivity;

/**
 * Its empty body leaves BridgeActivity's defaults unchanged.
 */
public class MainActivity extends BridgeActivity {}
