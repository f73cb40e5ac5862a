// Stand-in for the react-native-reanimated package (com.swmansion.reanimated.ReanimatedPackage).
package com.swmansion.reanimated;

import com.facebook.react.ReactPackage;

public class ReanimatedPackage implements ReactPackage {
}
