// Stand-in for the react-native-linear-gradient package (com.BV.LinearGradient.LinearGradientPackage).
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

public class LinearGradientPackage implements ReactPackage {
}
