// Stand-in for the @react-native-community/viewpager package (com.reactnativecommunity.viewpager.RNCViewPagerPackage).
package com.reactnativecommunity.viewpager;

import com.facebook.react.ReactPackage;

public class RNCViewPagerPackage implements ReactPackage {
}
