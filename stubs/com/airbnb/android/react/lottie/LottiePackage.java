// Stand-in for the lottie-react-native package (com.airbnb.android.react.lottie.LottiePackage).
package com.airbnb.android.react.lottie;

import com.facebook.react.ReactPackage;

public class LottiePackage implements ReactPackage {
}
