// Stand-in for React Native's com.facebook.react.ReactPackage (the runtime is a host program that is not built here).
package com.facebook.react;

/** A set of native modules handed to the React Native host. */
public interface ReactPackage {
}
